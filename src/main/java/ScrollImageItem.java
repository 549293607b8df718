/*
 * Shows one image that can be panned sideways when it is wider than the space given. measure sets
 * the pan limit maxOffset, and the keys move offset in 10 px steps within plus or minus maxOffset.
 * paintItem draws an arrow box on each side that still has hidden image. loadImage resets the pan
 * and invalidates the layout, so the limit is recomputed before it is used.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScrollImageItem extends MenuItem2 {

    private Image image;
    /**
     * Added to the aligned x; a positive value moves the image right and shows more of its left
     * side.
     */
    private int offset;
    private int maxOffset;

    public ScrollImageItem() {
        image = null;
        offset = 0;
        maxOffset = 0;
    }

    public final boolean isScrollable() {
        if (null == image) {
            return false;
        }
        // True only after a measure found the image wider than the space; MenuScreen uses this to
        // decide which items it can select.
        if (0 == maxOffset) {
            return false;
        } else {
            return true;
        }
    }

    public final void handleKey(int keyCode) {
        switch (keyCode) {
            // right
            case -5:
            case Canvas.KEY_NUM6:
                // scrollBack lowers offset, moving the image left to show more of its right side.
                scrollBack();
                invalidateLayout();
                requestRepaint();
            break;

        // left
        case -2:
        case Canvas.KEY_NUM4:
            scrollForward();
            invalidateLayout();
            requestRepaint();
            break;

        default:
            super.handleKey(keyCode);
            break;
        }
    }

    public final void loadImage(String imagePath) throws IOException {
        image = Image.createImage(imagePath);
        offset = 0;
        maxOffset = 0;
        invalidateLayout();
    }

    public final void paintItem(Graphics g, TextTheme theme, int contentW, int h, boolean sel) {
        if (image == null)
            return;
        int align = horizontalAlign;
        int alignment = align | Graphics.TOP;
        // The shift applies to (h - imageHeight), which centres the image vertically.
        int drawY = h - image.getHeight() >> 1;
        int baseX;
        if (align == Graphics.LEFT) {
            baseX = 0;
        } else if (align == Graphics.HCENTER) {
            baseX = contentW >> 1;
        } else {
            baseX = contentW;
        }
        int drawX = baseX + offset;
        g.drawImage(image, drawX, drawY, alignment);
        // An arrow is drawn on a side only while image remains hidden there; with maxOffset 30 and
        // offset 30, only the right arrow shows.
        boolean canMoveLeft = offset < maxOffset;
        boolean canMoveRight = -offset < maxOffset;
        if (canMoveLeft) {
            // The arrow is in the theme's selected colour when the item is selected and red
            // otherwise.
            int arrowColor = sel ? theme.selectedTextColor : 0xff0000;
            g.setColor(arrowColor);
            int midY = h >> 1;
            g.drawRect(0, midY - 5, 9, 9);
            g.fillTriangle(2, midY, 6, midY - 4, 6, midY + 4);
        }
        if (canMoveRight) {
            int arrowColor = sel ? theme.selectedTextColor : 0xff0000;
            g.setColor(arrowColor);
            int midY = h >> 1;
            g.drawRect(contentW - 10, midY - 5, 9, 9);
            g.fillTriangle(contentW - 2, midY, contentW - 6, midY - 4, contentW - 6, midY + 4);
        }
    }

    public final int[] measure(TextTheme theme, int maxWidth, int maxHeight) {
        if (image == null) {
            return new int[]{0, 0};
        }
        // Half of the overflow: a 300 px image in 240 px gives 30, so a centred image can move 30
        // px either way and show each edge.
        maxOffset = Math.max(0, (image.getWidth() - maxWidth) >> 1);
        return new int[]{image.getWidth(), image.getHeight()};
    }

    public final void paintBackground(Graphics g, TextTheme theme, int width, int h, boolean sel) {
    }

    private void scrollForward() {
        if (offset < maxOffset) {
            int step = 10;
            // The step is clamped: offset 25 with a limit of 30 becomes 30, not 35.
            offset = Math.min(offset + step, maxOffset);
        }
    }

    private void scrollBack() {
        if (-offset < maxOffset) {
            int step = 10;
            offset = Math.max(offset - step, -maxOffset);
        }
    }
}
