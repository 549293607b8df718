/*
 * Ranking screen with a status line and a text item, followed by one RankItem per fetched entry.
 * refresh shows the screen and, when asked, fetches scores through HighScoreClient. Entries are
 * numbered from 1 in list order. If the fetch returns nothing, the client's status message is
 * shown instead. The left soft key returns to MainMenu.
 */
import java.util.Enumeration;
import java.util.Vector;

public final class RankMenu extends BaseScreen2 {

    private TextItem statusItem;
    private TextItem rankItem;

    public RankMenu() {
        statusItem = new TextItem();
        rankItem = new TextItem();
        setMode(0);
        buildMenu();
    }

    private void buildMenu() {
        setSoftKeys("Quay trở lại", null);
        setTitle("Thứ hạng");
        addItem(statusItem);
        addItem(rankItem);
    }

    public final void refresh(boolean isChanged) {
        show();
        if (isChanged) {
            // Each load appends rows; nothing here removes rows added by an earlier load.
            loadRanking();
        }
    }

    private void addRankItems(Vector vector) {
        int index = 1;
        for (Enumeration enumeration = vector.elements(); enumeration.hasMoreElements(); index++) {
            // Each element must itself be a Vector in the layout RankItem reads: label text,
            // score, player name.
            Vector vector1 = (Vector) enumeration.nextElement();
            addItem(new RankItem(index, vector1));
        }

    }

    private void loadRanking() {
        // Clears the status text before the fetch, so a successful load leaves it empty.
        statusItem.setText((String) null);
        UpdateChecker checker = new HighScoreClient();
        Vector vector = checker.getScores();
        if (vector != null) {
            addRankItems(vector);
            return;
        }
        // Status 7 opens checker.lastResponse, and the status message is still shown.
        if (7 == checker.statusCode) {
            Navigator.open(checker.lastResponse, this);
        }
        statusItem.setText(checker.getStatusMessage());
    }

    public final void onLeftSoftKey() {
        MainMenu.getInstance().show();
    }
}
