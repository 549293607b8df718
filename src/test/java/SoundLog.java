/*
 * Records each sound request as a short string in calls, and count tells how often one string was
 * logged. Creating a SoundLog makes it the game's listener through GameMidlet.setListener in place
 * of the one set before.
 */
import java.util.Vector;

/**
 * A sound listener that writes down what it is asked to play.
 */
final class SoundLog implements ScreenListener {

    final Vector calls = new Vector();

    SoundLog() {
        GameMidlet.setListener(this);
    }

    int count(final String call) {
        int n = 0;
        for (int i = 0; i < this.calls.size(); i++) {
            n += call.equals(this.calls.elementAt(i)) ? 1 : 0;
        }
        return n;
    }

    public void replayTrack() {
        this.calls.addElement("select");
    }

    public void playBonus() {
        this.calls.addElement("bonus");
    }

    public void playExplosion() {
        this.calls.addElement("boom");
    }

    /**
     * Only the track name is logged; the loop count is dropped.
     */
    public void playMusic(final String track, final int loop) {
        this.calls.addElement(track);
    }

    public void playStageMusic(final int stage) {
        this.calls.addElement("stage " + stage);
    }

    public void stopEffects() {
        this.calls.addElement("pause");
    }

    public void stopMusic() {
        this.calls.addElement("music off");
    }
}
