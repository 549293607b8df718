/**
 * Told when a one-shot AnimatedSprite has shown its last frame.
 */
public interface SpriteListener {

	void onAnimationEnd();
}
