import java.lang.reflect.Method;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * The game started in a headless MicroEmulator (memory record stores, one per test class, since
 * every test class runs in a JVM of its own), driven through the emulator's display as a player
 * drives it.
 */
final class Phone {

    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;
    static final int FIRE = -5;
    static final int SOFT_LEFT = -6;
    static final int SOFT_RIGHT = -7;

    /** The splash that the start skipped. */
    static SplashScreen splash;

    private Phone() {
    }

    /**
     * Starts the MIDlet once and skips the splash with a key.
     */
    static synchronized void start() {
        if (null == GameMidlet.midlet) {
            Headless.main(new String[] {"--appclassloader", "system", "--propertiesjad", "target/Stalingrad.jad",
                "Stalingrad"});
            waitFor(() -> current() instanceof SplashScreen);
            splash = (SplashScreen) current();
            press(FIRE);
            waitFor(() -> null != GameMidlet.getCurrent());
        }
    }

    /**
     * From the first-launch name screen to the main menu.
     */
    static void mainMenu() {
        start();
        if (GameMidlet.getCurrent() instanceof GameScreen) {
            press(SOFT_RIGHT);
        } else {
            MainMenu.getInstance().show();
        }
        waitFor(() -> GameMidlet.getCurrent() == MainMenu.getInstance());
    }

    static Displayable current() {
        return display().getCurrent();
    }

    static BaseScreen screen() {
        return GameMidlet.getCurrent();
    }

    private static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(GameMidlet.midlet).getDisplayAccess();
    }

    static void press(final int... keys) {
        for (int i = 0; i < keys.length; i++) {
            final DisplayAccess display = display();
            display.keyPressed(keys[i]);
            display.keyReleased(keys[i]);
            sync();
        }
    }

    /**
     * Waits until the display has handled the events before this call.
     */
    static void sync() {
        if (MIDletBridge.getCurrentMIDlet() != GameMidlet.midlet) {
            return;
        }
        final CountDownLatch done = new CountDownLatch(1);
        GameMidlet.getDisplay().callSerially(new Runnable() {
            public void run() {
                done.countDown();
            }
        });
        // A MIDlet that has ended handles no more events.
        waitFor(() -> 0 == done.getCount() || MIDletBridge.getCurrentMIDlet() != GameMidlet.midlet);
    }

    /**
     * Holds key down for ms, as a player keeps a key pressed.
     */
    static void hold(final int key, final long ms) throws InterruptedException {
        display().keyPressed(key);
        Thread.sleep(ms);
        display().keyReleased(key);
    }

    /**
     * Picks the main menu entry at index and fires it.
     */
    static void choose(final int index) {
        mainMenu();
        MainMenu.getInstance().setSelectedIndex(index);
        press(FIRE);
    }

    /**
     * Runs the command with this label on the current Form or TextBox, as its soft key does.
     */
    static void command(final String label) {
        final Displayable displayable = current();
        try {
            final Method getCommands = Displayable.class.getDeclaredMethod("getCommands");
            getCommands.setAccessible(true);
            final Vector commands = (Vector) getCommands.invoke(displayable);
            for (int i = 0; i < commands.size(); i++) {
                final Command command = (Command) commands.elementAt(i);
                if (label.equals(command.getLabel())) {
                    display().commandAction(command, displayable);
                    sync();
                    return;
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalStateException("no command " + label + " on " + displayable);
    }

    static void waitFor(final BooleanSupplier condition) {
        final long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; showing " + current() + " / " + screen());
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
