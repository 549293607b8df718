import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Something that moves on the field: a tank, a shot or the power-up. x and y are its top-left
 * corner on the field; the Sprite turns about its centre, so they stay put when it turns.
 */
public class Actor extends Sprite {

    public static final byte UP = 2;
    public static final byte DOWN = 64;
    public static final byte LEFT = 4;
    public static final byte RIGHT = 32;

    public Integer id = null;
    /** Pixels per millisecond. */
    public float speed = 0;
    public int x = 0;
    public int y = 0;
    /** UP, DOWN, LEFT or RIGHT: the GameCanvas key bits. */
    public byte direction = UP;
    /** 1 tank, 2 shot, 3 power-up. */
    public int layer = 0;
    /** 3 while exploding. */
    public int state = 0;
    private final int frameWidth;
    private final int frameHeight;

    public Actor(final Image image, final int frameWidth, final int frameHeight) {
        super(image, frameWidth, frameHeight);
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        defineReferencePixel(frameWidth / 2, frameHeight / 2);
    }

    /**
     * Moves the top-left corner to (x, y).
     */
    public final void moveTo(final int x, final int y) {
        this.x = x;
        this.y = y;
        setRefPixelPosition(x + this.frameWidth / 2, y + this.frameHeight / 2);
    }

    /**
     * Faces one of UP, DOWN, LEFT or RIGHT; frames are drawn facing up.
     */
    public void setDirection(final byte direction) {
        this.direction = direction;
        switch (direction) {
            case DOWN:
                setTransform(Sprite.TRANS_ROT180);
                break;
            case LEFT:
                setTransform(Sprite.TRANS_ROT270);
                break;
            case RIGHT:
                setTransform(Sprite.TRANS_ROT90);
                break;
            default:
                setTransform(Sprite.TRANS_NONE);
                break;
        }
        moveTo(this.x, this.y);
    }

    public final int getFrameWidth() {
        return this.frameWidth;
    }

    public final int getFrameHeight() {
        return this.frameHeight;
    }

    /**
     * True when the two boxes overlap.
     */
    public static boolean overlaps(final int x1, final int y1, final int w1, final int h1,
            final int x2, final int y2, final int w2, final int h2) {
        return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
    }
}
