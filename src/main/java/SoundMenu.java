/**
 * Turns music and effects on (a SoundManager listens) or off (the silent AppListener).
 */
public final class SoundMenu extends MenuScreen {

    public SoundMenu() {
        super("Âm thanh", MainMenu.getInstance());
        addOption(new MenuItem() {
            public String getLabel() {
                return "Bật";
            }

            public void run() {
                // A listener is replaced only when it is not already a SoundManager, so choosing
                // this option twice keeps the running manager instead of making a new one.
                if (!(GameMidlet.getListener() instanceof SoundManager)) {
                    GameMidlet.setListener(new SoundManager());
                }
                MainMenu.getInstance().show();
            }
        });
        addOption(new MenuItem() {
            public String getLabel() {
                return "Tắt";
            }

            public void run() {
                // Music and effects are stopped on the current listener before the swap, because
                // after it the old listener is no longer reachable here to stop them.
                final ScreenListener listener = GameMidlet.getListener();
                listener.stopMusic();
                listener.stopEffects();
                GameMidlet.setListener(new AppListener());
                MainMenu.getInstance().show();
            }
        });
    }
}
