import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Tank
        extends BaseSprite {
    private static int SPAWN_LEFT_X = 4 * Assets.getTileSize();
    private static int SPAWN_Y = 12 * Assets.getTileSize();
    // durations in ms of the shield, speed and halt effects
    private long[] spawnShield = new long[]{5000, 20000, 10000};
    private long shieldReset = 10000;
    private long boostTime = 7000;
    /**
     * Shot speed is indexed by tank level 0 to 3.
     */
    private final float[] speeds = new float[]{0.072f, 0.107999995f, 0.107999995f, 0.107999995f};
    private long shotCooldown = 300;
    /**
     * This is the number of shots allowed in flight per level. setLevel indexes it, so levels must
     * stay within 0 to 3.
     */
    private final int[] reloads = new int[]{1, 1, 2, 2};
    /**
     * shield and stamp are static, so every tank shares them. Slot 0 is never used: slot 1 is the
     * speed boost and slot 2 is the halt.
     */
    private static boolean[] shield = new boolean[]{false, false, false};
    public boolean shielded = false;
    public static boolean immobile = false;
    private static Sprite shieldSprite = null;
    private static Sprite boostSprite = null;
    private static long[] stamp = new long[]{0, 0, 0};
    private long shieldStartTime = 0;
    private int maxShots = 1;
    private long shootStamp = 0;
    public boolean boosted = false;
    private long boostStartTime = 0;
    private Image levelIcon = null;
    public static int SPAWN_LEFT = 0;
    public static int SPAWN_RIGHT = 1;
    private static int[][] spawn_positions = new int[][]{{0, 0}, {0, 0}};

    static {
        // Frames are one tile plus 2 px, so the shield overhangs the tank by 1 px on each side,
        // which paintTank offsets for. Boost frames are square at the image height.
        Tank.shieldSprite = new Sprite(Assets.getShieldImage(),
                Assets.getTileSize() + 2,
                Assets.getTileSize() + 2);
        Image boost = Assets.getBoostImage();
        Tank.boostSprite = new Sprite(boost, boost.getHeight(), boost.getHeight());

        Tank.spawn_positions[Tank.SPAWN_LEFT][0] = SPAWN_LEFT_X;
        Tank.spawn_positions[Tank.SPAWN_LEFT][1] = SPAWN_Y;
        // The spawn points are tiles (4,12) and (8,12). With 16 px tiles that is (64,192) and
        // (128,192).
        Tank.spawn_positions[Tank.SPAWN_RIGHT][0] = 8 * Assets.getTileSize();
        Tank.spawn_positions[Tank.SPAWN_RIGHT][1] = SPAWN_Y;
    }

    /**
     * A spawned tank starts shielded for spawnShield[0] ms. It clears the shared immobile flag,
     * announces state 1 and joins the group.
     */
    public Tank(Clock clock, Image image, int spawnSide, int level) {
        super(image, Tank.spawn_positions[spawnSide][0], Tank.spawn_positions[spawnSide][1]);

        this.clock = clock;
        this.engine = clock.engine;
        this.setMap(clock.map);
        Tank.immobile = false;
        boosted = false;
        boostStartTime = 0;
        this.setLevel(level);
        this.type = 2;
        this.speed = 0.036f;
        this.resetState();
        this.layer = 1;
        shielded = true;
        this.shieldStartTime = Clock.now();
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
     * This constructor does not set engine, sender or map.
     */
    public Tank(Clock clock, int side, int positionX, int positionY, byte level) {
        super(Assets.getTankImage(), positionX, positionY);
        this.clock = clock;
        setLevel(level);
        type = 2;
        this.setDirection((byte) 2);

        boosted = false;
        this.levelIcon = Assets.getLevelIcon(side);
    }

    public final void update(byte keys) {
        if (super.destroyed) {
            return;
        }
        super.moved = false;
        // Shared timed effects are expired here. Any tank's update can end them.
        for (int i = 1; i < 3; ++i) {
            if (Tank.shield[i] && Clock.now() - Tank.stamp[i] > spawnShield[i]) {
                Tank.shield[i] = false;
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
        // The first spawn shield lasts 5000 ms. Every later shield lasts shieldReset, which is
        // 10000 ms.
        if (shielded && Clock.now() - this.shieldStartTime > spawnShield[0]) {
            shielded = false;
            spawnShield[0] = shieldReset;
            sendState(5);
        }
        // While boosted, the tank neither steers, moves nor fires. Only the boost timeout is
        // checked.
        if (boosted) {
            if (Clock.now() - boostStartTime > boostTime) {
                boosted = false;
                sendState(7);
            }
            return;
        }
        // keys is compared whole, so a combined key value neither steers nor fires.
        int n = 0;
        if (keys == MainCanvas.ACTION_UP) {
            n = 0x2;
        }
        if (keys == MainCanvas.ACTION_DOWN) {
            n = 0x40;
        }
        if (keys == MainCanvas.ACTION_LEFT) {
            n = 0x4;
        }
        if (keys == MainCanvas.ACTION_RIGHT) {
            n = 0x20;
        }
        if (n > 0) {
            steer(n);
        }
        updateMotion();
        if (keys != MainCanvas.ACTION_FIRE) {
            return;
        }
        final byte shotCount = super.shotCount;
        // Shots are limited by maxShots. shootStamp is set only when the first shot goes out, so a
        // second shot needs 300 ms after it.
        if (shotCount < maxShots) {
            if (Clock.now() - this.shootStamp < this.shotCooldown) {
                return;
            }
            Shot shot = new Shot(this);
            super.shotCount = (byte) (shotCount + 1);
            if (super.level == 3) {
                shot.piercing = true;
            }
            ((Actor) shot).speed = speeds[super.level];
            if (super.shotCount == 1) {
                this.shootStamp = Clock.now();
            }
        }
    }

    public final void onHit() {
        // Hits are ignored while keys are locked, once destroyed, or while shielded.
        if (MainCanvas.isLocked()) {
            return;
        }
        if (!this.destroyed && !this.shielded) {
            super.onHit();
            final int intValue = ((Actor) this).id;
            this.clock.loseLife(intValue);
            this.clock.setTankLevel(intValue, 0);
            this.clock.checkGameOver();
        }
    }

    public final void checkPickups() {
        if (this.pickup.isVisible() && this.collidesWith(this.pickup, false)) {
            this.clock.pickupEffects.play();
            final int intValue = ((Actor) this).id;
            // After any kind, including unknown ones, the change is reported and the pickup
            // consumed.
            switch (this.pickup.kind) {
                case 0: {
                    this.shielded = true;
                    this.shieldStartTime = Clock.now();
                    this.sendState(5);
                    break;
                }
                case 1: {
                    Tank.shield[1] = true;
                    Tank.stamp[1] = Clock.now();
                    engine.setSpeedBoost(true);
                    break;
                }
                case 2: {
                    Tank.shield[2] = true;
                    Tank.stamp[2] = Clock.now();
                    Tank.immobile = true;
                    break;
                }
                case 3: {
                    PowerUps.setActive(true);
                    break;
                }
                case 4: {
                    this.clock.addLife(intValue);
                    this.sendState(6);
                    break;
                }
                case 5: {
                    // Levels are capped at 3 because speeds and reloads have four entries.
                    if (super.level < 3) {
                        final int n = this.level + 1;
                        this.setLevel(n);
                        this.clock.setTankLevel(intValue, n);
                        this.playEffect(1);
                        this.sendState(6);
                        break;
                    }
                    break;
                }
            }
            this.reportChange(4, 500);
            this.pickup.consume();
        }
    }

    public final void setLevel(int level) {
        super.setLevel(level);
        maxShots = reloads[level];
    }

    public final void animate() {
        super.animate();
        if (shielded) {
            shieldSprite.nextFrame();
        }
        if (boosted) {
            boostSprite.nextFrame();
        }
    }

    public final void paintTank(final Graphics graphics) {
        // Neither overlay is drawn in state 3. The level icon is anchored bottom-right, 2 px below
        // the offset point.
        if (shielded && state != 3) {
            int x = this.x - 1, y = this.y - 1;
            Tank.shieldSprite.setPosition(x, y);
            Tank.shieldSprite.paint(graphics);
        }
        if (boosted && state != 3) {
            Tank.boostSprite.setPosition(this.x, this.y);
            Tank.boostSprite.paint(graphics);
        }
        if (this.clock.showIcons && this.levelIcon != null) {
            int x = this.x + this.offsetX;
            int y = this.y + this.offsetY + 2;
            graphics.drawImage(this.levelIcon, x, y, Graphics.BOTTOM | Graphics.RIGHT);
        }
    }

    /**
     * Frame bytes are the id low byte, the id high byte, then a flag. Id 300 gives 0x2C, 0x01.
     * Nothing is sent when sender is null.
     */
    public final void sendState(final int n) {
        if (this.sender != null) {
            final int intValue = ((Actor) this).id;
            byte[] array;
            switch (n) {
                default: {
                    super.sendState(n);
                    break;
                }
                case 5: {
                    array = new byte[3];
                    array[0] = (byte) (intValue & 0xFF);
                    array[1] = (byte) (intValue >> 8 & 0xFF);
                    array[2] = (byte) (this.shielded ? 1 : 0);
                    this.sender.send(new MessageFrame((byte) 53, array));
                    break;
                }
                case 7: {
                    array = new byte[3];
                    array[0] = (byte) (intValue & 0xFF);
                    array[1] = (byte) (intValue >> 8 & 0xFF);
                    array[2] = (byte) (this.boosted ? 1 : 0);
                    this.sender.send(new MessageFrame((byte) 55, array));
                    break;
                }
            }
        }
    }

    public final void handleEvent(final Event event) {
        if (event.hasChanged()) {
            this.reportChange(((BaseSprite) event).level, event.getValue());
        }
    }

    private void reportChange(int kill, int value) {
        this.clock.addKill(((Actor) this).id.intValue(), kill, value);
    }

    /**
     * A boost cannot start while shielded or already boosted. It lasts boostTime, 7000 ms.
     */
    public final void startBoost() {
        if (!boosted && !shielded) {
            boosted = true;
            boostStartTime = Clock.now();
            sendState(7);
        }
    }
}
