/**
 * One sound effect, played through the app's current listener: the bonus sound or the
 * explosion, chosen when it is made.
 */
public final class SoundEffect {

    private final boolean bonus;

    public SoundEffect(final boolean bonus) {
        this.bonus = bonus;
    }

    public void play() {
        final ScreenListener listener = GameMidlet.getListener();
        if (null == listener) {
            return;
        }
        if (this.bonus) {
            listener.playBonus();
        } else {
            listener.playExplosion();
        }
    }
}
