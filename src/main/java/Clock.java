import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Random;

import javax.microedition.lcdui.game.Layer;

/**
 * One play of the game: the stages, the players, the enemies and the game time. Clock.now() is
 * the game time in ms, which stands still while the game is paused.
 */
public final class Clock {

    /** Stages are /levels/1.txt to /levels/20.txt. */
    public static final int STAGE_COUNT = 20;
    /** At most this many enemies are on the field, spawning ones included. */
    private static final int MAX_ENEMIES = 4;
    private static final long SPAWN_INTERVAL = 2500;
    private static final long BANNER_TIME = 2000;
    private static final long CLEAR_DELAY = 3000;
    /** Enemy spawn tiles: (0,0), (6,0), (12,0). */
    private static final int[] SPAWN_COLUMNS = {0, 6, 12};
    /** The 4th, 11th and 18th enemy of a stage carry the power-up. */
    private static final int[] CARRIERS = {3, 10, 17};

    private static long pausedAt = -1;
    private static long offset = 0;

    public final boolean multiplayer;
    public final boolean showIcons;
    public MainCanvas engine = null;
    /** The walls of the running stage. */
    public MapLayer map = null;
    /** The link to the other phone; null in single player. */
    public GameLink sender = null;
    public final ScreenListener soundManager;
    public final SoundEffect pickupEffects = new SoundEffect(true);
    public PlayerState[] players = new PlayerState[0];
    /** Index of this phone's player. */
    public int localPlayer = 0;

    private byte stage = 1;
    private UpgradeScreen upgradeScreen = null;
    private GameLayerManager group = null;
    private byte[] queue = new byte[0];
    private int nextEnemy = 0;
    private int destroyedEnemies = 0;
    private int spawning = 0;
    private int nextId = 2;
    private long lastSpawn = 0;
    private long bannerUntil = 0;
    private long clearAt = -1;
    private int stageStartScore = 0;
    private boolean baseGone = false;
    private boolean over = false;
    private final Random random = new Random();

    public Clock(final boolean multiplayer) {
        this.multiplayer = multiplayer;
        this.showIcons = multiplayer;
        this.soundManager = GameMidlet.getListener();
    }

    /**
     * Game time in ms; it stands still while paused.
     */
    public static long now() {
        return (pausedAt >= 0 ? pausedAt : System.currentTimeMillis()) - offset;
    }

    public static void setPaused(final boolean paused) {
        if (paused && pausedAt < 0) {
            pausedAt = System.currentTimeMillis();
        } else if (!paused && pausedAt >= 0) {
            offset += System.currentTimeMillis() - pausedAt;
            pausedAt = -1;
        }
    }

    public static boolean isPaused() {
        return pausedAt >= 0;
    }

    // ------------------------------------------------------------------ single player

    /**
     * Single player: the saved progress, then the upgrade screen.
     */
    public void begin() {
        this.players = new PlayerState[] {new PlayerState(0, this)};
        this.players[0].loadState();
        this.stage = (byte) Math.max(1, Math.min(STAGE_COUNT, GameProgress.getStage()));
        this.upgradeScreen = new UpgradeScreen(this);
        this.upgradeScreen.onEnter();
    }

    public byte getLevel() {
        return this.stage;
    }

    public void setLevel(final byte stage) {
        this.stage = stage;
    }

    public boolean isLevelEditable() {
        return !this.multiplayer;
    }

    public void saveLevel() {
        GameProgress.setStage(this.stage);
        GameProgress.save();
    }

    /**
     * Shows the current stage again on the upgrade screen.
     */
    public void onLevelLocked() {
        this.upgradeScreen.setLevel(this.stage);
    }

    public PlayerState getPlayerStats() {
        return this.players[this.localPlayer];
    }

    public void saveStats() {
        this.players[0].saveState();
    }

    public String getPlayerName() {
        return GameSettings.getPlayerName();
    }

