/*
 * Menu choice drawn over a shared background image loaded once when the class initialises, with
 * its text in a shared large bold style. If the image fails to load, background painting falls
 * back to ChoiceItem. measure enlarges the shared image to fit each item it measures, so every
 * item draws the same, largest image.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageMenuItem extends ChoiceItem {

    /**
     * Shared by all instances and replaced by each enlargement; it is null if loading failed.
     */
    private static Image menuItemImage = null;
    private static TextTheme sharedStyle = null;

    public ImageMenuItem(BaseScreen menuScreen) {
        super(menuScreen);
    }

    public ImageMenuItem(MenuItem menuItem) {
        super(menuItem);
    }

    /**
     * Built from the first theme passed in; later themes are ignored, because the copy is kept for
     * good.
     */
    private static TextTheme styleFor(TextTheme theme) {
        if (null == sharedStyle) {
            sharedStyle = new TextTheme(theme);
            sharedStyle.font = ThemeBase.largeBoldFont;
            sharedStyle.normalTextColor = 0xd0d0d0;
            sharedStyle.selectedTextColor = 0xf8fb15;
        }
        return sharedStyle;
    }

    public final void paintItem(Graphics g, TextTheme theme, int w, int h, boolean sel) {
        super.paintItem(g, ImageMenuItem.styleFor(theme), w, h, sel);
    }

    public final void paintBackground(Graphics g, TextTheme theme, int w, int h, boolean sel) {
        if (null == menuItemImage) {
            super.paintBackground(g, theme, w, h, sel);
            return;
        }
        // The image is drawn at its own size from the top-left, not stretched to w x h.
        g.drawImage(menuItemImage, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Grows the shared image to fit the text plus one space and the item height plus 4. It never
     * shrinks, so all items end up at the widest and tallest size. Without the image nothing grows.
     */
    public final int[] measure(TextTheme theme, int maxW, int maxH) {
        int[] itemSize = super.measure(theme, maxW, maxH);

        String itemText = getText();
        if (null != itemText && null != menuItemImage) {
            // For example, if "Play " measures 44 px and the image is 30 px wide, the image is
            // rescaled to 44 px, and the layout is invalidated so that the new size takes effect.
            int imgW = ImageMenuItem.styleFor(theme).font.stringWidth(itemText + " ");

            if (imgW > menuItemImage.getWidth()) {
                menuItemImage = ImageUtil.scale(menuItemImage, imgW, menuItemImage.getHeight());
                invalidateLayout();
                requestRepaint();
            }

            if (itemSize[1] + 4 > menuItemImage.getHeight()) {
                menuItemImage = ImageUtil.scale(menuItemImage, menuItemImage.getWidth(), itemSize[1] + 4);
                invalidateLayout();
                requestRepaint();
            }
        }
        return itemSize;
    }

    static {
        try {
            menuItemImage = Image.createImage("/images/menuitem.png");
        } catch (Exception exception) {
            menuItemImage = null;
        }
        sharedStyle = null;
    }
}
