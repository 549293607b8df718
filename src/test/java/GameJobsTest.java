/*
 * Drives the single-player flow through the emulated phone. Each test starts at the main menu with
 * a fresh SoundLog and saved default progress, then presses keys, types into TextBoxes or ticks a
 * Clock directly. It checks screen titles, the saved GameProgress and the last sound call. The
 * helpers open the upgrade screen, read the text of a TextItem, find an enemy sprite (type 1) in
 * the game's layer group, and type a stage number through the editor. The game-over test also
 * starts a local score server and routes HTTP through it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.game.Layer;

import org.junit.Before;
import org.junit.Test;

/**
 * The single-player jobs, from "Chơi 1 người" on: the upgrade screen, the stage, pause and exit,
 * the stage's end and the game's end.
 */
public class GameJobsTest {

    private SoundLog sounds;

    @Before
    public void startPhone() {
        Phone.mainMenu();
        this.sounds = new SoundLog();
        // Saving right after the reset stores default values, so progress saved by an earlier test
        // cannot change this test's starting stage, lives or gold.
        GameProgress.reset();
        GameProgress.save();
    }

    private static UpgradeScreen upgradeScreen() {
        Phone.choose(0);
        return (UpgradeScreen) Phone.screen();
    }

    private static String text(final BaseScreen2 screen, final int index) {
        return ((TextItem) screen.getItem(index)).text;
    }

    private static BaseSprite enemy(final Clock game) {
        for (int i = 0; i < game.getGroup().getSize(); i++) {
            final Layer layer = game.getGroup().getLayerAt(i);
            // Returns the first type-1 sprite in layer order, or null while none has entered the
            // field.
            if (layer instanceof BaseSprite && 1 == ((BaseSprite) layer).type) {
                return (BaseSprite) layer;
            }
        }
        return null;
    }

    private static void typeStage(final String stage) {
        Phone.press(Phone.FIRE);
        // Fire opens the editor through a display change, so the test waits for the TextBox before
        // setting its string and pressing OK.
        Phone.waitFor(() -> Phone.current() instanceof TextBox);
        ((TextBox) Phone.current()).setString(stage);
        Phone.command("OK");
    }

    @Test
    public void upgradeScreenShowsTheRunAndTakesAStageFrom1To20() {
        final UpgradeScreen upgrade = upgradeScreen();
        assertEquals("Cấp độ 1", upgrade.title);
        assertEquals("Bạn có 0 gold\rSố mạng sống 3\rCấp độ xe tăng 0", text(upgrade, 3));
        assertEquals("brief.mid", this.sounds.calls.lastElement());
        // UP moves the selection onto the stage field, which typeStage then opens with Fire.
        Phone.press(Phone.UP);
        // "25" is stored as 20, an empty entry leaves 20 in place, and "200" also ends at 20, so
        // the stage stays within 1 to 20.
        typeStage("25");
        assertEquals("Cấp độ 20", upgrade.title);
        assertEquals(20, GameProgress.getStage());
        typeStage("");
        assertEquals("Cấp độ 20", upgrade.title);
        assertEquals("20", ((TextFieldRow) upgrade.getItem(1)).getText());
        typeStage("200");
        assertEquals("Cấp độ 20", upgrade.title);
    }

    @Test
    public void goldBuysALevelAndALifeUntilItRunsOut() {
        final UpgradeScreen upgrade = upgradeScreen();
        final PlayerState player = upgrade.game.getPlayerStats();
        // 500 gold covers exactly one level and one life here: afterwards the gold is 0, the level
        // is 1 and the lives are 4, and a second level purchase opens the InsufficientGoldScreen.
        player.bonus = 500;
        // Items 5 and 6 are selected directly and fired; the assertions show that one buys a level
        // and the other buys a life.
        upgrade.setSelectedIndex(5);
        Phone.press(Phone.FIRE);
        upgrade.setSelectedIndex(6);
        Phone.press(Phone.FIRE);
        assertEquals(1, player.level);
        assertEquals(4, player.lives);
        assertEquals(0, player.bonus);
        assertEquals(1, GameProgress.getLevel());
        assertEquals(4, GameProgress.getLives());
        assertEquals("Bạn có 0 gold\rSố mạng sống 4\rCấp độ xe tăng 1", text(upgrade, 3));
        upgrade.setSelectedIndex(5);
        Phone.press(Phone.FIRE);
        final InsufficientGoldScreen poor = (InsufficientGoldScreen) Phone.screen();
        assertEquals("Bạn có 0 gold", text(poor, 1));
        // The left soft key on the gold screen returns to the same UpgradeScreen instance.
        Phone.press(Phone.SOFT_LEFT);
        assertTrue(Phone.screen() == upgrade);
    }

