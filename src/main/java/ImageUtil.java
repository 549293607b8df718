import javax.microedition.lcdui.Image;

/**
 * Image scaling on the pixels, since MIDP has none.
 */
public final class ImageUtil {
    private ImageUtil() {
    }

    /**
     * Nearest-neighbour copy of img at w x h, keeping transparency.
     */
    public static Image scale(final Image img, final int w, final int h) {
        final int sw = img.getWidth();
        final int sh = img.getHeight();
        if (sw == w && sh == h) {
            return img;
        }
        final int[] source = new int[sw * sh];
        img.getRGB(source, 0, sw, 0, 0, sw, sh);
        final int[] target = new int[w * h];
        for (int y = 0; y < h; y++) {
            final int row = (y * sh / h) * sw;
            for (int x = 0; x < w; x++) {
                target[y * w + x] = source[row + x * sw / w];
            }
        }
        return Image.createRGBImage(target, w, h, true);
    }

    /**
     * Mode 1 stretches img to exactly w x h; any other mode keeps its aspect ratio inside w x h.
     */
    public static Image scaleImage(final Image img, final int w, final int h, final int mode) {
        if (1 == mode) {
            return scale(img, w, h);
        }
        final int sw = img.getWidth();
        final int sh = img.getHeight();
        if (sw * h > w * sh) {
            return scale(img, w, Math.max(1, sh * w / sw));
        }
        return scale(img, Math.max(1, sw * h / sh), h);
    }
}
