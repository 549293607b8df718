/*
 * Stand-in for a phone's AMR-NB player (JSR-135 Player for audio/amr), which MicroEmulator 2.0.4 lacks.
 * It decodes and sounds nothing: it checks the "#!AMR\n" header, takes the duration from the frame
 * headers (20 ms a frame), goes through the player states, prints "AMR effect start: N bytes" to
 * standard output on each start, and reports END_OF_MEDIA to its listeners when that time has passed.
 */
package javax.microedition.media;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

import org.microemu.MIDletBridge;

/** Player for AMR-NB streams that keeps time but plays no sound. */
final class AmrStandInPlayer implements Player {
    private static final byte[] HEADER = "#!AMR\n".getBytes(StandardCharsets.US_ASCII);
    /** Bytes a frame takes after its header byte, by frame type (RFC 4867, AMR-NB). */
    private static final int[] FRAME_SIZES = {12, 13, 15, 17, 19, 20, 26, 31, 5, 0, 0, 0, 0, 0, 0, 0};
    private static final long FRAME_MICROSECONDS = 20000;

    private final int length;
    /** Microseconds. */
    private final long duration;
    private final Vector<PlayerListener> listeners = new Vector<>();
    /** Volatile for the closed checks made outside the lock. */
    private volatile int state = UNREALIZED;
    private int loopCount = 1;
    private int loopsLeft = 1;
    /** Media time in microseconds when not started, or when the current start began. */
    private long mediaTime;
    private long startedAtMillis;
    /** Changed on every start, stop and close, so that a playback thread knows when it is over. */
    private int playback;

    AmrStandInPlayer(InputStream stream) throws IOException, MediaException {
        final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        final byte[] chunk = new byte[1024];
        int count;
        while ((count = stream.read(chunk)) > 0) {
            buffer.write(chunk, 0, count);
        }
        final byte[] data = buffer.toByteArray();
        for (int i = 0; i < HEADER.length; i++) {
            if (i >= data.length || data[i] != HEADER[i]) {
                throw new MediaException("Not an AMR-NB stream");
            }
        }
        int frames = 0;
        for (int offset = HEADER.length; offset < data.length; offset += 1 + FRAME_SIZES[(data[offset] >> 3) & 0x0F]) {
            frames++;
        }
        length = data.length;
        duration = frames * FRAME_MICROSECONDS;
    }

    public synchronized void realize() throws MediaException {
        checkNotClosed();
        if (state == UNREALIZED) {
            state = REALIZED;
        }
    }

    public synchronized void prefetch() throws MediaException {
        realize();
        if (state == REALIZED) {
            state = PREFETCHED;
        }
    }

    public void start() throws MediaException {
        final long startTime;
        synchronized (this) {
            prefetch();
            if (state == STARTED) {
                return;
            }
            if (mediaTime >= duration) {
                mediaTime = 0;
            }
            System.out.println("AMR effect start: " + length + " bytes");
            state = STARTED;
            startedAtMillis = System.currentTimeMillis();
            startTime = mediaTime;
            final int thisPlayback = ++playback;
            final Thread thread = new Thread(() -> play(thisPlayback), "AMR stand-in player");
            thread.setDaemon(true);
            thread.start();
        }
        post(PlayerListener.STARTED, Long.valueOf(startTime));
    }

    /** Waits out the media time left, then reports its end and loops while loops are left. */
    private void play(int thisPlayback) {
        boolean again = true;
        while (again) {
            synchronized (this) {
                long left;
                while (thisPlayback == playback && (left = (duration - getMediaTime()) / 1000) > 0) {
                    try {
                        wait(left);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                if (thisPlayback != playback) {
                    return;
                }
                if (loopsLeft > 0) {
                    loopsLeft--;
                }
                again = duration > 0 && loopsLeft != 0;
                if (again) {
                    mediaTime = 0;
                    startedAtMillis = System.currentTimeMillis();
                } else {
                    mediaTime = duration;
                    state = PREFETCHED;
                    loopsLeft = loopCount;
                    playback++;
                }
            }
            post(PlayerListener.END_OF_MEDIA, Long.valueOf(duration));
            if (again) {
                post(PlayerListener.STARTED, Long.valueOf(0));
            }
        }
    }

    public void stop() throws MediaException {
        final long stopTime;
        synchronized (this) {
            checkNotClosed();
            if (state != STARTED) {
                return;
            }
            mediaTime = getMediaTime();
            stopTime = mediaTime;
            state = PREFETCHED;
            playback++;
            notifyAll();
        }
        post(PlayerListener.STOPPED, Long.valueOf(stopTime));
    }

    public void deallocate() {
        try {
            stop();
        } catch (MediaException e) {
            // Not reached: this player's stop throws no MediaException.
        }
        synchronized (this) {
            checkNotClosed();
            if (state == PREFETCHED) {
                state = REALIZED;
            }
        }
    }

    public void close() {
        synchronized (this) {
            if (state == CLOSED) {
                return;
            }
            state = CLOSED;
            playback++;
            notifyAll();
        }
        MIDletBridge.removeMediaPlayer(this);
        post(PlayerListener.CLOSED, null);
        listeners.removeAllElements();
    }

    public synchronized long setMediaTime(long now) throws MediaException {
        checkNotClosed();
        if (state == UNREALIZED) {
            throw new IllegalStateException("Player is unrealized");
        }
        mediaTime = Math.max(0, Math.min(duration, now));
        startedAtMillis = System.currentTimeMillis();
        notifyAll();
        return mediaTime;
    }

    public synchronized long getMediaTime() {
        if (state != STARTED) {
            return mediaTime;
        }
        return Math.min(duration, mediaTime + (System.currentTimeMillis() - startedAtMillis) * 1000);
    }

    public synchronized int getState() {
        return state;
    }

    public long getDuration() {
        checkNotClosed();
        return duration;
    }

    public String getContentType() {
        checkNotClosed();
        return "audio/amr";
    }

    public synchronized void setLoopCount(int count) {
        checkNotClosed();
        if (state == STARTED) {
            throw new IllegalStateException("Player is started");
        }
        if (count == 0) {
            throw new IllegalArgumentException("Loop count 0");
        }
        loopCount = count;
        loopsLeft = count;
    }

    public void addPlayerListener(PlayerListener playerListener) {
        checkNotClosed();
        if (playerListener != null) {
            listeners.addElement(playerListener);
        }
    }

    public void removePlayerListener(PlayerListener playerListener) {
        checkNotClosed();
        listeners.removeElement(playerListener);
    }

    /** No controls: neither volume nor anything else is adjustable. */
    public Control getControl(String controlType) {
        checkNotClosed();
        return null;
    }

    public Control[] getControls() {
        checkNotClosed();
        return new Control[0];
    }

    private void checkNotClosed() {
        if (state == CLOSED) {
            throw new IllegalStateException("Player is closed");
        }
    }

    /** Called outside the player's lock, so that listeners may call back into the player. */
    private void post(String event, Object eventData) {
        final Object[] current = listeners.toArray();
        for (Object each : current) {
            ((PlayerListener) each).playerUpdate(this, event, eventData);
        }
    }
}
