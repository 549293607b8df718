/*
 * Paints one BaseScreen full-screen in three bands: a title bar on top when the screen shows a
 * title, a soft-key bar at the bottom when it has soft keys, and the content between. Keys pass
 * through toScreenKey before they reach the screen, and pointer y values are shifted so they are
 * relative to the content.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The full-screen canvas behind one BaseScreen: paints its title bar, its soft-key bar and its
 * content, and turns the phone's key codes into the screen's own.
 */
public final class DisplayCanvas extends Canvas {

    private final BaseScreen screen;
    /**
     * Soft-key labels, null until setSoftKeys is called; paint passes them on as they are.
     */
    private String leftText = null;
    private String rightText = null;

    public DisplayCanvas(final BaseScreen screen) {
        this.screen = screen;
        setFullScreenMode(true);
    }

    public static boolean isTitleEnabled() {
        return true;
    }

    public static boolean isSoftKeyEnabled() {
        return true;
    }

    public void setSoftKeys(final String leftText, final String rightText) {
        this.leftText = leftText;
        this.rightText = rightText;
    }

    /**
     * Used by paint and by the pointer handlers; it is 0 when the screen hides its title, so the
     * content then starts at the top.
     */
    private int getTitleBarHeight() {
        return this.screen.isTitleVisible() ? GameMidlet.getTheme().getTitleBarHeight() : 0;
    }

    protected void paint(final Graphics g) {
        final ThemeBase theme = GameMidlet.getTheme();
        final int width = getWidth();
        final int height = getHeight();
        // The clip is saved so each band can narrow it with clipRect and then restore it;
        // otherwise each band would stay clipped to the one before it.
        final int clipX = g.getClipX();
        final int clipY = g.getClipY();
        final int clipW = g.getClipWidth();
        final int clipH = g.getClipHeight();
        final int top = getTitleBarHeight();
        if (top > 0) {
            g.clipRect(0, 0, width, top);
            BaseScreen.drawTitleBar(g, this.screen.title, null, width, top, false);
            g.setClip(clipX, clipY, clipW, clipH);
        }
        if (this.screen.hasSoftKeys()) {
            final int barHeight = theme.getSoftKeyBarHeight();
            // A height of 320 and a 30-pixel bar move the origin to y 290; the later translate
            // undoes this exactly.
            g.translate(0, height - barHeight);
            g.clipRect(0, 0, width, barHeight);
            BaseScreen.drawSoftKeys(g, this.leftText, false, this.rightText, false, width, barHeight, false);
            g.translate(0, barHeight - height);
            g.setClip(clipX, clipY, clipW, clipH);
        }
        // The content draws in its own coordinates, with y 0 just below the title bar.
        g.translate(0, top);
        g.clipRect(0, 0, width, this.screen.getContentHeight());
        this.screen.paintContent(g);
        g.translate(0, -top);
        g.setClip(clipX, clipY, clipW, clipH);
    }

    /**
     * Soft keys become -21 (left) and -22 (right), other negative codes minus their game action
     * (-1 up, -6 down, -2 left, -5 right, -8 fire), and digits stay as they are.
     */
    private int toScreenKey(final int keyCode) {
        if (keyCode == -6 || keyCode == -21) {
            return -21;
        }
        if (keyCode == -7 || keyCode == -22) {
            return -22;
        }
        if (keyCode < 0) {
            return -getGameAction(keyCode);
        }
        return keyCode;
    }

    protected void keyPressed(final int keyCode) {
        // Every press goes to handleSoftKey after mapping, not only soft-key presses.
        this.screen.handleSoftKey(toScreenKey(keyCode));
    }

    protected void keyRepeated(final int keyCode) {
        this.screen.onKeyHeld(toScreenKey(keyCode));
    }

    protected void keyReleased(final int keyCode) {
        this.screen.onKeyReleased(toScreenKey(keyCode));
    }

    protected void pointerPressed(final int x, final int y) {
        // With a 20-pixel title bar, a tap at y 50 reaches the screen as y 30.
        this.screen.setPointerOrigin(x, y - getTitleBarHeight());
    }

    protected void pointerDragged(final int x, final int y) {
        this.screen.trackPointer(x, y - getTitleBarHeight());
    }

    protected void pointerReleased(final int x, final int y) {
        this.screen.handlePointer(x, y - getTitleBarHeight());
    }
}