    /**
     * Plays the chosen stage.
     */
    public void beginLevel() {
        if (null != this.upgradeScreen) {
            this.upgradeScreen.onExit();
        }
        buildStage(this.stage, loadStage(this.stage));
        GameMidlet.getDisplay().setCurrent(this.engine);
        this.engine.start();
        this.soundManager.onKey(this.stage);
    }

    /**
     * Stops playing: engine and music stop, the progress is saved when save is set, and the main
     * menu shows.
     */
    public void startGame(final boolean save) {
        if (null != this.engine) {
            this.engine.stop();
        }
        setPaused(false);
        this.soundManager.onResume();
        if (save && !this.over && !this.multiplayer) {
            saveStats();
            saveLevel();
        }
        MainMenu.getInstance().show();
    }

    // ------------------------------------------------------------------ two players

    /**
     * Two players: the choice to host or to search; once linked, the match.
     */
    public void start() {
        final MenuScreen menu = new MenuScreen("Chế độ nhiều người chơi", MainMenu.getInstance());
        final Clock game = this;
        menu.addOption(new MenuItem() {
            public String getLabel() {
                return "Tạo trò chơi";
            }

            public void run() {
                new MultiplayerMenu(true, game).show();
            }
        });
        menu.addOption(new MenuItem() {
            public String getLabel() {
                return "Tìm trò chơi";
            }

            public void run() {
                new MultiplayerMenu(false, game).show();
            }
        });
        menu.show();
    }

    public void prepare() {
    }

    public void stopSearch() {
    }

    public void joinServer(final String name) {
    }

    // ------------------------------------------------------------------ the stage

    /**
     * The text of /levels/n.txt: 13 rows of 13 cells, then the 20 enemy kinds.
     */
    public static String loadStage(final int n) {
        final InputStream in = Clock.class.getResourceAsStream("/levels/" + n + ".txt");
        if (null == in) {
            throw new IllegalStateException("no stage " + n);
        }
        final StringBuffer text = new StringBuffer();
        try {
            final InputStreamReader reader = new InputStreamReader(in, "UTF-8");
            int ch;
            while ((ch = reader.read()) != -1) {
                text.append((char) ch);
            }
            reader.close();
        } catch (IOException e) {
            ErrorLog.log(e);
        }
        return text.toString();
    }

    /**
     * Lays out a stage from its text: walls, trees and ice, the base, the enemy queue, the
     * players' tanks, and a fresh engine with the stage's opening banner.
     */
    public void buildStage(final int number, final String text) {
        final int size = Assets.getTileSize();
        final int cells = Viewport.getWidth() / size;
        this.stage = (byte) number;
        this.map = new MapLayer(cells, cells, Assets.getTilesImage(), size, size);
        final MapLayer trees = new MapLayer(cells, cells, Assets.getTilesImage(), size, size);
        final MapLayer ground = new MapLayer(cells, cells, Assets.getTilesImage(), size, size);
        int row = 0;
        int start = 0;
        String enemies = "";
        while (start < text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            final String line = text.substring(start, end).trim();
            start = end + 1;
            if (line.length() == 0) {
                continue;
            }
            if (row < cells) {
                for (int col = 0; col < cells && col < line.length(); col++) {
                    final char c = line.charAt(col);
                    if ('T' == c) {
                        trees.setCell(col, row, BaseSprite.TREES);
                    } else if ('I' == c) {
                        ground.setCell(col, row, BaseSprite.ICE);
                    } else if ('E' == c) {
                        this.map.setCell(col, row, BaseSprite.BASE);
                    } else {
                        this.map.setCell(col, row, "BSW".indexOf(c) + 1);
                    }
                }
                row++;
            } else {
                enemies = line;
            }
        }
        this.queue = new byte[enemies.length()];
        for (int i = 0; i < this.queue.length; i++) {
            this.queue[i] = (byte) Math.max(1, Math.min(4, enemies.charAt(i) - '0'));
        }
        this.group = new GameLayerManager();
        this.group.insert(trees, 0);
        BaseSprite.pickup = new PowerUps();
        this.group.insert(BaseSprite.pickup, 1);
        this.group.insert(this.map, 2);
        this.group.insert(ground, 3);
        BaseSprite.group = this.group;
        MainCanvas.layerManager = new LayerStack();
        PowerUps.game = this;
        Tank.immobile = false;
        this.nextEnemy = 0;
        this.destroyedEnemies = 0;
        this.spawning = 0;
        this.clearAt = -1;
        this.baseGone = false;
        this.over = false;
        this.engine = new MainCanvas(this);
        for (int i = 0; i < this.players.length; i++) {
            this.players[i].stopped = false;
            this.players[i].spawnView();
        }
        this.stageStartScore = this.players.length > 0 ? this.players[0].score : 0;
        this.bannerUntil = now() + BANNER_TIME;
        this.lastSpawn = now() - SPAWN_INTERVAL;
        MainCanvas.setLocked(true);
    }

