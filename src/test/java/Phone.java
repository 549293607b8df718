import javax.microedition.lcdui.Displayable;

import org.microemu.app.Headless;

/**
 * The game started once in a headless MicroEmulator, driven as a player drives it.
 */
final class Phone {

    private Phone() {
    }

    static synchronized void start() {
        if (null == GameMidlet.midlet) {
            Headless.main(new String[] {"--appclassloader", "system", "--propertiesjad", "target/Stalingrad.jad",
                "Stalingrad"});
        }
    }

    static Displayable current() {
        return GameMidlet.getDisplay().getCurrent();
    }
}
