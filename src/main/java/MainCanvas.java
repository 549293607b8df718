/*
 * Runs the game. A thread started by start calls the Clock's tick about every 50 ms with one key
 * action, then renders the HUD, the field, the tanks and the effects into the GameCanvas buffer
 * and flushes it. Key and touch callbacks only record actions in heldKey and pressedKey, and
 * takeKey hands those to the loop. Soft keys and game over are handled at once, and a paused game
 * is resumed at once.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * The engine: runs the game loop, reads the keys and the touch controls, and paints the HUD and
 * the field.
 */
public final class MainCanvas extends GameCanvas implements Runnable {

    /** The key byte handed to Tank.update: the Canvas game actions. */
    public static final byte ACTION_UP = Canvas.UP;
    public static final byte ACTION_DOWN = Canvas.DOWN;
    public static final byte ACTION_LEFT = Canvas.LEFT;
    public static final byte ACTION_RIGHT = Canvas.RIGHT;
    public static final byte ACTION_FIRE = Canvas.FIRE;

    /** One tick of the game, in ms. */
    private static final int TICK = 50;

    /** The running stage's effects: explosions, impacts, spawns, level-ups. */
    public static LayerStack layerManager = new LayerStack();
    private static boolean locked = false;

    private final Clock clock;
    private final HudLayer hud = new HudLayer();
    /**
     * The HUD is drawn once into an off-screen image that is copied every frame; render redraws it
     * only when the canvas size changes.
     */
    private Image hudImage = null;
    /**
     * Holds {x, y, width, height} of the playing field inside the HUD, from layoutHud; render uses
     * it for the field's clip, fill and translation.
     */
    private int[] view = null;
    private volatile boolean running = false;
    /** The loop's thread; a loop that is no longer it ends. */
    private volatile Thread loop = null;
    private boolean speedBoost = false;
    /** The action held down, and one pressed since the last tick (so a quick tap counts). */
    private volatile byte heldKey = 0;
    private volatile byte pressedKey = 0;

    public MainCanvas(final Clock clock) {
        // Passing false keeps keyPressed and keyReleased being called, and the input handling here
        // relies on them.
        super(false);
        this.clock = clock;
        setFullScreenMode(true);
    }

    /**
     * True while a stage's opening banner shows and after game over.
     */
    public static boolean isLocked() {
        return locked;
    }

    public static void setLocked(final boolean locked) {
        MainCanvas.locked = locked;
    }

    /**
     * While on, player tanks move half as fast again.
     */
    public void setSpeedBoost(final boolean on) {
        this.speedBoost = on;
    }

    public boolean isSpeedBoost() {
        return this.speedBoost;
    }

    public void start() {
        // The thread is stored before it starts, so its run sees itself as loop. A second start
        // replaces loop, and the older thread leaves its while loop at its next check.
        this.loop = new Thread(this);
        this.running = true;
        this.loop.start();
    }

    public void stop() {
        this.running = false;
    }