    public GameLayerManager getGroup() {
        return this.group;
    }

    public byte[] getQueue() {
        return this.queue;
    }

    /**
     * Enemies still waiting to come in.
     */
    public int getEnemiesLeft() {
        return this.queue.length - this.nextEnemy;
    }

    public boolean isOver() {
        return this.over;
    }

    public boolean isBannerShowing() {
        return now() < this.bannerUntil;
    }

    public int newId() {
        return this.nextId++;
    }

    /**
     * One step of the game with the local player's key (an ACTION_* byte, or 0).
     */
    public void tick(final byte key) {
        if (this.over) {
            return;
        }
        if (isBannerShowing()) {
            return;
        }
        MainCanvas.setLocked(false);
        for (int i = 0; i < this.players.length; i++) {
            this.players[i].forwardEvent(i == this.localPlayer ? key : 0);
            this.players[i].updateView();
        }
        final Layer[] layers = new Layer[this.group.getSize()];
        for (int i = 0; i < layers.length; i++) {
            layers[i] = this.group.getLayerAt(i);
        }
        for (int i = 0; i < layers.length; i++) {
            if (layers[i] instanceof Shot) {
                ((Shot) layers[i]).update();
            } else if (layers[i] instanceof BaseSprite) {
                final BaseSprite tank = (BaseSprite) layers[i];
                if (1 == tank.type) {
                    tank.update((byte) 0);
                }
                tank.animate();
            }
        }
        for (int i = 0; i < this.players.length; i++) {
            final Tank view = this.players[i].view;
            if (null != view && !view.destroyed && view.isVisible()) {
                view.checkPickups();
            }
        }
        spawnEnemy();
        PowerUps.checkExpiry();
        MainCanvas.layerManager.updateLayers();
        this.group.removeHiddenLayers();
        if (this.clearAt >= 0 && now() >= this.clearAt && !this.over) {
            stageCleared();
        }
    }

    /**
     * The next queued enemy comes in behind a spawn animation, at most MAX_ENEMIES at once, when
     * its spawn tile is free.
     */
    private void spawnEnemy() {
        if (this.nextEnemy >= this.queue.length || now() - this.lastSpawn < SPAWN_INTERVAL) {
            return;
        }
        int onField = this.spawning;
        for (int i = 0; i < this.group.getSize(); i++) {
            final Layer layer = this.group.getLayerAt(i);
            if (layer instanceof BaseSprite && 1 == ((BaseSprite) layer).type && !((BaseSprite) layer).destroyed) {
                onField++;
            }
        }
        if (onField >= MAX_ENEMIES) {
            return;
        }
        final int size = Assets.getTileSize();
        final int x = SPAWN_COLUMNS[this.nextEnemy % SPAWN_COLUMNS.length] * size;
        for (int i = 0; i < this.group.getSize(); i++) {
            final Layer layer = this.group.getLayerAt(i);
            if (layer instanceof BaseSprite && !((BaseSprite) layer).destroyed
                    && Actor.overlaps(x, 0, size, size, ((BaseSprite) layer).x, ((BaseSprite) layer).y, size, size)) {
                return;
            }
        }
        final BaseSprite enemy = BaseSprite.createEnemy(this, this.queue[this.nextEnemy] - 1, newId(), x, 0);
        for (int i = 0; i < CARRIERS.length; i++) {
            if (CARRIERS[i] == this.nextEnemy) {
                enemy.carrier = true;
            }
        }
        this.nextEnemy++;
        this.spawning++;
        this.lastSpawn = now();
        new AnimatedSprite((SpriteListener) enemy, 3, x, 0);
    }

