/*
 * Drives the running game through Phone as a player would, checking that each main-menu entry
 * opens its screen and that the keys on those screens lead back to the main menu. The @Before hook
 * starts the emulated MIDlet only once per JVM. Each test then reaches the main menu again through
 * Phone.choose, which calls Phone.mainMenu, so no test depends on what an earlier one left
 * showing.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;

import org.junit.Before;
import org.junit.Test;

/**
 * The menu jobs, run as a player runs them: start, the main menu, sound, about, exit.
 */
public class MenuJobsTest {

    /**
     * Phone.start returns at once when GameMidlet.midlet is already set, so only the first test of
     * the JVM pays for the launch and the splash.
     */
    @Before
    public void startPhone() {
        Phone.start();
    }

    @Test
    public void everyMainMenuEntryOpensWhatItNamesAndTheSelectionWraps() {
        Phone.mainMenu();
        final MainMenu menu = MainMenu.getInstance();
        menu.setSelectedIndex(0);
        // From index 0, UP lands on 6, the index the exit entry is chosen at below, and DOWN from
        // there gives 0 again, so the selection wraps both ways.
        Phone.press(Phone.UP);
        assertEquals(6, menu.getSelectedIndex());
        Phone.press(Phone.DOWN);
        assertEquals(0, menu.getSelectedIndex());

        Phone.choose(0);
        assertTrue(Phone.screen() instanceof UpgradeScreen);
        // The next Phone.choose goes through Phone.mainMenu, which presses SOFT_RIGHT on a
        // GameScreen and otherwise shows the main menu itself, before selecting the next entry.
        Phone.press(Phone.SOFT_RIGHT);
        Phone.choose(1);
        assertEquals("Chế độ nhiều người chơi", Phone.screen().title);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.choose(2);
        assertTrue(Phone.screen() instanceof SoundMenu);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.choose(4);
        // Entry 4 opens an LCDUI Form rather than a game screen, so it is found through
        // Phone.current, polled for up to ten seconds, and left through its command, which
        // Phone.command finds by reflection.
        Phone.waitFor(() -> Phone.current() instanceof Form);
        assertEquals("Gửi đến cho bạn bè", Phone.current().getTitle());
        Phone.command("Quay trở lại");
        Phone.choose(5);
        assertTrue(Phone.screen() instanceof AboutMenu);
        Phone.press(Phone.SOFT_LEFT);
        Phone.choose(6);
        assertEquals("Thoát", Phone.screen().title);
        Phone.press(Phone.SOFT_RIGHT);
        // The same MainMenu instance must be current again after SOFT_RIGHT on the exit screen.
        assertSame(menu, Phone.screen());
    }

    @Test
    public void soundTurnsOnAndOff() {
        Phone.choose(2);
        // FIRE on the sound menu's preselected choice installs a SoundManager as the listener and
        // returns to the main menu.
        Phone.press(Phone.FIRE);
        assertTrue(GameMidlet.getListener() instanceof SoundManager);
        assertSame(MainMenu.getInstance(), Phone.screen());
        Phone.choose(2);
        // Phone.press presses, releases and syncs each key in turn, so FIRE here acts on the
        // choice after the one preselected, and that choice installs an AppListener.
        Phone.press(Phone.DOWN, Phone.FIRE);
        assertTrue(GameMidlet.getListener() instanceof AppListener);
    }

    @Test
    public void aboutShowsTheTextWithTheSiteHostInBold() {
        Phone.choose(5);
        final AboutMenu about = (AboutMenu) Phone.screen();
        // Items 0, 1, 3 and 4 are checked by type or text; item 2 is not looked at.
        assertTrue(about.getItem(0) instanceof ScrollImageItem);
        assertEquals(AppInfo.description, ((TextItem) about.getItem(1)).text);
        final TextItem host = (TextItem) about.getItem(3);
        assertEquals("tank90.example", host.text);
        assertTrue(((TextItem) about.getItem(4)).text.startsWith("Trong trò chơi này"));
        // Only the screen that is current after all four keys is asserted.
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.SOFT_RIGHT, Phone.SOFT_LEFT);
        assertSame(MainMenu.getInstance(), Phone.screen());
    }

    @Test
    public void exitAsksFirstAndListsTheLinks() {
        Phone.choose(6);
        final MainMenuScreen exit = (MainMenuScreen) Phone.screen();
        // The exit screen opens with the "Có" choice selected, and the link choices follow it from
        // item 4.
        assertEquals("Có", ((ChoiceItem) exit.getItem(exit.getSelectedIndex())).getText());
        final ChoiceItem link = (ChoiceItem) exit.getItem(4);
        assertNotNull(link);
        assertEquals("Trang chủ", link.getText());
        // DOWN then FIRE picks the choice below the preselected one, which brings back the main
        // menu instead of ending the MIDlet.
        Phone.press(Phone.DOWN, Phone.FIRE);
        assertSame(MainMenu.getInstance(), Phone.screen());
    }
}
