/**
 * These are the callbacks for selection, back, update, named events, keys, pause and resume.
 */
public interface ScreenListener {
    void onSelect();

    void onBack();

    void onUpdate();

    void onEvent(final String p0, final int p1);

    void onKey(final int n);

    void onPause();

    void onResume();
}