    public void enemyArrived(final BaseSprite enemy) {
        this.spawning--;
    }

    public void enemyDestroyed(final BaseSprite enemy) {
        this.destroyedEnemies++;
        if (this.destroyedEnemies >= this.queue.length) {
            this.clearAt = now() + CLEAR_DELAY;
        }
    }

    /**
     * The power-up of a random kind appears on a random free tile.
     */
    public void dropPickup() {
        final int size = Assets.getTileSize();
        final int cells = Viewport.getWidth() / size;
        int col = 0;
        int row = 0;
        for (int tries = 0; tries < 50; tries++) {
            col = this.random.nextInt(cells);
            row = this.random.nextInt(cells - 2);
            if (0 == this.map.getCell(col, row)) {
                break;
            }
        }
        BaseSprite.pickup.place(this.random.nextInt(6), col * size, row * size);
    }

    /**
     * Changes one cell of the walls.
     */
    public void setCell(final int col, final int row, final int tile) {
        this.map.setCell(col, row, tile);
    }

    public void baseDestroyed() {
        this.baseGone = true;
        checkWin();
    }

    // ------------------------------------------------------------------ called by Tank

    public void removeTank(final int id) {
        this.players[id].loseLife();
    }

    public void setTankValue(final int id, final int value) {
        this.players[id].setLevelValue(value);
    }

    /**
     * Game over once no player has a life left or the base is gone.
     */
    public void checkWin() {
        boolean alive = false;
        for (int i = 0; i < this.players.length; i++) {
            if (this.players[i].lives > 0) {
                alive = true;
            }
        }
        if (!alive || this.baseGone) {
            gameOver();
        }
    }

    public void grantBonus(final int id) {
        this.players[id].addLife();
    }

    public void reportMove(final int id, final int kind, final int value) {
        this.players[id].addKill(kind, value);
    }

    // ------------------------------------------------------------------ the end of a stage

    /**
     * Every queued enemy is destroyed: gold grows by a tenth of the stage's points, the next
     * stage is saved and its upgrade screen shows.
     */
    private void stageCleared() {
        final PlayerState player = this.players[0];
        player.bonus += (player.score - this.stageStartScore) / 10;
        this.stage = (byte) (this.stage >= STAGE_COUNT ? 1 : this.stage + 1);
        this.engine.stop();
        this.soundManager.onResume();
        saveStats();
        saveLevel();
        this.upgradeScreen.onEnter();
    }

    /**
     * The high score is kept and the score sent; the progress starts again.
     */
    private void gameOver() {
        if (this.over) {
            return;
        }
        this.over = true;
        MainCanvas.setLocked(true);
        this.soundManager.onResume();
        final int score = getPlayerStats().score;
        if (score > GameSettings.getHighScore()) {
            GameSettings.setHighScore(score);
        }
        final String name = getPlayerName();
        final int level = this.stage;
        new Thread(new Runnable() {
            public void run() {
                new HighScoreClient().validate(name, level, score);
            }
        }).start();
        if (!this.multiplayer) {
            GameProgress.reset();
            GameProgress.save();
        }
    }
}
