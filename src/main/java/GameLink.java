import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The link to the other phone in a two-player match: each MessageFrame goes out as a length byte
 * and its data.
 */
public final class GameLink {

    private final DataOutputStream out;

    public GameLink(final OutputStream out) {
        this.out = new DataOutputStream(out);
    }

    public synchronized void send(final MessageFrame frame) {
        if (null == frame.data) {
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
}
