import javax.microedition.lcdui.Graphics;

/**
 * One entry of a BaseScreen2 column. Subclasses measure and paint themselves; the screen places
 * them, keeps the selection and hands keys and taps to the selected entry.
 */
public abstract class MenuItem2 {

    /** Graphics.LEFT, Graphics.HCENTER or Graphics.RIGHT. */
    public int horizontalAlign = Graphics.LEFT;
    /** Screen that holds this entry; null until it is added to one. */
    BaseScreen2 screen = null;
    /** Last laid-out size, null until measured again. */
    private int[] size = null;
    private int layoutWidth = -1;
    private int layoutHeight = -1;
    private boolean focused = false;

    public void setAlignment(final int align) {
        this.horizontalAlign = align;
        invalidateLayout();
    }

    public boolean isSelectable() {
        return false;
    }

    public boolean isScrollable() {
        return isSelectable();
    }

    public final void setFocused(final boolean focused) {
        if (this.focused == focused) {
            return;
        }
        this.focused = focused;
        if (focused) {
            onFocusGained();
        } else {
            onFocusLost();
        }
    }

    public void onFocusGained() {
    }

    public void onFocusLost() {
    }

    public void handleKey(final int keyCode) {
        keyPressed(keyCode);
    }

    public void keyPressed(final int keyCode) {
    }

    public void pointerPressed(final int x, final int y) {
    }

    /**
     * Returns {width, height} that the entry needs within maxWidth x maxHeight.
     */
    public abstract int[] measure(TextTheme theme, int maxWidth, int maxHeight);

    public abstract void paintItem(Graphics g, TextTheme theme, int w, int h, boolean selected);

    public abstract void paintBackground(Graphics g, TextTheme theme, int w, int h, boolean selected);

    /**
     * The size from measure, kept until invalidateLayout or until other bounds are asked for.
     */
    public int[] layout(final TextTheme theme, final int maxWidth, final int maxHeight) {
        if (null == this.size || maxWidth != this.layoutWidth || maxHeight != this.layoutHeight) {
            this.layoutWidth = maxWidth;
            this.layoutHeight = maxHeight;
            this.size = measure(theme, maxWidth, maxHeight);
        }
        return this.size;
    }

    public void invalidateLayout() {
        this.size = null;
        if (null != this.screen) {
            this.screen.layoutItems();
        }
    }

    public int getTextHeight() {
        return null == this.size ? 0 : this.size[1];
    }

    /**
     * Repaints this entry on its screen, if it is on one.
     */
    public void requestRepaint() {
        if (null != this.screen) {
            this.screen.repaintItem(this);
        }
    }
}
