import java.util.Random;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Layer;

/**
 * A tank on the field: an enemy, or through Tank a player's. It moves a step at its speed each
 * tick, is stopped by walls, water, the field's edge and other tanks, and explodes when its
 * armour is gone.
 */
public class BaseSprite extends Actor implements Event, SpriteListener {

    /** Map cells: 1 brick, 2 steel, 3 water, 4 trees, 5 ice, 6 the base, 7 the destroyed base. */
    public static final int BRICK = 1;
    public static final int STEEL = 2;
    public static final int WATER = 3;
    public static final int TREES = 4;
    public static final int ICE = 5;
    public static final int BASE = 6;
    public static final int BASE_DESTROYED = 7;

    /** The running stage's layers and power-up, set by Clock when it builds a stage. */
    public static GameLayerManager group = null;
    public static PowerUps pickup = null;

    private static final Random random = new Random();
    /** Enemy speeds and shot speeds by kind: basic, fast, power, armoured. */
    private static final float[] ENEMY_SPEEDS = {0.03f, 0.06f, 0.036f, 0.036f};
    private static final float[] ENEMY_SHOT_SPEEDS = {0.072f, 0.072f, 0.108f, 0.072f};

    public Clock clock = null;
    public MainCanvas engine = null;
    public MapLayer map = null;
    public GameLink sender = null;
    /** 1 enemy, 2 player. */
    public int type = 1;
    /** Enemy kind 0..3, or the player's tank level 0..3. */
    public int level = 0;
    public byte shotCount = 0;
    public boolean destroyed = false;
    public boolean moved = false;
    public boolean respawnable = false;
    /** Frame size: where the level icon hangs. */
    public int offsetX;
    public int offsetY;
    /** Set by Clock on the enemies that drop the power-up. */
    public boolean carrier = false;
    private int armour = 1;
    private boolean changed = false;
    private long lastMove;
    private float remainder = 0;
    /** Set by steer: the next updateMotion moves. */
    private boolean steering = false;

    public BaseSprite(final Image image, final int x, final int y) {
        super(image, Assets.getTileSize(), Assets.getTileSize());
        this.offsetX = Assets.getTileSize();
        this.offsetY = Assets.getTileSize();
        moveTo(x, y);
        this.lastMove = Clock.now();
    }

    /**
     * An enemy of the given kind, facing down at (x, y); it joins the field when its spawn
     * animation ends.
     */
    public static BaseSprite createEnemy(final Clock clock, final int kind, final int id, final int x, final int y) {
        final BaseSprite enemy = new BaseSprite(Assets.getEnemyImage(), x, y);
        enemy.clock = clock;
        enemy.engine = clock.engine;
        enemy.sender = clock.sender;
        enemy.setMap(clock.map);
        enemy.setLevel(kind);
        enemy.type = 1;
        enemy.speed = ENEMY_SPEEDS[kind];
        enemy.layer = 1;
        enemy.resetState();
        enemy.setSide(id);
        return enemy;
    }

    public final void setMap(final MapLayer map) {
        this.map = map;
    }

    /**
     * Takes the id and faces the side's way in: players up, enemies down.
     */
    public final void setSide(final int side) {
        this.id = new Integer(side);
        setDirection(this.type == 2 ? UP : DOWN);
    }

    public void setLevel(final int level) {
        this.level = level;
        setFrameSequence(new int[] {level * 2, level * 2 + 1});
    }

    public final void resetState() {
        this.destroyed = false;
        this.changed = false;
        this.moved = false;
        this.shotCount = 0;
        this.state = 0;
        this.remainder = 0;
        this.armour = (1 == this.type && 3 == this.level) ? 4 : 1;
        this.respawnable = 2 == this.type;
        this.lastMove = Clock.now();
        setVisible(true);
    }

    /**
     * Turns to the key bit's direction, and the next updateMotion moves that way. A quarter turn
     * first lines the tank up on the half-tile grid, so it fits the gaps between walls.
     */
    public final void steer(final int bit) {
        final byte newDirection = (byte) bit;
        this.steering = true;
        if (newDirection == this.direction) {
            return;
        }
        final boolean wasVertical = UP == this.direction || DOWN == this.direction;
        final boolean isVertical = UP == newDirection || DOWN == newDirection;
        if (wasVertical != isVertical) {
            final int half = Assets.getTileSize() / 2;
            if (isVertical) {
                moveTo((this.x + half / 2) / half * half, this.y);
            } else {
                moveTo(this.x, (this.y + half / 2) / half * half);
            }
            this.remainder = 0;
        }
        setDirection(newDirection);
    }

    /**
     * After a steer, one step at speed times the time since the last call, pixel by pixel until
     * something is in the way. moved tells whether it got anywhere.
     */
    public final void updateMotion() {
        final long now = Clock.now();
        final long elapsed = Math.min(now - this.lastMove, 200);
        this.lastMove = now;
        this.moved = false;
        if (!this.steering) {
            this.remainder = 0;
            return;
        }
        this.steering = false;
        float factor = 1;
        if (2 == this.type && null != this.engine && this.engine.isSpeedBoost()) {
            factor = 1.5f;
        }
        final float distance = this.speed * factor * elapsed + this.remainder;
        int steps = (int) distance;
        this.remainder = distance - steps;
        int dx = 0;
        int dy = 0;
        switch (this.direction) {
            case UP:
                dy = -1;
                break;
            case DOWN:
                dy = 1;
                break;
            case LEFT:
                dx = -1;
                break;
            default:
                dx = 1;
                break;
        }
        while (steps-- > 0) {
            if (isBlocked(this.x + dx, this.y + dy)) {
                this.remainder = 0;
                break;
            }
            moveTo(this.x + dx, this.y + dy);
            this.moved = true;
        }
    }

