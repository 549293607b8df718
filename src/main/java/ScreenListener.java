/**
 * The app's music and sound effects: what the game asks to play or stop.
 */
public interface ScreenListener {
    void replayTrack();

    void playBonus();

    void playExplosion();

    void playMusic(final String file, final int loop);

    void playStageMusic(final int stage);

    void stopEffects();

    void stopMusic();
}
