import javax.microedition.lcdui.Graphics;

/**
 * Each screen owns one DisplayCanvas, made in the constructor. show() makes that canvas current.
 */
public abstract class BaseScreen {

    private final DisplayCanvas canvas;
    public boolean paused;
    public String title;
    public String leftText;
    public String rightText;
    private int lastX;
    private int lastY;
    private boolean dragging;

    public BaseScreen() {
        this.paused = false;
        this.lastX = 0;
        this.lastY = 0;
        this.dragging = false;
        this.canvas = new DisplayCanvas(this);
    }

    public void show() {
        GameMidlet.setCurrent(this, this.canvas);
    }

    public final boolean isCurrent() {
        if (GameMidlet.getCurrent() == this) {
            return true;
        } else {
            return false;
        }
    }

    public void onEnter() {
    }

    public void setTitle(final String title) {
        this.title = title;
        this.canvas.setTitle(title);
        this.canvas.repaint();
    }

    public final boolean isTitleVisible() {
        // A paused screen reports both its title and its soft keys as hidden, which also enlarges
        // getContentHeight.
        if (!this.paused && DisplayCanvas.isTitleEnabled() && this.title != null) {
            return true;
        } else {
            return false;
        }
    }

    public String toString() {
        if (this.title == null) {
            return this.getClass().getName();
        } else {
            return this.title;
        }
    }

    public void setSoftKeys(final String leftText, final String rightText) {
        this.leftText = leftText;
        this.rightText = rightText;
        this.canvas.setSoftKeys(leftText, rightText);
        this.canvas.repaint();
    }

    public final boolean hasSoftKeys() {
        if (!this.paused
                && (this.leftText != null || this.rightText != null)
                && DisplayCanvas.isSoftKeyEnabled()) {
            return true;
        } else {
            return false;
        }
    }

    public int getCanvasWidth() {
        return this.canvas.getWidth();
    }

    /**
     * These theme heights must match the offset added in repaintRegion, or repaints land away from
     * the drawn content.
     */
    public final int getContentHeight() {
        final ThemeBase theme = GameMidlet.getTheme();
        int n = this.getScreenHeight();
        if (this.isTitleVisible()) {
            n -= theme.getTitleBarHeight();
        }
        if (this.hasSoftKeys()) {
            n -= theme.getSoftKeyBarHeight();
        }
        return n;
    }

    public final int getScreenWidth() {
        return this.canvas.getWidth();
    }

    public final int getScreenHeight() {
        return this.canvas.getHeight();
    }

    public void onLeftKey() {
    }

    public void onRightKey() {
    }

    /**
     * Only -21 (left) and -22 (right) act here. Any other code, such as -6, is ignored unless a
     * subclass overrides this.
     */
    public void handleSoftKey(final int n) {
        if (n == -21) {
            this.onLeftKey();
        } else if (n == -22) {
            this.onRightKey();
        }
    }

    public void onKeyHeld(final int n) {
    }

    public void onKeyReleased(final int n) {
    }

    public void onPointerPressed(final int n, final int n2) {
    }

    public void setPointerOrigin(final int lastX, final int lastY) {
        this.lastX = lastX;
        this.lastY = lastY;
    }

    public void onPointerReleased(final int n, final int n2) {
    }

    /**
     * When a drag was under way, the release only confirms it and clears the flag. Otherwise a tap
     * is replayed in order: press at the stored origin, a move if the pointer ended elsewhere,
     * then release.
     */
    public void handlePointer(final int n, final int n2) {
        if (this.dragging) {
            this.onDragConfirmed(n, n2);
            this.dragging = false;
        } else {
            this.onPointerPressed(this.lastX, this.lastY);
            if (n != this.lastX || n2 != this.lastY) {
                this.onPointerMoved(n, n2);
            }
            this.onPointerReleased(n, n2);
        }
    }

    public void onPointerMoved(final int n, final int n2) {
    }

    /**
     * A drag starts only when the pointer is more than 8 px from the origin on either axis. From
     * (10,10), a move to (15,19) starts one with a vertical delta of 9. Until then the origin
     * stays put, so small moves add up instead of being lost.
     */
    public void trackPointer(final int lastX, final int lastY) {
        final int n = lastX - this.lastX;
        final int n2 = lastY - this.lastY;
        if (this.dragging) {
            this.onVerticalDrag(n2);
            this.lastX = lastX;
            this.lastY = lastY;
        } else if (Math.abs(n) > 8 || Math.abs(n2) > 8) {
            this.dragging = true;
            this.onVerticalDrag(n2);
            this.lastX = lastX;
            this.lastY = lastY;
        }
    }

    public final void enterFullScreen() {
        this.canvas.setFullScreenMode(true);
        this.canvas.repaint();
    }

    /**
     * n2 is in content coordinates. It is shifted down past the title area when the title shows.
     */
    public final void repaintRegion(final int n, int n2, final int n3, final int n4) {
        if (this.isTitleVisible()) {
            n2 += GameMidlet.getTheme().getTitleBarHeight();
        }
        this.canvas.repaint(n, n2, n3, n4);
    }

    public void paintSoftKeys(final Graphics graphics) {
        GameMidlet.getTheme().paintBackground(graphics);
    }

    public abstract void paintContent(final Graphics p0);

    public static void drawLabel(final Graphics graphics, final String s, final String s2, final int n, final int n2, final boolean b) {
        GameMidlet.getTheme().drawTitleBar(graphics, s, n, n2, s2, b);
    }

    public static void drawSoftKeys(final Graphics graphics, final String s, final boolean b, final String s2, final boolean b2, final int n, final int n2, final boolean b3) {
        // With b3 set, only s is drawn, in the second slot, and the first slot is left empty.
        if (b3) {
            GameMidlet.getTheme().drawSoftKeys(graphics, "", false, s, b, n, n2);
        } else {
            GameMidlet.getTheme().drawSoftKeys(graphics, s, b, s2, b2, n, n2);
        }
    }

    public static boolean rectOutsideClip(final Graphics graphics, final int n, final int n2, final int n3, final int n4) {
        final int clipX = graphics.getClipX();
        final int clipY = graphics.getClipY();
        final int clipWidth = graphics.getClipWidth();
        final int clipHeight = graphics.getClipHeight();
        final int n5 = clipWidth + clipX;
        final int n6 = clipHeight + clipY;
        final int n7 = n3 + n;
        final int n8 = n4 + n2;
        // This is true when the rectangle at (n, n2) of size n3 by n4 overlaps the clip. The "edge
        // < origin" alternatives count an edge that overflowed int as lying far right or below.
        final boolean b = (n7 < n || n7 > clipX) && (n8 < n2 || n8 > clipY) && (n5 < clipX || n5 > n) && (n6 < clipY || n6 > n2);
        return b;
    }

    public void onVerticalDrag(final int n) {
    }

    public void onDragConfirmed(final int n, final int n2) {
    }
}