    /**
     * Whether a tank at (nx, ny) would leave the field, stand on brick, steel, water or the base,
     * or run into another tank it does not already touch.
     */
    public final boolean isBlocked(final int nx, final int ny) {
        final int size = Assets.getTileSize();
        final int fieldWidth = Viewport.getWidth();
        final int fieldHeight = Viewport.getHeight();
        if (nx < 0 || ny < 0 || nx + size > fieldWidth || ny + size > fieldHeight) {
            return true;
        }
        if (null != this.map) {
            for (int row = ny / size; row <= (ny + size - 1) / size; row++) {
                for (int col = nx / size; col <= (nx + size - 1) / size; col++) {
                    final int cell = this.map.getCell(col, row);
                    if (BRICK == cell || STEEL == cell || WATER == cell || BASE == cell || BASE_DESTROYED == cell) {
                        return true;
                    }
                }
            }
        }
        if (null != group) {
            for (int i = 0; i < group.getSize(); i++) {
                final Layer layer = group.getLayerAt(i);
                if (layer == this || !(layer instanceof BaseSprite)) {
                    continue;
                }
                final BaseSprite other = (BaseSprite) layer;
                if (other.destroyed || !other.isVisible()) {
                    continue;
                }
                if (overlaps(nx, ny, size, size, other.x, other.y, size, size)
                        && !overlaps(this.x, this.y, size, size, other.x, other.y, size, size)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The enemy's own choice: now and then, and more often when blocked, it turns; now and then
     * it fires. It stands still while the halt power-up holds.
     */
    public void update(final byte keys) {
        if (this.destroyed || Tank.immobile) {
            this.lastMove = Clock.now();
            return;
        }
        final int chance = this.moved ? 40 : 4;
        if (0 == random.nextInt(chance)) {
            // Down is picked twice as often as the others, so enemies drift towards the base.
            final byte[] choices = {UP, DOWN, DOWN, LEFT, RIGHT};
            steer(choices[random.nextInt(choices.length)]);
        } else {
            steer(this.direction);
        }
        updateMotion();
        if (this.shotCount < 1 && 0 == random.nextInt(20)) {
            final Shot shot = new Shot(this);
            shot.speed = ENEMY_SHOT_SPEEDS[this.level];
            this.shotCount++;
        }
    }

    /**
     * Tread frames turn while the tank moves.
     */
    public void animate() {
        if (this.moved) {
            nextFrame();
        }
    }

    /**
     * One hit: armour goes down; when it is gone the tank explodes, and an enemy that carries the
     * power-up drops it.
     */
    public void onHit() {
        if (this.destroyed) {
            return;
        }
        this.changed = false;
        this.armour--;
        if (this.armour > 0) {
            return;
        }
        this.destroyed = true;
        this.changed = true;
        this.state = 3;
        new AnimatedSprite(this, 0, this.x + getFrameWidth() / 2, this.y + getFrameHeight() / 2);
        new SoundEffect(false).play();
        if (1 == this.type && null != this.clock) {
            if (this.carrier) {
                this.carrier = false;
                this.clock.dropPickup();
            }
            this.clock.enemyDestroyed(this);
        }
    }

    /**
     * Tells the other phone about this tank: 1 it spawned (id, level, x, y), 6 its level changed
     * (id, level).
     */
    public void sendState(final int state) {
        if (null == this.sender) {
            return;
        }
        final int value = this.id.intValue();
        if (1 == state) {
            this.sender.send(new MessageFrame((byte) (Clock.TANK | state), new byte[] {(byte) (value & 0xFF),
                (byte) (value >> 8 & 0xFF), (byte) this.level, (byte) (this.x & 0xFF), (byte) (this.x >> 8),
                (byte) (this.y & 0xFF), (byte) (this.y >> 8)}));
        } else if (6 == state) {
            this.sender.send(new MessageFrame((byte) (Clock.TANK | state), new byte[] {(byte) (value & 0xFF),
                (byte) (value >> 8 & 0xFF), (byte) this.level}));
        }
    }

    public final void playEffect(final int animation) {
        new AnimatedSprite(animation, this.x, this.y);
    }

    /**
     * True when the last hit destroyed this tank.
     */
    public final boolean hasChanged() {
        return this.changed;
    }

    /**
     * Points for destroying it: 100 times its kind plus one.
     */
    public final int getValue() {
        return 100 * (this.level + 1);
    }

    /**
     * The spawn animation has ended: the enemy joins the field.
     */
    public void onAnimationEnd() {
        this.lastMove = Clock.now();
        group.append(this);
        if (null != this.clock) {
            this.clock.enemyArrived(this);
        }
    }
}
