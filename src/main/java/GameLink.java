import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.StreamConnection;

/**
 * The link to the other phone in a two-player match: each MessageFrame goes out as a length byte
 * and its data, and a reading thread hands the frames that come in to the game.
 */
public final class GameLink implements Runnable {

    private final StreamConnection connection;
    private final DataInputStream in;
    private final DataOutputStream out;
    private Clock game = null;
    private volatile boolean open = true;

    public GameLink(final StreamConnection connection) throws IOException {
        this.connection = connection;
        this.in = connection.openDataInputStream();
        this.out = connection.openDataOutputStream();
    }

    /**
     * Starts handing incoming frames to game.receive, and game.linkBroken when the link ends.
     */
    public void startReading(final Clock game) {
        this.game = game;
        new Thread(this).start();
    }

    public void run() {
        try {
            while (this.open) {
                final byte[] data = new byte[this.in.readUnsignedByte()];
                this.in.readFully(data);
                this.game.receive(new MessageFrame(data));
            }
        } catch (IOException e) {
            if (this.open) {
                close();
                this.game.linkBroken();
            }
        }
    }

    public synchronized void send(final MessageFrame frame) {
        if (null == frame.data || !this.open) {
            return;
        }
        try {
            this.out.writeByte(frame.getSize());
            this.out.write(frame.data);
            this.out.flush();
        } catch (IOException e) {
            ErrorLog.log(e);
        }
    }

    public boolean isOpen() {
        return this.open;
    }

    public void close() {
        this.open = false;
        try {
            this.in.close();
            this.out.close();
            this.connection.close();
        } catch (IOException e) {
            ErrorLog.log(e);
        }
    }
}
