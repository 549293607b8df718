/*
 * Plays two-player matches inside one JVM. One Clock hosts, another finds it over loopback and
 * joins, and both draw on the single emulated display. match() builds a joined game from the menus
 * and then makes the joining phone's engine current, so key presses reach that phone. Tests change
 * the host's state and poll the client's copy with Phone.waitFor until it arrives. portsFree must
 * pass before each new host starts, because connections from an earlier test can still hold ports
 * 5591 and 5590. The last test skips the menus and reads and feeds raw frames to check the byte
 * layout.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

import org.junit.Before;
import org.junit.Test;

/**
 * Two players in one JVM over loopback: the host's phone and the joining phone are two games.
 */
public class MultiplayerTest {

    @Before
    public void startPhone() {
        // Phone.mainMenu also starts the MIDlet when needed; "Host" is the name the search list
        // shows for the hosting phone.
        Phone.mainMenu();
        GameSettings.setPlayerName("Host");
    }

    private static String text(final BaseScreen2 screen, final int index) {
        final MenuItem2 item = screen.getItem(index);
        // Every item read here is a TextItem or a ChoiceItem; any other type would fail the cast.
        return item instanceof TextItem ? ((TextItem) item).text : ((ChoiceItem) item).getText();
    }

    /**
     * Whether this phone could host now: a closed connection lets go of its port a moment after
     * a thread that was waiting on it has woken.
     */
    private static boolean portsFree() {
        try {
            // Opening and closing a listener on each port succeeds only when nothing holds it, and
            // an IOException from either means a port is still taken.
            Connector.open("socket://:5591").close();
            Connector.open("datagram://:5590").close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * A host waits, the other phone searches and joins from the list.
     */
    private static Clock[] match() {
        Phone.waitFor(MultiplayerTest::portsFree);
        final Clock host = new Clock(true);
        // true opens the hosting side; the second Clock opens with false, which shows the search
        // screen on the shared display.
        host.openMenu(true);
        final Clock client = new Clock(true);
        client.openMenu(false);
        final MultiplayerMenu search = (MultiplayerMenu) Phone.screen();
        assertEquals("Đang tìm kiếm Server", text(search, 0));
        // The list gains a second item once the host answers the search.
        Phone.waitFor(() -> 2 == search.getItemCount());
        assertEquals("Host", text(search, 1));
        // FIRE joins the host that was found; the wait then lasts until the client has its group
        // and both players' tanks.
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> null != client.getGroup() && null != client.players[1].tank
                && null != client.players[0].tank);
        // Both phones share this display: the joining phone's keys are tried here.
        GameMidlet.getDisplay().setCurrent(client.engine);
        Phone.waitFor(() -> Phone.current() == client.engine);
        return new Clock[] {host, client};
    }

    @Test
    public void aHostWaitsAndCancellingFreesThePorts() throws IOException {
        Phone.choose(1);
        // FIRE on the multiplayer menu's preselected option starts hosting; SOFT_LEFT then
        // cancels, and the test waits until both ports are free again.
        Phone.press(Phone.FIRE);
        assertEquals("Chờ game thủ", text((BaseScreen2) Phone.screen(), 0));
        Phone.press(Phone.SOFT_LEFT);
        assertTrue(Phone.screen() == MainMenu.getInstance());
        Phone.waitFor(MultiplayerTest::portsFree);
    }

    @Test
    public void withNoHostTheSearchFindsNothingAndCanSearchAgain() {
        Phone.choose(1);
        // DOWN then FIRE starts a search; with no host running, the first item changes to the
        // not-found text and the right soft key offers a new search.
        Phone.press(Phone.DOWN, Phone.FIRE);
        final MultiplayerMenu search = (MultiplayerMenu) Phone.screen();
        Phone.waitFor(() -> "Không tìm Server".equals(text(search, 0)));
        assertEquals("Tìm kiếm", search.rightText);
        final Clock host = new Clock(true);
        host.openMenu(true);
        // The search screen is shown again after the host Clock opened its menu, so SOFT_RIGHT
        // searches anew and now finds "Host".
        search.show();
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitFor(() -> 2 == search.getItemCount());
        assertEquals("Host", text(search, 1));
        Phone.press(Phone.SOFT_LEFT);
        // SOFT_LEFT leaves the search, and the host Clock's search is stopped.
        host.stopSearch();
    }

    @Test
    public void bothPhonesShowTheSameStageAndTheSecondPhonesKeysDriveTheSecondTank() throws Exception {
        final Clock[] match = match();
        final Clock host = match[0];
        final Clock client = match[1];
        assertEquals(1, client.getLevel());
        // Keys are tried only once the host's banner is gone.
        Phone.waitFor(() -> !host.isBannerShowing());
        final int y = host.players[1].tank.y;
        // UP held for 600 ms on the client's engine must lower player 1's tank y on the host, and
        // the client's copy of y then catches up to the host's.
        Phone.hold(Phone.UP, 600);
        Phone.waitFor(() -> host.players[1].tank.y < y);
        Phone.waitFor(() -> client.players[1].tank.y == host.players[1].tank.y);
        // A cell cleared and a score set on the host must both reach the client's map and player
        // 0.
        host.setCell(2, 1, 0);
        host.players[0].score = 500;
        Phone.waitFor(() -> 0 == client.map.getCell(2, 1) && 500 == client.players[0].score);
        // The client's group must grow past six members; its count of enemies left then has to
        // match the host's.
        Phone.waitFor(() -> client.getGroup().getSize() > 6);
        assertEquals(host.getEnemiesLeft(), client.getEnemiesLeft());
        Phone.press(Phone.SOFT_LEFT);
    }

    @Test
    public void freezeShieldAndLevelShowOnTheOtherPhone() {
        final Clock[] match = match();
        final Clock host = match[0];
        final Clock client = match[1];
        Phone.waitFor(() -> !host.isBannerShowing());
        host.players[1].tank.shielded = false;
        // With the shield cleared and player 1 frozen on the host, the client must show player 1
        // frozen and player 0 without its shield.
        host.players[1].tank.freeze();
        Phone.waitFor(() -> client.players[1].tank.frozen);
        Phone.waitFor(() -> !client.players[0].tank.shielded);
        // A pickup placed under player 0's tank must show on the client as that tank reaching
        // level 1.
        BaseSprite.pickup.place(5, host.players[0].tank.x, host.players[0].tank.y);
        Phone.waitFor(() -> 1 == client.players[0].tank.level);
        Phone.press(Phone.SOFT_LEFT);
    }

    @Test
    public void quittingGameOverOrALostLinkEndTheMatchOnBothPhones() {
        Clock[] match = match();
        // SOFT_LEFT on the client's engine quits; the host must drop its sender and the main menu
        // must come back.
        Phone.press(Phone.SOFT_LEFT);
        final Clock host = match[0];
        Phone.waitFor(() -> null == host.sender && Phone.screen() == MainMenu.getInstance());

        match = match();
        final Clock client = match[1];
        // A destroyed base on the host must end the game on the client, and closing the client's
        // link must make the host drop its sender.
        match[0].baseDestroyed();
        Phone.waitFor(client::isOver);
        client.sender.close();
        final Clock other = match[0];
        Phone.waitFor(() -> null == other.sender);
        assertNull(other.sender);
    }

    @Test
    public void framesCarryTypeAndSubtypeAndTheHostSendsEachChange() throws IOException {
        final MessageFrame frame = new MessageFrame((byte) 0x3A, new byte[] {1});
        // The type is the high nibble and the subtype the low one: 0x3A gives 0x30 and 0x0A.
        assertEquals(0x30, frame.getType());
        assertEquals(0x0A, frame.getSubtype());
        // A loopback socket pair on 5592 serves as the link, so the bytes the host writes can be
        // read back directly.
        final StreamConnectionNotifier notifier = (StreamConnectionNotifier) Connector.open("socket://:5592");
        final StreamConnection out = (StreamConnection) Connector.open("socket://127.0.0.1:5592");
        final DataInputStream in = notifier.acceptAndOpen().openDataInputStream();
        final Clock host = FieldStage.build("", "BBB");
        host.sender = new GameLink(out);
        host.setCell(1, 0, 0);
        final byte[] cell = new byte[5];
        in.readFully(cell);
        // The first byte counts the bytes after it: the CELL type plus its three values makes 4.
        assertArrayEquals(new byte[] {4, Clock.CELL, 1, 0, 0}, cell);

        final Clock client = new Clock(true);
        client.localPlayer = 1;
        client.sender = host.sender;
        client.players = new PlayerState[] {new PlayerState(0, client), new PlayerState(1, client)};
        // The level frame and the CELL frame are checked only after a tick: level 3, and 0 at cell
        // (4,5).
        client.receive(new MessageFrame(new byte[] {0x11, 3}));
        client.receive(new MessageFrame(new byte[] {Clock.CELL, 4, 5, 0}));
        client.tick((byte) 0);
        assertEquals(3, client.getLevel());
        assertEquals(0, client.map.getCell(4, 5));
        // A tick with the fire action sends a KEYS frame: its length 2, the type, then the action.
        client.tick(MainCanvas.ACTION_FIRE);
        assertArrayEquals(new byte[] {2, Clock.KEYS, MainCanvas.ACTION_FIRE}, new byte[] {in.readByte(),
            in.readByte(), in.readByte()});
        notifier.close();
    }
}
