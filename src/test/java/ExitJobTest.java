/*
 * Picks the exit entry from the main menu, confirms with the left soft key, and then waits until
 * the emulator's current MIDlet is no longer the game's MIDlet.
 */
import static org.junit.Assert.assertNotSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * "Thoát" then "Có" ends the MIDlet.
 */
public class ExitJobTest {

    @Test
    public void yesEndsTheMidlet() {
        Phone.choose(6);
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitFor(() -> MIDletBridge.getCurrentMIDlet() != GameMidlet.midlet);
        assertNotSame(GameMidlet.midlet, MIDletBridge.getCurrentMIDlet());
    }
}
