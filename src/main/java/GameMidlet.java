/*
 * Holds application-wide state in static fields: the MIDlet, the sound listener, a theme built on
 * first use and the screen in front. A screen is shown by handing its canvas to the MIDlet's
 * Display.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The application's context: the MIDlet, the sound listener, the theme and the screen shown.
 */
public final class GameMidlet {

    public static MIDlet midlet = null;
    private static ScreenListener listener = null;
    private static BaseScreen current = null;
    private static ThemeBase theme = null;
    private static final GameMidlet instance = new GameMidlet();

    private GameMidlet() {
    }

    public static GameMidlet getInstance() {
        return instance;
    }

    public static void setMidlet(final MIDlet midlet) {
        GameMidlet.midlet = midlet;
    }

    public static void setListener(final ScreenListener listener) {
        GameMidlet.listener = listener;
    }

    public static ScreenListener getListener() {
        return listener;
    }

    /**
     * setMidlet must have been called first, because Display.getDisplay is asked for the stored
     * MIDlet.
     */
    public static Display getDisplay() {
        return Display.getDisplay(midlet);
    }

    public static void setCurrent(final BaseScreen screen, final DisplayCanvas canvas) {
        current = screen;
        getDisplay().setCurrent(canvas);
    }

    public static BaseScreen getCurrent() {
        return current;
    }

    public static ThemeBase getTheme() {
        // The first call builds a GameTheme, and every later call returns that same object.
        if (null == theme) {
            theme = new GameTheme();
        }
        return theme;
    }

    /**
     * Height of the soft-key bar under the current screen, 0 when it has none.
     */
    public int getSoftKeyBarHeight() {
        // This also returns 0 before any setCurrent call, while no screen is recorded.
        if (null != current && current.hasSoftKeys()) {
            return getTheme().getSoftKeyBarHeight();
        }
        return 0;
    }
}
