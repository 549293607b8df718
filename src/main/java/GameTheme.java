/*
 * Supplies the game's theme: fixed styles for the background, soft-key bar, title bar, scroll bar
 * and content, the back and select labels, and a background image that other code may set.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * The game's theme: light text on dark olive bars and a dark background.
 */
public final class GameTheme extends ThemeBase {

    /**
     * Each style is a TextTheme built from five RGB values and a font; the bars use the small and
     * large bold fonts that ThemeBase shares.
     */
    private final TextTheme backgroundStyle = new TextTheme(0xffffff, 0x1c2418, 0xf8fb15, 0x4b5a2a, 0x808788,
            Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
    private final TextTheme softKeyBarStyle = new TextTheme(0xffffff, 0x2e3a1c, 0xf8fb15, 0x6b7d3a, 0x808788,
            ThemeBase.smallBoldFont);
    private final TextTheme titleBarStyle = new TextTheme(0xf8fb15, 0x2e3a1c, 0xffffff, 0x6b7d3a, 0x808788,
            ThemeBase.largeBoldFont);
    private final TextTheme scrollBarStyle = new TextTheme(0xd0d0d0, 0x2e3a1c, 0xf8fb15, 0x4b5a2a, 0x808788,
            ThemeBase.smallFont);
    /**
     * Built from backgroundStyle rather than from values of its own.
     */
    private final TextTheme contentStyle = new TextTheme(backgroundStyle);
    /**
     * Null until setBackgroundImage is called; getBackgroundImage returns whatever was last set,
     * null included.
     */
    private Image backgroundImage = null;

    public TextTheme getBackgroundStyle() {
        return backgroundStyle;
    }

    public Image getBackgroundImage() {
        return backgroundImage;
    }

    public void setBackgroundImage(final Image image) {
        backgroundImage = image;
    }

    public TextTheme getSoftKeyBarStyle() {
        return softKeyBarStyle;
    }

    public String getBackLabel() {
        return "Quay trở lại";
    }

    public String getSelectLabel() {
        return "Chọn";
    }

    public TextTheme getScrollBarStyle() {
        return scrollBarStyle;
    }

    public TextTheme getTitleBarStyle() {
        return titleBarStyle;
    }

    public TextTheme getContentStyle() {
        return contentStyle;
    }
}
