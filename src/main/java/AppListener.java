/**
 * The silent listener: the app's listener while sound is off, which is how the app starts.
 */
public final class AppListener implements ScreenListener {
    public void replayTrack() {
    }

    public void playBonus() {
    }

    public void playExplosion() {
    }

    public void playMusic(final String name, final int loop) {
    }

    public void playStageMusic(final int key) {
    }

    public void stopEffects() {
    }

    public void stopMusic() {
    }
}