    @Test
    public void startPlaysTheStageWithItsMusicEnemiesComeInAndPauseAndExitWork() {
        final Clock game = upgradeScreen().game;
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitFor(() -> Phone.current() == game.engine);
        assertEquals("stage 1", this.sounds.calls.lastElement());
        Phone.waitFor(() -> null != enemy(game));
        // Renders one frame into an off-screen 240 x 320 image once an enemy is present, so
        // drawing is exercised without the real display.
        game.engine.render(Image.createImage(240, 320).getGraphics());
        Phone.press(Phone.SOFT_RIGHT);
        // Clock.now is read while paused and compared 200 ms later; equal values show that game
        // time stops during the pause.
        final long paused = Clock.now();
        final long later = System.currentTimeMillis() + 200;
        Phone.waitFor(() -> System.currentTimeMillis() > later);
        assertEquals(paused, Clock.now());
        // FIRE resumes the game, and the next left soft key leaves for the main menu. The score
        // set just before must then be saved, with stage 1 kept and the music switched off.
        Phone.press(Phone.FIRE);
        assertTrue(!Clock.isPaused());
        game.getPlayerStats().score = 300;
        Phone.press(Phone.SOFT_LEFT);
        assertTrue(Phone.screen() == MainMenu.getInstance());
        assertEquals(300, GameProgress.getScore());
        assertEquals(1, GameProgress.getStage());
        assertEquals("music off", this.sounds.calls.lastElement());
    }

    @Test
    public void aClearedStageAddsGoldAndTheNextStageIsKept() {
        final Clock game = upgradeScreen().game;
        // Rebuilds stage 1 with every map row empty and enemy line "1". The first enemy is then
        // killed by hand through onHit, and the kill is reported to the player's tank.
        game.buildStage(1, FieldStage.text("1"));
        Phone.waitFor(() -> !game.isBannerShowing());
        FieldStage.tickUntil(game, 0, () -> null != enemy(game));
        final BaseSprite enemy = enemy(game);
        enemy.onHit();
        FieldStage.tank(game).handleEvent(enemy);
        assertEquals("boom", this.sounds.calls.lastElement());
        // Ticks until the game reaches level 2; the cleared stage gives 10 gold, and both the next
        // stage and that gold are saved.
        FieldStage.tickUntil(game, 0, () -> 2 == game.getLevel());
        assertTrue(Phone.screen() instanceof UpgradeScreen);
        assertEquals(10, game.getPlayerStats().bonus);
        assertEquals(2, GameProgress.getStage());
        assertEquals(10, GameProgress.getBonus());
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals("Cấp độ 2", upgradeScreen().title);
    }

    @Test
    public void gameOverKeepsTheHighScoreSendsItAndStartsTheProgressAgain() throws IOException {
        // Gets a free port by opening and closing a ServerSocket, runs ScoreServer on that port
        // and makes it the HTTP proxy, so the game's score requests reach this local server.
        final ServerSocket socket = new ServerSocket(0);
        final String port = Integer.toString(socket.getLocalPort());
        socket.close();
        ScoreServer.main(new String[] {port});
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        GameSettings.setPlayerName("Vinh");
        GameProgress.setStage(4);
        GameProgress.save();
        final Clock game = upgradeScreen().game;
        // All rows are empty except for an E in column 6 of the bottom row, and there are no
        // enemies. One tick right and one tick of fire lead to isOver, after which the 700 score
        // is the high score and the progress is back at stage 1 with 3 lives.
        game.buildStage(4, FieldStage.text("", FieldStage.EMPTY, FieldStage.EMPTY, FieldStage.EMPTY,
                FieldStage.EMPTY, FieldStage.EMPTY, FieldStage.EMPTY, FieldStage.EMPTY, FieldStage.EMPTY,
                FieldStage.EMPTY, FieldStage.EMPTY, FieldStage.EMPTY, FieldStage.EMPTY, "......E"));
        Phone.waitFor(() -> !game.isBannerShowing());
        game.getPlayerStats().score = 700;
        FieldStage.tick(game, MainCanvas.ACTION_RIGHT, 1);
        FieldStage.tick(game, MainCanvas.ACTION_FIRE, 1);
        FieldStage.tickUntil(game, 0, game::isOver);
        assertEquals(700, GameSettings.getHighScore());
        assertEquals(1, GameProgress.getStage());
        assertEquals(3, GameProgress.getLives());
        // Polled rather than checked once, because the score may reach the server after isOver;
        // exactly one entry under the name set above must appear.
        Phone.waitFor(() -> {
            final Vector scores = new HighScoreClient().getScores();
            return 1 == scores.size() && "Vinh".equals(((Vector) scores.elementAt(0)).elementAt(0));
        });
        // Puts the game canvas back on the display so that FIRE goes to it; that press then leads
        // to the main menu.
        GameMidlet.getDisplay().setCurrent(game.engine);
        Phone.waitFor(() -> Phone.current() == game.engine);
        Phone.press(Phone.FIRE);
        assertTrue(Phone.screen() == MainMenu.getInstance());
    }
}
