/**
 * The one power-up on the field. kind: 0 shield, 1 speed, 2 halt enemies, 3 fortify base,
 * 4 extra life, 5 tank level up (what Tank.checkPickups does with each).
 */
public final class PowerUps extends Actor {

    /** How long the base's walls stay steel, in ms. */
    public static final long FORTIFY_TIME = 20000;
    /** The walls around the base at (6,12). */
    private static final int[][] BASE_WALLS = {{5, 11}, {6, 11}, {7, 11}, {5, 12}, {7, 12}};

    /** The stage whose base walls setActive changes; set by Clock when it builds a stage. */
    public static Clock game = null;
    private static long fortifiedAt = -1;

    public int kind = 0;

    public PowerUps() {
        super(Assets.getPowerUpImage(), Assets.getTileSize(), Assets.getTileSize());
        this.layer = 3;
        this.id = new Integer(1);
        setVisible(false);
        // Each stage makes its own power-up, and starts with the base's walls as laid out.
        fortifiedAt = -1;
    }

    /**
     * Shows the power-up of the given kind at (x, y).
     */
    public void place(final int kind, final int x, final int y) {
        this.kind = kind;
        setFrame(kind);
        moveTo(x, y);
        setVisible(true);
    }

    public void consume() {
        setVisible(false);
    }

    /**
     * On: the base's walls turn to steel for FORTIFY_TIME. Off: back to brick.
     */
    public static void setActive(final boolean active) {
        fortifiedAt = active ? Clock.now() : -1;
        if (null == game) {
            return;
        }
        for (int i = 0; i < BASE_WALLS.length; i++) {
            game.setCell(BASE_WALLS[i][0], BASE_WALLS[i][1], active ? BaseSprite.STEEL : BaseSprite.BRICK);
        }
    }

    /**
     * Ends the fortification once its time is up.
     */
    public static void checkExpiry() {
        if (fortifiedAt >= 0 && Clock.now() - fortifiedAt > FORTIFY_TIME) {
            setActive(false);
        }
    }
}
