/*
 * Plays a sprite's frame sequence once and then hides it. The constructors take the image, frame
 * size and per-frame delay from the Assets tables and frameDelays by images_idx, place the sprite,
 * and append it to MainCanvas.layerManager. Optional extras are a BaseSprite to hide along with
 * it, a SpriteListener to call at the end, or a direction that rotates and re-anchors it.
 * updateFrame must be called repeatedly, and it moves at most one frame per call once the delay
 * has passed.
 */
import javax.microedition.lcdui.game.Sprite;

public final class AnimatedSprite extends Sprite {

    /**
     * Frame delay per image index, in Clock.now() milliseconds; images_idx must be 0 to 3.
     */
    private final long frameDelays[] = {25, 100, 20, 50};
    private long currentDelay;
    private BaseSprite attachedSprite;
    private SpriteListener spriteListener;
    /**
     * Clock.now() time of the last frame advance; it starts at construction, so the first advance
     * waits a full delay.
     */
    private long lastAdvanceTime;

    public AnimatedSprite(int images_idx, int x, int y) {
        super(Assets.getImages()[images_idx], Assets.getFrameWidths()[images_idx], Assets.getFrameHeights()[images_idx]);
        currentDelay = 0L;
        attachedSprite = null;
        spriteListener = null;
        lastAdvanceTime = Clock.now();
        currentDelay = frameDelays[images_idx];
        // Index 0 centres the frame on (x, y): a 40x30 frame at (100, 100) gets top-left (80, 85).
        // Indexes 1 and 3 use (x, y) as top-left, and other indexes keep the position the Sprite
        // starts with.
        switch (images_idx) {
            case 0:
                setPosition(x - (Assets.getFrameWidths()[images_idx] >> 1), y - (Assets.getFrameHeights()[images_idx] >> 1));
                break;
            case 1:
            case 3:
                setPosition(x, y);
                break;
            default:
                break;
        }
        MainCanvas.layerManager.append(this);
    }

    public AnimatedSprite(BaseSprite basesprite, int images_idx, int x, int y) {
        this(images_idx, x, y);
        attachedSprite = basesprite;
    }

    /**
     * Anchors the frame so that (x, y) is the centre of its back edge for the given direction. For
     * UP the bottom-centre sits on the point, and for DOWN, after a half turn, the top-centre
     * does.
     */
    public AnimatedSprite(int images_idx, int x, int y, int direction) {
        this(images_idx, x, y);
        int transform = Sprite.TRANS_NONE;
        switch (direction) {
            case Actor.LEFT:
                // TRANS_ROT270 swaps width and height, so x shifts by the frame height and y by
                // half the width.
                transform = Sprite.TRANS_ROT270;
                x -= Assets.getFrameHeights()[images_idx];
                y -= (Assets.getFrameWidths()[images_idx]) >> 1;
                break;
            case Actor.UP:
                y -= Assets.getFrameHeights()[images_idx];
                x -= (Assets.getFrameWidths()[images_idx]) >> 1;
                break;
            case Actor.DOWN:
                transform = Sprite.TRANS_ROT180;
                x -= (Assets.getFrameWidths()[images_idx]) >> 1;
                break;
            case Actor.RIGHT:
                transform = Sprite.TRANS_ROT90;
                y -= (Assets.getFrameWidths()[images_idx]) >> 1;
                break;
            default:
                break;
        }
        // setPosition runs after setTransform because setTransform can move the sprite to keep its
        // reference pixel fixed; this final position replaces the one set by the base constructor.
        setTransform(transform);
        setPosition(x, y);
    }

    public AnimatedSprite(SpriteListener spritelistener, int images_idx, int x, int y) {
        this(images_idx, x, y);
        spriteListener = spritelistener;
    }

    public final void updateFrame() {
        long now = Clock.now();
        // The test is strict: with a 25 ms delay, the frame advances only once at least 26 ms have
        // passed.
        if (now - lastAdvanceTime <= currentDelay) {
            return;
        }
        // On the last frame lastAdvanceTime is no longer updated, so every later call hides the
        // sprites again and calls onAnimationEnd again.
        if (getFrame() + 1 < getFrameSequenceLength()) {
            nextFrame();
            lastAdvanceTime = now;
        } else {
            setVisible(false);
            if (attachedSprite != null) {
                attachedSprite.setVisible(false);
            }
            if (spriteListener != null) {
                spriteListener.onAnimationEnd();
            }
        }
    }
}
