/*
 * Stand-in for MicroEmulator 2.0.4's javax.microedition.media.Manager (JSR-135); it must come before
 * microemu-midp on the class path. The emulator's own Manager answers audio/amr, and any other type it
 * does not know, with null where JSR-135 throws MediaException. This one keeps the emulator's MIDI,
 * sampled-audio and tone players, answers audio/amr with AmrStandInPlayer, and throws MediaException
 * for the rest and for streams the emulator's players cannot open.
 */
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

import org.microemu.MIDletBridge;
import org.microemu.midp.media.audio.PCTone;
import org.microemu.midp.media.audio.PCTonePlayer;

/** Makes players for media streams and plays single tones. */
public final class Manager {
    public static final String TONE_DEVICE_LOCATOR = "device://tone";

    private static final String[] MIDI_TYPES = {"audio/midi", "audio/mid"};
    private static final String[] SAMPLED_TYPES = {"audio/x-wav", "audio/wav", "audio/basic"};
    private static final String AMR_TYPE = "audio/amr";
    private static final String TONE_TYPE = "audio/x-tone-seq";
    private static final String TONE_PROTOCOL = "device";

    private static PCTone pcTone;

    private Manager() {
    }

    /** All types for a null protocol, the tone sequence type for "device", none for other protocols. */
    public static String[] getSupportedContentTypes(String protocol) {
        if (protocol == null) {
            return new String[] {MIDI_TYPES[0], MIDI_TYPES[1], SAMPLED_TYPES[0], SAMPLED_TYPES[1],
                SAMPLED_TYPES[2], AMR_TYPE, TONE_TYPE};
        }
        return TONE_PROTOCOL.equals(protocol) ? new String[] {TONE_TYPE} : new String[0];
    }

    /** Only the tone device is reached through a locator; streams are given as InputStreams. */
    public static String[] getSupportedProtocols(String contentType) {
        return contentType == null || TONE_TYPE.equals(contentType) ? new String[] {TONE_PROTOCOL} : new String[0];
    }

    /** Answers only TONE_DEVICE_LOCATOR, with the emulator's tone player. */
    public static Player createPlayer(String locator) throws IOException, MediaException {
        if (locator == null) {
            throw new IllegalArgumentException("locator is null");
        }
        if (!TONE_DEVICE_LOCATOR.equals(locator)) {
            throw new MediaException("Unsupported locator: " + locator);
        }
        return new PCTonePlayer();
    }

    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        if (stream == null) {
            throw new IllegalArgumentException("stream is null");
        }
        final Player player;
        if (contains(MIDI_TYPES, type)) {
            final MidiAudioPlayer midiPlayer = new MidiAudioPlayer();
            // The emulator's MIDI open always returns false; only an opened player is UNREALIZED.
            midiPlayer.open(stream, type);
            if (midiPlayer.getState() != Player.UNREALIZED) {
                throw new MediaException("Cannot open " + type + " stream");
            }
            player = midiPlayer;
        } else if (contains(SAMPLED_TYPES, type)) {
            final SampledAudioPlayer sampledPlayer = new SampledAudioPlayer();
            if (!sampledPlayer.open(stream, type)) {
                throw new MediaException("Cannot open " + type + " stream");
            }
            player = sampledPlayer;
        } else if (AMR_TYPE.equals(type)) {
            player = new AmrStandInPlayer(stream);
        } else {
            throw new MediaException("Unsupported content type: " + type);
        }
        // The emulator closes registered players when the MIDlet ends.
        MIDletBridge.addMediaPlayer(player);
        return player;
    }

    /** Hands the tone on to the emulator's tone generator after the checks JSR-135 asks for. */
    public static synchronized void playTone(int note, int duration, int volume) throws MediaException {
        if (note < 0 || note > 127 || duration <= 0) {
            throw new IllegalArgumentException("note " + note + " or duration " + duration + " out of range");
        }
        if (pcTone == null) {
            pcTone = new PCTone();
        }
        pcTone.play(note, duration, Math.max(0, Math.min(100, volume)));
    }

    private static boolean contains(String[] types, String type) {
        for (String each : types) {
            if (each.equals(type)) {
                return true;
            }
        }
        return false;
    }
}
