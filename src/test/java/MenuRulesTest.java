/*
 * Checks the helpers the menus build on, each created and called directly instead of through key
 * presses. Covered are TextItem wrapping and height through measure, RankMenu selection and
 * removal, TextScanner stepping through a score reply, URL encoding and the version and update
 * checks, and what GameSettings and RecordStorage keep. The emulator is still started first, once
 * per JVM, through Phone.start.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;

import org.junit.Before;
import org.junit.Test;

/**
 * The rules the menu jobs rest on: wrapping, the column's selection, the score reply, the request
 * coding and what is kept in the record store.
 */
public class MenuRulesTest {

    /**
     * One theme is shared by every measure call; its font is ThemeBase.smallFont, the same font
     * the expected sizes are computed from.
     */
    private final TextTheme style = new TextTheme(0, 0xffffff, 0xffffff, 0, 0, ThemeBase.smallFont);

    @Before
    public void startPhone() {
        Phone.start();
    }

    @Test
    public void textWrapsAtSpacesWithinTheWidthAndNewlinesAddHalfALine() {
        final Font font = ThemeBase.smallFont;
        final int lineHeight = font.getHeight();
        // Two lines plus half a line for the newline: with a line height of 12 this is 2*12 + 12/2
        // = 30; the integer division rounds down, so a height of 13 gives 26 + 6 = 32.
        assertEquals(2 * lineHeight + lineHeight / 2, new TextItem("ab\ncd").measure(this.style, 200, 100)[1]);
        final TextItem text = new TextItem("one two three four five six seven eight nine ten");
        // The width holds "one two three" plus one wide character, so the widest wrapped line must
        // not exceed "one two three", and ten words then need at least three lines.
        final int width = font.stringWidth("one two three") + font.charWidth('W');
        final int[] size = text.measure(this.style, width, 500);
        assertTrue(size[0] <= width - font.charWidth('W'));
        assertTrue(size[1] >= 3 * lineHeight);
        // Even empty text measures one line high.
        assertEquals(lineHeight, new TextItem("").measure(this.style, 100, 100)[1]);
    }

    @Test
    public void upAndDownSkipPlainTextAndScrollWhereNothingIsLeftToSelect() {
        final RankMenu screen = new RankMenu();
        final ChoiceItem first = new ChoiceItem(MainMenu.getInstance());
        final ChoiceItem second = new ChoiceItem(MainMenu.getInstance());
        screen.addItem(first);
        screen.addItem(new TextItem("text"));
        screen.addItem(second);
        // With choice, text and choice added, the screen reports 2 as the selection.
        assertEquals(2, screen.getSelectedIndex());
        // -6 moves the selection to 4, 56 leaves it there, and -1, the value Phone uses for UP,
        // brings it back to 2.
        screen.handleKey(-6);
        assertEquals(4, screen.getSelectedIndex());
        screen.handleKey(56);
        assertEquals(4, screen.getSelectedIndex());
        screen.handleKey(-1);
        assertEquals(2, screen.getSelectedIndex());
        // Removing the first choice changes the reported selection to 3, and clearOptions leaves
        // no items, with -1 as the selection and null for item 0.
        screen.remove(first);
        assertEquals(3, screen.getSelectedIndex());
        screen.clearOptions();
        assertEquals(-1, screen.getSelectedIndex());
        assertNull(screen.getItem(0));
    }

    @Test
    public void scoreReplyIsReadEntryByEntry() {
        // The reply has the XML shape ScoreServer writes: two Tank90 entries, each with a msisdn
        // and a score tag.
        final TextScanner reply = new TextScanner("<Scores><Tank90><msisdn>An</msisdn><score>90</score></Tank90>"
                + "<Tank90><msisdn>Binh</msisdn><score>5</score></Tank90></Scores>");
        // find gives -1 when the tag no longer occurs, as the final find after the second entry
        // shows.
        assertTrue(reply.find("Tank90") >= 0);
        reply.find("msisdn");
        assertEquals("An", reply.readValue());
        reply.skip();
        reply.find("score");
        assertEquals("90", reply.readValue());
        // After skipPast("Tank90"), the next find still succeeds and the msisdn read is "Binh", so
        // the scan has moved on to the second entry.
        reply.skipPast("Tank90");
        assertTrue(reply.find("Tank90") >= 0);
        reply.find("msisdn");
        assertEquals("Binh", reply.readValue());
        reply.skipPast("Tank90");
        assertEquals(-1, reply.find("Tank90"));
        // Text with no tag in it reads as an empty value, not null.
        assertEquals("", new TextScanner("no tags").readValue());
    }

    @Test
    public void requestsCarryTheVersionAndEscapeEveryByte() {
        // Every byte is escaped, letters and spaces too, as %XX of its UTF-8 bytes; "Â" is two
        // bytes in UTF-8, so it becomes %C3%82.
        assertEquals("%41%20%62%C3%82", new HighScoreClient().urlEncode("A bÂ"));
        // A URL that already has a query gets id and ver appended with "&".
        assertEquals("http://h/p?a=1&id=" + AppInfo.appId + "&ver=1.0.0", Navigator.request("http://h/p?a=1"));
        // A reply that is a link, even with a trailing newline, asks for an update, while an XML
        // score list does not.
        assertTrue(Navigator.isUpdateRequired("http://127.0.0.1/new.jad\n"));
        assertFalse(Navigator.isUpdateRequired("<Scores></Scores>"));
        assertEquals("1", ResourceStrings.get(0));
        // An index beyond the table gives null rather than throwing.
        assertNull(ResourceStrings.get(99));
    }

    @Test
    public void settingsAndRecordsAreKept() {
        GameSettings.setPlayerName("a name longer than twenty");
        // The name is cut to 20 characters: "a name longer than t" is the first 20 of the 25
        // typed.
        assertEquals("a name longer than t", GameSettings.getPlayerName());
        GameSettings.saveSlots(new int[] {2, 1500, 3, 40}, 7);
        // The second save leaves the kept slots as they were: the load still returns the first
        // four values followed by 7.
        GameSettings.saveSlots(new int[] {9}, 9);
        assertArrayEquals(new int[] {2, 1500, 3, 40, 7}, GameSettings.loadSlots());
        final RecordStorage store = new RecordStorage("rules");
        assertTrue(store.writeRecord(3, new byte[] {1, 2}));
        assertArrayEquals(new byte[] {1, 2}, store.readRecord(3));
        // A record that was never written reads as Integer.MIN_VALUE.
        assertEquals(Integer.MIN_VALUE, store.readInt(1));
        assertTrue(store.writeInt(2, -5));
        assertEquals(-5, store.readInt(2));
        assertTrue(store.writeInt(6, 11));
        // Record 6 can be written and read back after records 2 and 3 exist, with 4 and 5 never
        // written.
        assertEquals(11, store.readInt(6));
    }
}
