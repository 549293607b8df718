/**
 * The silent listener: the app's listener while sound is off, which is how the app starts.
 */
public final class AppListener implements ScreenListener {
    public void onSelect() {
    }

    public void onBack() {
    }

    public void onUpdate() {
    }

    public void onEvent(final String name, final int loop) {
    }

    public void onKey(final int key) {
    }

    public void onPause() {
    }

    public void onResume() {
    }
}
