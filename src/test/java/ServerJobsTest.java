/*
 * Runs the main-menu jobs that reach services outside the phone. ScoreServer is started inside
 * this JVM on a free port and serves the ranking; useServer makes it the emulator's HTTP proxy
 * through system properties, so the ranking screen fetches its scores there. The invitation
 * screen's message is written to the file named by the sms.outbox property, and each test reads
 * that file back.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.Test;

/**
 * The jobs that reach outside the phone: the ranking from the score server stand-in, and the
 * invitation by text message.
 */
public class ServerJobsTest {

    @Before
    public void startPhone() {
        Phone.mainMenu();
    }

    private static int freePort() throws IOException {
        // Port 0 lets the system pick a free port; the socket is closed right away so that
        // ScoreServer can bind the same number.
        final ServerSocket socket = new ServerSocket(0);
        final int port = socket.getLocalPort();
        socket.close();
        return port;
    }

    private static void useServer(final int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(port));
    }

    @Test
    public void rankingListsTheServersScoresOrSaysWhatWentWrong() throws IOException {
        final int port = freePort();
        ScoreServer.main(new String[] {Integer.toString(port)});
        useServer(port);
        assertTrue(new HighScoreClient().submitScore("Ân", 2, 700));
        assertTrue(new HighScoreClient().submitScore("Bình", 3, 1500));
        // Entry 3 opens the ranking once two scores have been uploaded directly; on success, item
        // 0's text is null and the scores appear as RankItems from item 2, 4 items in all.
        Phone.choose(3);
        final RankMenu ranking = (RankMenu) Phone.screen();
        assertEquals(4, ranking.getItemCount());
        assertTrue(ranking.getItem(2) instanceof RankItem);
        assertNull(((TextItem) ranking.getItem(0)).text);

        // A freshly freed port with no server behind it makes the fetch fail, and item 0 then
        // holds text starting with "IO Exception".
        useServer(freePort());
        Phone.press(Phone.SOFT_LEFT);
        Phone.choose(3);
        final String error = ((TextItem) ((RankMenu) Phone.screen()).getItem(0)).text;
        assertTrue(error, error.startsWith("IO Exception"));

        final int newer = freePort();
        // With 9.0 as the latest version, the phone's ver 1.0.0 is older, so the server answers
        // with the download link; the screen then shows the update text in just 2 items.
        ScoreServer.main(new String[] {Integer.toString(newer), "9.0"});
        useServer(newer);
        Phone.press(Phone.SOFT_LEFT);
        Phone.choose(3);
        assertEquals("Yêu cầu cập nhật", ((TextItem) ((RankMenu) Phone.screen()).getItem(0)).text);
        assertEquals(2, ((RankMenu) Phone.screen()).getItemCount());
    }

    @Test
    public void invitationGoesToTheOutboxAndAnEmptyNumberSendsNothing() throws IOException {
        final File outbox = File.createTempFile("outbox", ".txt");
        System.setProperty("sms.outbox", outbox.getPath());
        Phone.choose(4);
        Phone.waitFor(() -> Phone.current() instanceof Form);
        ((TextField) ((Form) Phone.current()).get(0)).setString("0912345678");
        Phone.command("Gửi đi");
        assertTrue(Phone.screen() == MainMenu.getInstance());
        final String sent = new String(Files.readAllBytes(outbox.toPath()), StandardCharsets.UTF_8);
        assertTrue(sent, sent.startsWith("0912345678\tTôi muốn chia sẻ trò chơi Tank 90 với bạn http://"));

        Phone.choose(4);
        Phone.waitFor(() -> Phone.current() instanceof Form);
        // With no number typed, the send command still returns to the main menu and leaves the
        // outbox file unchanged.
        Phone.command("Gửi đi");
        assertTrue(Phone.screen() == MainMenu.getInstance());
        assertEquals(sent, new String(Files.readAllBytes(outbox.toPath()), StandardCharsets.UTF_8));
    }
}
