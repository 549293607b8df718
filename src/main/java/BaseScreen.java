/*
 * Each screen owns a DisplayCanvas, created in its constructor and given the screen itself, and
 * routes every size query and repaint through it. show registers the screen and canvas pair with
 * GameMidlet, and isCurrent compares against GameMidlet.getCurrent. Title and soft-key text are
 * stored here for the visibility checks and also forwarded to the canvas, and getContentHeight
 * subtracts the theme's bar heights when those bars show. Pointer motion goes to trackPointer,
 * which reports vertical drags, and handlePointer ends a gesture, either as a drag or as press,
 * move and release. Subclasses override the empty hooks and paintContent.
 */
import javax.microedition.lcdui.Graphics;

public abstract class BaseScreen {

    /**
     * Created once in the constructor with this screen, so every width, height and repaint call
     * goes to the same canvas.
     */
    private final DisplayCanvas canvas;
    /**
     * While true, isTitleVisible and hasSoftKeys both return false, so getContentHeight then
     * returns the full screen height.
     */
    public boolean paused;
    public String title;
    public String leftText;
    public String rightText;
    /**
     * lastX and lastY hold the gesture origin set by setPointerOrigin. trackPointer moves them to
     * the latest point during a drag, and handlePointer reports its press here.
     */
    private int lastX;
    private int lastY;
    /**
     * Set by trackPointer once motion passes 8 px and cleared only in handlePointer's drag branch.
     */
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
        // The title is kept here as well as on the canvas, because isTitleVisible and toString
        // read this field.
        this.title = title;
        this.canvas.setTitle(title);
        this.canvas.repaint();
    }

    public final boolean isTitleVisible() {
        // All three must hold: not paused, titles enabled on the canvas class, and a non-null
        // title.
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
        // Stored so hasSoftKeys can test them. A null pair hides the bar, but one non-null side is
        // enough to show it.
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

    public final int getContentHeight() {
        // Example: screen height 320, title bar 20 and soft-key bar 30 with both visible gives
        // 270. With the screen paused it stays 320.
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

    public void handleSoftKey(final int keyCode) {
        // Only key codes -21 and -22 reach the left and right hooks, and any other code is ignored
        // here.
        if (keyCode == -21) {
            this.onLeftKey();
        } else if (keyCode == -22) {
            this.onRightKey();
        }
    }

    public void onKeyHeld(final int keyCode) {
    }

    public void onKeyReleased(final int keyCode) {
    }

    public void onPointerPressed(final int x, final int y) {
    }

    public void setPointerOrigin(final int lastX, final int lastY) {
        this.lastX = lastX;
        this.lastY = lastY;
    }

    public void onPointerReleased(final int x, final int y) {
    }

    public void handlePointer(final int x, final int y) {
        // A confirmed drag ends with onDragConfirmed at the release point, and dragging is reset
        // so the next gesture starts as a tap.
        if (this.dragging) {
            this.onDragConfirmed(x, y);
            this.dragging = false;
        } else {
            // The press is reported at the stored origin rather than at x, y. A move is reported
            // only if the end point differs, and release always follows. Example: origin (10,10)
            // and end (10,10) give press and release only.
            this.onPointerPressed(this.lastX, this.lastY);
            if (x != this.lastX || y != this.lastY) {
                this.onPointerMoved(x, y);
            }
            this.onPointerReleased(x, y);
        }
    }

    public void onPointerMoved(final int x, final int y) {
    }

    public void trackPointer(final int x, final int y) {
        // dx only counts toward the 8 px threshold, and only dy reaches onVerticalDrag.
        final int dx = x - this.lastX;
        final int dy = y - this.lastY;
        if (this.dragging) {
            this.onVerticalDrag(dy);
            this.lastX = x;
            this.lastY = y;
        } else if (Math.abs(dx) > 8 || Math.abs(dy) > 8) {
            this.dragging = true;
            this.onVerticalDrag(dy);
            this.lastX = x;
            this.lastY = y;
        }
    }

    public final void enterFullScreen() {
        this.canvas.setFullScreenMode(true);
        this.canvas.repaint();
    }

    /**
     * y is in content coordinates. It is shifted down past the title area when the title shows.
     */
    public final void repaintRegion(final int x, int y, final int width, final int height) {
        if (this.isTitleVisible()) {
            y += GameMidlet.getTheme().getTitleBarHeight();
        }
        this.canvas.repaint(x, y, width, height);
    }

    public void paintBackground(final Graphics graphics) {
        GameMidlet.getTheme().paintBackground(graphics);
    }

    public abstract void paintContent(final Graphics g);

    public static void drawTitleBar(final Graphics graphics, final String title, final String rightText, final int width, final int height, final boolean showRightText) {
        // The theme takes width and height before rightText, so the arguments are reordered here.
        GameMidlet.getTheme().drawTitleBar(graphics, title, width, height, rightText, showRightText);
    }

    public static void drawSoftKeys(final Graphics graphics, final String leftText, final boolean leftSelected, final String rightText, final boolean rightSelected, final int width, final int height, final boolean leftOnRight) {
        // With leftOnRight set, only leftText is drawn, in the second slot, and the first slot is
        // left empty.
        if (leftOnRight) {
            GameMidlet.getTheme().drawSoftKeys(graphics, "", false, leftText, leftSelected, width, height);
        } else {
            GameMidlet.getTheme().drawSoftKeys(graphics, leftText, leftSelected, rightText, rightSelected, width, height);
        }
    }

    public static boolean rectIntersectsClip(final Graphics graphics, final int n, final int n2, final int n3, final int n4) {
        // Compares the rectangle at n, n2, sized n3 by n4, against the current clip. The far edges
        // are n7 and n8 for the rectangle and n5 and n6 for the clip.
        final int clipX = graphics.getClipX();
        final int clipY = graphics.getClipY();
        final int clipWidth = graphics.getClipWidth();
        final int clipHeight = graphics.getClipHeight();
        final int n5 = clipWidth + clipX;
        final int n6 = clipHeight + clipY;
        final int n7 = n3 + n;
        final int n8 = n4 + n2;
        // All four tests must hold. Example: clip (0,0,100,100) and rectangle (50,50,10,10) give
        // 60>0, 60>0, 100>50 and 100>50, so the result is true. With n=150, n5=100 is neither
        // below clipX nor above 150, so the result is false.
        final boolean b = (n7 < n || n7 > clipX) && (n8 < n2 || n8 > clipY) && (n5 < clipX || n5 > n) && (n6 < clipY || n6 > n2);
        return b;
    }

    public void onVerticalDrag(final int dy) {
    }

    public void onDragConfirmed(final int x, final int y) {
    }
}
