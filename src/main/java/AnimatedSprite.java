import javax.microedition.lcdui.game.Sprite;

/**
 * One-shot animation that hides itself and any attached sprite after its last frame, then notifies
 * the listener.
 */
public final class AnimatedSprite extends Sprite {

    /**
     * Frame delay per image index, in Clock.now() milliseconds; images_idx must be 0 to 3.
     */
    private final long frameDelays[] = {25, 100, 20, 50};
    private long currentDelay;
    private BaseSprite attachedSprite;
    private SpriteListener spriteListener;
    private long lastAdvanceTime;

    public AnimatedSprite(int images_idx, int x, int y) {
        super(Assets.getImages()[images_idx], Assets.getFrameWidths()[images_idx], Assets.getFrameHeights()[images_idx]);
        currentDelay = 0L;
        attachedSprite = null;
        spriteListener = null;
        lastAdvanceTime = Clock.now();
        currentDelay = frameDelays[images_idx];
        // Index 0 is centred on (x, y), 1 and 3 have their top-left at (x, y), and 2 keeps the
        // Sprite default position.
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
        // Every instance joins the shared layer manager as it is built.
        MainCanvas.layerManager.append(this);
    }

    public AnimatedSprite(BaseSprite basesprite, int images_idx, int x, int y) {
        this(images_idx, x, y);
        attachedSprite = basesprite;
    }

    public AnimatedSprite(int images_idx, int x, int y, int mode) {
        this(images_idx, x, y);
        int index2 = 0;
        switch (mode) {
            case 4:
                // Transform 6 is Sprite.TRANS_ROT270, which swaps width and height, so x shifts by
                // the frame height and y by half the width.
                index2 = 6;
                x -= Assets.getFrameHeights()[images_idx];
                y -= (Assets.getFrameWidths()[images_idx]) >> 1;
                break;
            case 2:
                y -= Assets.getFrameHeights()[images_idx];
                x -= (Assets.getFrameWidths()[images_idx]) >> 1;
                break;
            case 64:
                // Transform 3 is TRANS_ROT180 and 5 is TRANS_ROT90.
                index2 = 3;
                x -= (Assets.getFrameWidths()[images_idx]) >> 1;
                break;
            case 32:
                index2 = 5;
                y -= (Assets.getFrameWidths()[images_idx]) >> 1;
                break;
            default:
                break;
        }
        // Overrides the position set by the delegated constructor.
        setTransform(index2);
        setPosition(x, y);
    }

    public AnimatedSprite(SpriteListener spritelistener, int images_idx, int x, int y) {
        this(images_idx, x, y);
        spriteListener = spritelistener;
    }

    public final void updateFrame() {
        long long1 = Clock.now();
        // Advances at most one frame per call, and only once more than currentDelay has passed.
        if (long1 - lastAdvanceTime <= currentDelay) {
            return;
        }
        if (getFrame() + 1 < getFrameSequenceLength()) {
            nextFrame();
            lastAdvanceTime = long1;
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
