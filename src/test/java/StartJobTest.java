import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.TextBox;

import org.junit.Test;

/**
 * The first launch: after the splash, the player-name screen; the name typed there is kept.
 */
public class StartJobTest {

    @Test
    public void firstLaunchAsksForTheNameAndKeepsIt() {
        Phone.start();
        assertTrue(GameSettings.isFirstRun());
        assertTrue(Phone.screen() instanceof GameScreen);
        // A second key that reaches the splash after it closed changes nothing.
        Phone.splash.keyPressed(Phone.FIRE);
        assertTrue(Phone.screen() instanceof GameScreen);
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> Phone.current() instanceof TextBox);
        ((TextBox) Phone.current()).setString("Minh");
        Phone.command("OK");
        Phone.waitFor(() -> Phone.screen() instanceof GameScreen);
        assertEquals("Minh", GameSettings.getPlayerName());
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitFor(() -> Phone.screen() == MainMenu.getInstance());
    }

}