    public void run() {
        while (this.running && this.loop == Thread.currentThread()) {
            final long start = System.currentTimeMillis();
            if (!Clock.isPaused()) {
                this.clock.tick(takeKey());
            }
            // running is checked again because stop may be called during tick; no frame is drawn
            // then.
            if (this.running) {
                render(getGraphics());
                flushGraphics();
            }
            // The sleep fills out the tick and lasts at least 10 ms: 30 ms of work sleeps 20 ms,
            // while 45 ms or 80 ms of work sleeps 10 ms.
            final long rest = TICK - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(Math.max(10, rest));
            } catch (InterruptedException e) {
                ErrorLog.log(e);
            }
        }
    }

    /**
     * The key for this tick: one pressed since the last tick, else the one held.
     */
    byte takeKey() {
        // A tap pressed and released between two ticks leaves heldKey 0 but pressedKey set, so the
        // tick still receives it once. Clearing pressedKey makes the next tick fall back to the
        // held key.
        final byte key = 0 != this.pressedKey ? this.pressedKey : this.heldKey;
        this.pressedKey = 0;
        return key;
    }

    /**
     * ACTION_* for the game actions and the digits 2, 4, 6, 8 and 5; 0 for other keys.
     */
    private byte toAction(final int keyCode) {
        // The digits are mapped before getGameAction is asked, so 2, 4, 6, 8 and 5 give these
        // actions whatever the device maps them to.
        switch (keyCode) {
            case Canvas.KEY_NUM2:
                return ACTION_UP;
            case Canvas.KEY_NUM8:
                return ACTION_DOWN;
            case Canvas.KEY_NUM4:
                return ACTION_LEFT;
            case Canvas.KEY_NUM6:
                return ACTION_RIGHT;
            case Canvas.KEY_NUM5:
                return ACTION_FIRE;
            default:
                break;
        }
        int action = 0;
        try {
            action = getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
            return 0;
        }
        if (action == UP || action == DOWN || action == LEFT || action == RIGHT || action == FIRE) {
            return (byte) action;
        }
        return 0;
    }

    protected void keyPressed(final int keyCode) {
        // Soft keys are checked first, so "Thoát" and pause work even when the game is over or
        // paused.
        if (-6 == keyCode || -21 == keyCode) {
            onLeftLabel();
            return;
        }
        if (-7 == keyCode || -22 == keyCode) {
            onRightLabel();
            return;
        }
        if (this.clock.isOver()) {
            this.clock.stopGame(false);
            return;
        }
        final byte action = toAction(keyCode);
        // While paused, only fire resumes, and no key is stored, so the resuming press does not
        // also act on the next tick.
        if (Clock.isPaused()) {
            if (ACTION_FIRE == action) {
                Clock.setPaused(false);
            }
            return;
        }
        this.heldKey = action;
        this.pressedKey = action;
    }

    protected void keyReleased(final int keyCode) {
        // Only releasing the held action clears it: hold left, press up, release left, and up
        // stays held.
        if (toAction(keyCode) == this.heldKey) {
            this.heldKey = 0;
        }
    }

    /**
     * "Thoát": leaves for the main menu.
     */
    private void onLeftLabel() {
        this.clock.stopGame(true);
    }

    /**
     * "Tạm nghỉ" (single player): pauses, and resumes when pressed again.
     */
    private void onRightLabel() {
        if (this.clock.multiplayer || this.clock.isOver()) {
            return;
        }
        Clock.setPaused(!Clock.isPaused());
        repaintNow();
    }

    private void repaintNow() {
        if (!this.running || Clock.isPaused()) {
            render(getGraphics());
            flushGraphics();
        }
    }

    protected void pointerPressed(final int x, final int y) {
        // Touches on the two labels are checked first. Any other touch after game over leaves, and
        // otherwise the touched direction counts as a press.
        if (this.hud.isInLeftLabel(x, y)) {
            onLeftLabel();
        } else if (this.hud.isInRightLabel(x, y)) {
            onRightLabel();
        } else if (this.clock.isOver()) {
            this.clock.stopGame(false);
        } else {
            final byte action = this.hud.getTouchDirection(x, y);
            this.heldKey = action;
            this.pressedKey = action;
        }
    }

    protected void pointerDragged(final int x, final int y) {
        // Dragging only changes the held direction, so sliding a finger does not count as a new
        // press.
        this.heldKey = this.hud.getTouchDirection(x, y);
    }

    protected void pointerReleased(final int x, final int y) {
        this.heldKey = 0;
    }

    /**
     * The HUD background (drawn once per size), the field, the HUD's figures and any banner.
     */
    void render(final Graphics g) {
        final int width = getWidth();
        final int height = getHeight();
        // hudImage and view are rebuilt together when the size changes, so view always matches the
        // HUD that was drawn.
        if (null == this.hudImage || this.hudImage.getWidth() != width || this.hudImage.getHeight() != height) {
            this.hudImage = Image.createImage(width, height);
            this.hud.drawHud(this.hudImage.getGraphics(), width, height, "Thoát",
                    this.clock.multiplayer ? null : "Tạm nghỉ", hasPointerEvents());
            this.view = this.hud.layoutHud(width, height);
        }
        g.setClip(0, 0, width, height);
        g.drawImage(this.hudImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        final int[] v = this.view;
        g.setClip(v[0], v[1], v[2], v[3]);
        g.setColor(0x000000);
        g.fillRect(v[0], v[1], v[2], v[3]);
        final GameLayerManager group = this.clock.getGroup();
        if (null != group) {
            group.setViewWindow(0, 0, v[2], v[3]);
            group.paint(g, v[0], v[1]);
        }
        // After this translate, tanks and effects draw in field coordinates, over the group's
        // layers; the clip keeps them inside the field.
        g.translate(v[0], v[1]);
        for (int i = 0; i < this.clock.players.length; i++) {
            final Tank tank = this.clock.players[i].tank;
            if (null != tank && tank.isVisible()) {
                tank.paintTank(g);
            }
        }
        layerManager.paintLayers(g);
        g.translate(-v[0], -v[1]);
        g.setClip(0, 0, width, height);
        final PlayerState player = this.clock.getPlayerStats();
        this.hud.drawLevel(g, this.clock.getLevel());
        this.hud.drawLives(g, player.lives, player.level);
        this.hud.drawScore(g, player.score);
        this.hud.drawAmmo(g, this.clock.getQueue(), this.clock.getEnemiesLeft());
        if (hasPointerEvents()) {
            this.hud.drawTouchControls(g);
        }
        // At most one banner shows: game over takes precedence over pause, and pause over the
        // stage banner.
        if (this.clock.isOver()) {
            drawBanner(g, v, "Trò chơi kết thúc", "Điểm: " + player.score);
        } else if (Clock.isPaused()) {
            drawBanner(g, v, "Tạm nghỉ", null);
        } else if (this.clock.isBannerShowing()) {
            drawBanner(g, v, "Cấp độ " + this.clock.getLevel(), null);
        }
    }

    private static void drawBanner(final Graphics g, final int[] v, final String line1, final String line2) {
        final Font font = ThemeBase.largeBoldFont;
        g.setFont(font);
        final int centreX = v[0] + v[2] / 2;
        // Centres the lines vertically in the field: a height of 200 and a 20-pixel font with two
        // lines start drawing at v[1] + 80.
        int y = v[1] + (v[3] - font.getHeight() * (null == line2 ? 1 : 2)) / 2;
        g.setColor(0xf8fb15);
        g.drawString(line1, centreX, y, Graphics.HCENTER | Graphics.TOP);
        if (null != line2) {
            y += font.getHeight();
            g.drawString(line2, centreX, y, Graphics.HCENTER | Graphics.TOP);
        }
    }
}
