/**
 * A stage built from rows of a level file, with one player, ticked by hand.
 */
final class FieldStage {

    static final String EMPTY = ".............";

    private FieldStage() {
    }

    /**
     * rows: 13 rows of 13 cells, top first; missing rows are empty. The opening banner is waited
     * out.
     */
    static Clock build(final String enemies, final String... rows) {
        Phone.start();
        final Clock clock = new Clock(false);
        clock.players = new PlayerState[] {new PlayerState(0, clock)};
        clock.players[0].loadState();
        clock.buildStage(1, text(enemies, rows));
        Phone.waitFor(() -> !clock.isBannerShowing());
        clock.tick((byte) 0);
        return clock;
    }

    static String text(final String enemies, final String... rows) {
        final StringBuffer text = new StringBuffer();
        for (int i = 0; i < 13; i++) {
            text.append(i < rows.length ? rows[i] : EMPTY).append('\n');
        }
        return text.append(enemies).append('\n').toString();
    }

    /**
     * Ticks with key until done holds, at most a few seconds.
     */
    static void tickUntil(final Clock clock, final int key, final java.util.function.BooleanSupplier done) {
        final long end = System.currentTimeMillis() + 6000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the field never got there");
            }
            clock.tick((byte) key);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    static void tick(final Clock clock, final int key, final int times) {
        final int[] count = {0};
        tickUntil(clock, key, () -> count[0]++ >= times);
    }

    static Tank tank(final Clock clock) {
        return clock.players[0].tank;
    }
}
