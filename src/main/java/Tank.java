/*
 * A key-driven tank sprite. Each update(keys) expires shared timed effects, the spawn shield and
 * any freeze, then steers, moves and fires within the limits of the tank's level. checkPickups
 * applies the collected pickup's effect and credits 500 points, while onHit and freeze change the
 * tank's state through the clock. Shield and freeze changes go out as MessageFrames through the
 * sender when one is set. The speed-boost and halt timers, the immobile flag, the overlay sprites
 * and the spawn points are static and shared by every tank.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Tank
        extends BaseSprite {
    /**
     * Spawn points are in tile units times the tile size. Example: with 16 px tiles the left spawn
     * is (64,192) and the right one is (128,192).
     */
    private static int SPAWN_LEFT_X = 4 * Assets.getTileSize();
    private static int SPAWN_Y = 12 * Assets.getTileSize();
    // durations in ms of the shield, speed and halt effects
    private long[] effectDurations = new long[]{5000, 20000, 10000};
    /**
     * Replaces effectDurations[0] once the first shield expires.
     */
    private long laterShieldTime = 10000;
    private long freezeTime = 7000;
    /**
     * Indexed by level 0 to 3. Level 0 fires slower than levels 1 to 3, which share one speed.
     */
    private final float[] shotSpeeds = new float[]{0.072f, 0.107999995f, 0.107999995f, 0.107999995f};
    private long shotCooldown = 300;
    /**
     * Shots allowed at once per level: levels 0 and 1 allow one, and levels 2 and 3 allow two.
     */
    private final int[] shotLimits = new int[]{1, 1, 2, 2};
    /**
     * effectActive and effectStart are static, so every tank shares them. Slot 0 is never used:
     * slot 1 is the speed boost and slot 2 is the halt.
     */
    private static boolean[] effectActive = new boolean[]{false, false, false};
    public boolean shielded = false;
    /**
     * Set by the halt pickup. It is cleared when that effect expires or when the first constructor
     * runs.
     */
    public static boolean immobile = false;
    /**
     * One sprite for all tanks, so each shielded tank moves it to its own spot just before
     * painting.
     */
    private static Sprite shieldSprite = null;
    private static Sprite freezeSprite = null;
    private static long[] effectStart = new long[]{0, 0, 0};
    private long shieldStartTime = 0;
    private int maxShots = 1;
    private long lastShotTime = 0;
    public boolean frozen = false;
    private long freezeStartTime = 0;
    private Image levelIcon = null;
    public static int SPAWN_LEFT = 0;
    public static int SPAWN_RIGHT = 1;
    /**
     * Indexed by SPAWN_LEFT and SPAWN_RIGHT and filled in the static block.
     */
    private static int[][] spawnPositions = new int[][]{{0, 0}, {0, 0}};

    static {
        // Frames are one tile plus 2 px, so the shield overhangs the tank by 1 px on each side,
        // which paintTank offsets for. Freeze frames are square at the image height.
        Tank.shieldSprite = new Sprite(Assets.getShieldImage(),
                Assets.getTileSize() + 2,
                Assets.getTileSize() + 2);
        Image freeze = Assets.getFreezeImage();
        Tank.freezeSprite = new Sprite(freeze, freeze.getHeight(), freeze.getHeight());

        Tank.spawnPositions[Tank.SPAWN_LEFT][0] = SPAWN_LEFT_X;
        Tank.spawnPositions[Tank.SPAWN_LEFT][1] = SPAWN_Y;
        Tank.spawnPositions[Tank.SPAWN_RIGHT][0] = 8 * Assets.getTileSize();
        Tank.spawnPositions[Tank.SPAWN_RIGHT][1] = SPAWN_Y;
    }

    /**
     * A spawned tank starts shielded for effectDurations[0] ms. It clears the shared immobile flag,
     * announces state 1 and joins the group.
     */
    public Tank(Clock clock, Image image, int spawnSide, int level) {
        // spawnSide indexes spawnPositions, so only 0 or 1 is valid.
        super(image, Tank.spawnPositions[spawnSide][0], Tank.spawnPositions[spawnSide][1]);

        this.clock = clock;
        this.engine = clock.engine;
        this.setMap(clock.map);
        Tank.immobile = false;
        frozen = false;
        freezeStartTime = 0;
        this.setLevel(level);
        this.type = 2;
        this.speed = 0.036f;
        this.resetState();
        this.layer = 1;
        shielded = true;
        this.shieldStartTime = Clock.now();
        // The shield clock starts here, so update keeps the tank shielded for effectDurations[0]
        // ms from now.
        this.setSide(spawnSide);
        this.sender = clock.sender;
        this.sendState(1);
        this.group.append(this);

        // set tank icon
        if (clock.showIcons) {
            this.levelIcon = Assets.getLevelIcon(spawnSide);
        }
    }

    /**
     * This constructor sets no map, engine, sender or group and gives no spawn shield. The tank
     * faces up, and its level icon loads even when showIcons is off.
     */
    public Tank(Clock clock, int side, int positionX, int positionY, byte level) {
        super(Assets.getTankImage(), positionX, positionY);
        this.clock = clock;
        setLevel(level);
        type = 2;
        this.setDirection(UP);

        frozen = false;
        this.levelIcon = Assets.getLevelIcon(side);
    }

    public final void update(byte keys) {
        if (super.destroyed) {
            return;
        }
        super.moved = false;
        // Checks only slots 1 and 2, which end when the elapsed time exceeds their duration.
        // Example: a boost taken at t=1000 ends on the first update after t=21000.
        for (int i = 1; i < 3; ++i) {
            if (Tank.effectActive[i] && Clock.now() - Tank.effectStart[i] > effectDurations[i]) {
                Tank.effectActive[i] = false;
                switch (i) {
                    case 1: {
                        engine.setSpeedBoost(false);
                        break;
                    }
                    case 2: {
                        Tank.immobile = false;
                        break;
                    }
                }
            }
        }
        // The first spawn shield lasts 5000 ms. Every later shield lasts laterShieldTime, which
        // is 10000 ms.
        if (shielded && Clock.now() - this.shieldStartTime > effectDurations[0]) {
            shielded = false;
            effectDurations[0] = laterShieldTime;
            // Sends state 5 carrying the shield flag, which is now 0.
            sendState(5);
        }
        // While frozen, the tank neither steers, moves nor fires. Only the freeze timeout is
        // checked.
        if (frozen) {
            if (Clock.now() - freezeStartTime > freezeTime) {
                frozen = false;
                sendState(7);
            }
            return;
        }
        int direction = 0;
        // Only an exact key code picks a direction. Fire or any other code leaves direction 0, so
        // steer is skipped but updateMotion still runs.
        if (keys == MainCanvas.ACTION_UP) {
            direction = UP;
        }
        if (keys == MainCanvas.ACTION_DOWN) {
            direction = DOWN;
        }
        if (keys == MainCanvas.ACTION_LEFT) {
            direction = LEFT;
        }
        if (keys == MainCanvas.ACTION_RIGHT) {
            direction = RIGHT;
        }
        if (direction > 0) {
            steer(direction);
        }
        updateMotion();
        if (keys != MainCanvas.ACTION_FIRE) {
            return;
        }
        final byte shotCount = super.shotCount;
        // Shots are limited by maxShots. lastShotTime is set only when the first shot goes out, so a
        // second shot needs 300 ms after it.
        if (shotCount < maxShots) {
            // The cooldown counts from the time the first shot of a volley left.
            if (Clock.now() - this.lastShotTime < this.shotCooldown) {
                return;
            }
            Shot shot = new Shot(this);
            super.shotCount = (byte) (shotCount + 1);
            // Only level 3 shots are piercing.
            if (super.level == 3) {
                shot.piercing = true;
            }
            // Each shot's speed comes from the tank's current level, so a level change affects
            // only later shots.
            shot.speed = shotSpeeds[super.level];
            if (super.shotCount == 1) {
                this.lastShotTime = Clock.now();
            }
        }
    }

    public final void onHit() {
        // Hits are ignored while MainCanvas is locked, and also when the tank is already destroyed
        // or shielded.
        if (MainCanvas.isLocked()) {
            return;
        }
        if (!this.destroyed && !this.shielded) {
            super.onHit();
            final int playerId = this.id;
            this.clock.loseLife(playerId);
            // The clock's level for this player drops to 0, but this instance's maxShots stays as
            // it was until setLevel is called.
            this.clock.setTankLevel(playerId, 0);
            this.clock.checkGameOver();
        }
    }

    public final void checkPickups() {
        if (this.pickup.isVisible() && this.collidesWith(this.pickup, false)) {
            this.clock.pickupEffects.play();
            final int playerId = this.id;
            switch (this.pickup.kind) {
                case 0: {
                    // A shield pickup restarts the shield timer, which lasts effectDurations[0],
                    // 10000 ms once the spawn shield has ended.
                    this.shielded = true;
                    this.shieldStartTime = Clock.now();
                    this.sendState(5);
                    break;
                }
                case 1: {
                    // Boost and halt use static slots, so a repeat pickup by any tank restarts the
                    // shared timer.
                    Tank.effectActive[1] = true;
                    Tank.effectStart[1] = Clock.now();
                    engine.setSpeedBoost(true);
                    break;
                }
                case 2: {
                    Tank.effectActive[2] = true;
                    Tank.effectStart[2] = Clock.now();
                    Tank.immobile = true;
                    break;
                }
                case 3: {
                    PowerUps.setActive(true);
                    break;
                }
                case 4: {
                    this.clock.addLife(playerId);
                    this.sendState(6);
                    break;
                }
                case 5: {
                    // Levels are capped at 3 because shotSpeeds and shotLimits have four entries.
                    if (super.level < 3) {
                        // Example: a level 2 tank goes to level 3, which makes maxShots 2 and
                        // gives its later shots piercing.
                        final int level = this.level + 1;
                        this.setLevel(level);
                        this.clock.setTankLevel(playerId, level);
                        this.playEffect(1);
                        this.sendState(6);
                        break;
                    }
                    break;
                }
            }
            // Every pickup kind earns kind 4 with 500 points, including a level pickup at level 3,
            // and the pickup is consumed afterwards.
            this.reportKill(4, 500);
            this.pickup.consume();
        }
    }

    public final void setLevel(int level) {
        super.setLevel(level);
        // maxShots follows the level. Levels outside 0 to 3 fall outside shotLimits.
        maxShots = shotLimits[level];
    }

    public final void animate() {
        super.animate();
        if (shielded) {
            // The shared overlay sprites advance once for each tank that animates with the effect,
            // so two shielded tanks advance the shield frames twice per tick.
            shieldSprite.nextFrame();
        }
        if (frozen) {
            freezeSprite.nextFrame();
        }
    }

    public final void paintTank(final Graphics graphics) {
        // Overlays are skipped while state is 3.
        if (shielded && state != 3) {
            int x = this.x - 1, y = this.y - 1;
            Tank.shieldSprite.setPosition(x, y);
            Tank.shieldSprite.paint(graphics);
        }
        if (frozen && state != 3) {
            Tank.freezeSprite.setPosition(this.x, this.y);
            Tank.freezeSprite.paint(graphics);
        }
        if (this.clock.showIcons && this.levelIcon != null) {
            int x = this.x + this.offsetX;
            // The icon is anchored at its bottom-right corner, 2 px below the point at offsetX and
            // offsetY from the tank's position.
            int y = this.y + this.offsetY + 2;
            graphics.drawImage(this.levelIcon, x, y, Graphics.BOTTOM | Graphics.RIGHT);
        }
    }

    public final void sendState(final int n) {
        // Nothing is sent without a sender. States 5 and 7 build their own payload and every other
        // state goes to the base class.
        if (this.sender != null) {
            final int playerId = this.id;
            byte[] array;
            switch (n) {
                default: {
                    super.sendState(n);
                    break;
                }
                case 5: {
                    array = new byte[3];
                    // The payload is player id low byte, next byte, then a flag. Example: id 258
                    // gives 2, 1 and the flag.
                    array[0] = (byte) (playerId & 0xFF);
                    array[1] = (byte) (playerId >> 8 & 0xFF);
                    array[2] = (byte) (this.shielded ? 1 : 0);
                    this.sender.send(new MessageFrame((byte) (Clock.TANK | 5), array));
                    break;
                }
                case 7: {
                    array = new byte[3];
                    array[0] = (byte) (playerId & 0xFF);
                    array[1] = (byte) (playerId >> 8 & 0xFF);
                    array[2] = (byte) (this.frozen ? 1 : 0);
                    this.sender.send(new MessageFrame((byte) (Clock.TANK | 7), array));
                    break;
                }
            }
        }
    }

    public final void handleEvent(final Event event) {
        // Only a changed event is credited, using the event's level as the kind and its value as
        // the points.
        if (event.hasChanged()) {
            this.reportKill(((BaseSprite) event).level, event.getValue());
        }
    }

    private void reportKill(int kind, int points) {
        this.clock.addKill(this.id.intValue(), kind, points);
    }

    /**
     * A freeze cannot start while shielded or already frozen. It lasts freezeTime, 7000 ms.
     */
    public final void freeze() {
        if (!frozen && !shielded) {
            frozen = true;
            // The freeze clock starts here, and update lifts the freeze once more than freezeTime
            // has passed.
            freezeStartTime = Clock.now();
            sendState(7);
        }
    }
}
