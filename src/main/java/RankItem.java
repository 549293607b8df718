/*
 * One row of the ranking list: a rank icon, the entry's label, a flag, the score, the player name
 * and separator lines, over a star background for ranks 1 to 5. The images are static, loaded on
 * the first construction and shared by every row. A row gets its texts from a Vector whose
 * elements 0, 1 and 2 are the label text, score and player name. The same class also acts as a
 * MenuItem whose run opens a RankMenu and loads it.
 */
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RankItem extends MenuItem2 implements MenuItem {

    private int rank;
    private Image icon;
    private static Image rankingIcons[] = null;
    private static Image flag = null;
    private static Image v_line = null;
    private static Image h_line = null;
    private static Image yellow_star = null;
    private static Image white_star = null;

    private String label;
    private String score;
    private String playerName;

    /**
     * Set before loading, so a failed load is not retried, and images after the failing one stay
     * null.
     */
    private static boolean isInit = false;

    private static void loadImages() {
        if (isInit)
            return;
        isInit = true;
        try {
            rankingIcons = new Image[6];
            for (int i = 1; i <= 6; i++) {
                rankingIcons[i - 1] = Image.createImage("/images/" + i + ".png");
            }
            flag = Image.createImage("/images/flg.png");
            v_line = Image.createImage("/images/vline.png");
            h_line = Image.createImage("/images/line.png");
            yellow_star = Image.createImage("/images/yellow_rating.png");
            white_star = Image.createImage("/images/white_rating.png");
        } catch (IOException ex) {
            ex.printStackTrace();
            return;
        }
    }

    /**
     * Constructor
     */
    RankItem() {
        super();
    }

    public String getLabel() {
        return "Thứ hạng";
    }

    public void run() {
        new RankMenu().refresh(true);
    }

    public RankItem(int rankNumber, Vector vector) {
        icon = null;
        rank = 1;
        loadImages();
        rank = rankNumber;
        // Ranks 1 to 5 get their own icon (rank 3 uses index 2), and every rank above 5 shares the
        // sixth.
        if (rank > 5) {
            icon = rankingIcons[5];
        } else {
            icon = rankingIcons[rank - 1];
        }
        if (vector != null) {
            score = (String) vector.elementAt(1);
            playerName = (String) vector.elementAt(2);
            StringBuffer stringBuffer1 = new StringBuffer();
            stringBuffer1.append(rankNumber);
            stringBuffer1.append(". ");
            stringBuffer1.append((String) vector.elementAt(0));
            label = stringBuffer1.toString();
        }
    }

    /**
     * Removes the last character until the string fits or is empty; for example, "Champion" at 6
     * px per character with a limit of 30 becomes "Champ".
     */
    private static String truncateToWidth(String s, Font font, int maxWidth) {
        for (int width = font.stringWidth(s); width > maxWidth && s.length() > 0; width = font.stringWidth(s)) {
            s = s.substring(0, s.length() - 1);
        }
        return s;
    }

    public final void paintBackground(Graphics g, TextTheme theme, int w, int h, boolean sel) {
        // Ranks 1 to 3 get yellow stars, ranks 4 and 5 get white ones, and other ranks get no
        // background. The scaled result replaces the shared static image.
        if (rank < 4) {
            yellow_star = ImageUtil.scale(yellow_star, w, h);
            g.drawImage(yellow_star, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
        if (rank == 4 || rank == 5) {
            white_star = ImageUtil.scale(white_star, w, h);
            g.drawImage(white_star, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
    }

    public final void paintItem(Graphics g, TextTheme theme, int w, int h, boolean sel) {
        int j = 3;

        // Subtraction binds tighter than the shift, so the y value is (h - iconHeight) / 2; with h
        // = 30 and a 20 px icon it is 5.
        g.drawImage(icon, j, h - icon.getHeight() >> 1, Graphics.TOP | Graphics.LEFT);
        int lineX = j + icon.getWidth();

        int textColor = theme.normalTextColor;
        Font font = theme.font;
        g.setColor(textColor);
        // Columns are laid out from the right. Take w = 240, 6 px digits, a 20 px icon and a 16 px
        // flag. The name ends at 237 and the score ends at colonX = 237 - 10 - 42 = 185. The
        // flag's right edge is 185 - 3 - 18 = 164, and the label gets 164 - 10 - 16 - 23 - 3 = 112
        // px.
        int rightEdge = w - 3;
        g.drawString(playerName, rightEdge, h - font.getHeight() >> 1, Graphics.TOP | Graphics.RIGHT);
        int nameW = rightEdge;
        int scoreRight = font.stringWidth("0000000");
        g.setColor(0);
        int colonX = nameW - 10 - scoreRight;
        int scoreX = colonX + 5;
        g.drawString(score, colonX, h - font.getHeight() >> 1, Graphics.TOP | Graphics.RIGHT);
        j = colonX - 3;
        j -= font.stringWidth("000");
        g.drawImage(flag, j, h - flag.getHeight() >> 1, Graphics.TOP | Graphics.RIGHT);
        int flagRight = j - 10 - flag.getWidth();
        int flagX = flagRight + 5;
        int labelW = flagRight - lineX - 3;
        String displayLabel = truncateToWidth(label, font, labelW);
        g.drawString(displayLabel, lineX + 3, h - font.getHeight() >> 1, Graphics.TOP | Graphics.LEFT);
        // The shared separator image is rescaled to the row height on each paint and then drawn at
        // two x positions, 5 px right of the flag and score columns.
        v_line = ImageUtil.scale(v_line, v_line.getWidth(), h);
        g.drawImage(v_line, flagX, 0, Graphics.TOP | Graphics.RIGHT);
        g.drawImage(v_line, scoreX, 0, Graphics.TOP | Graphics.RIGHT);
        g.drawImage(h_line, 0, h, Graphics.BOTTOM | Graphics.LEFT);
    }

    public final int[] measure(TextTheme theme, int maxWidth, int maxHeight) {
        Font font = theme.font;
        // A row takes the full width, and its height is the tallest of icon, font and flag plus 4.
        int rowH = Math.max(icon.getHeight(), font.getHeight());
        rowH = Math.max(rowH, flag.getHeight());
        int rowH2 = rowH + 4;
        return new int[]{maxWidth, rowH2};
    }
}
