/*
 * Runs one game, single or two-player: it builds each stage from a level text into a layer group,
 * spawns the queued enemies, advances everything in tick, and then ends the stage or the game.
 * now() is a static game clock shared by every actor, and setPaused freezes it. In a two-player
 * game the host plays the stage and, after each tick, sends every actor and then a HUD frame over
 * a GameLink. The joining phone only sends its key changes and mirrors what arrives; frames from
 * the reading thread wait in the inbox until the next tick. Finding and joining a host uses
 * datagrams on DISCOVERY_PORT and a socket on GAME_PORT, each handled on its own thread.
 */
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.Datagram;
import javax.microedition.io.DatagramConnection;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;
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
    /**
     * All in game-time ms: the gap between two spawns, how long the stage banner holds the game
     * back, and the wait after the last enemy is destroyed before the stage ends.
     */
    private static final long SPAWN_INTERVAL = 2500;
    private static final long BANNER_TIME = 2000;
    private static final long CLEAR_DELAY = 3000;
    /** Enemy spawn tiles: (0,0), (6,0), (12,0). */
    private static final int[] SPAWN_COLUMNS = {0, 6, 12};
    /** The 4th, 11th and 18th enemy of a stage carry the power-up. */
    private static final int[] CARRIERS = {3, 10, 17};

    /** Two players: searches and answers go over datagrams, the match over a socket. */
    private static final int DISCOVERY_PORT = 5590;
    private static final int GAME_PORT = 5591;
    /**
     * How long a search listens for answers, in ms.
     */
    private static final long SEARCH_TIME = 2000;
    /** Frame types: control (1 stage start, 2 game over, 3 quit), keys, tank state, actor, map cell, HUD. */
    public static final byte CONTROL = 0x10;
    /**
     * The frame type sits in the high nibble and a subtype in the low one, as control() and TANK |
     * state build them.
     */
    public static final byte KEYS = 0x20;
    public static final byte TANK = 0x30;
    public static final byte ACTOR = 0x40;
    public static final byte CELL = 0x50;
    public static final byte HUD = 0x60;

    /**
     * Wall-clock time at which the pause began, or -1 while the game runs.
     */
    private static long pausedAt = -1;
    /**
     * Total paused time so far; now() subtracts it, so game time skips every pause.
     */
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
    /**
     * One per player; empty until begin or startMatch fills it.
     */
    public PlayerState[] players = new PlayerState[0];
    /** Index of this phone's player. */
    public int localPlayer = 0;

    private byte stage = 1;
    private UpgradeScreen upgradeScreen = null;
    private GameLayerManager group = null;
    /**
     * Enemy kinds 1..4 in the order they come in, read from the stage text.
     */
    private byte[] queue = new byte[0];
    /**
     * Index in queue of the next enemy to spawn; on the joining phone it is set from the host's
     * HUD instead.
     */
    private int nextEnemy = 0;
    private int destroyedEnemies = 0;
    /**
     * Enemies whose spawn animation is still running; they count towards MAX_ENEMIES even though
     * they are not in the group yet.
     */
    private int spawning = 0;
    /**
     * Enemy ids start at 2; applyTank uses the player index, 0 or 1, as a tank's id.
     */
    private int nextId = 2;
    private long lastSpawn = 0;
    private long bannerUntil = 0;
    /**
     * Game time at which the stage counts as cleared, or -1 while enemies remain.
     */
    private long clearAt = -1;
    /**
     * Player 0's score when the stage began, so stageCleared can work out the points earned in
     * this stage.
     */
    private int stageStartScore = 0;
    private boolean baseGone = false;
    private boolean over = false;
    private final Random random = new Random();
    private PowerUps pickup = null;

    /** Set before the two-player menu is made: host, or search. */
    private boolean hosting = false;
    private MultiplayerMenu menu = null;
    private DatagramConnection discovery = null;
    private StreamConnectionNotifier notifier = null;
    private Hashtable servers = new Hashtable();
    /** Frames from the other phone, handled at the next tick. */
    private final Vector inbox = new Vector();
    /**
     * Written by the reading thread in receive and read by tick, hence volatile: the remote
     * player's current key, and its last non-zero key, which is kept until a tick takes it.
     */
    private volatile byte remoteKey = 0;
    private volatile byte remotePressed = 0;
    /**
     * The last key this phone sent as the joining player, so that only changes are sent.
     */
    private byte sentKey = 0;
    /** The other phone's enemies and shots, shown here by id. */
    private final Hashtable remoteActors = new Hashtable();
    /**
     * Ids and player slots seen in the current batch of actor frames; applyHud drops whatever was
     * not seen.
     */
    private final Hashtable seenActors = new Hashtable();
    private final boolean[] seenPlayers = new boolean[2];
    /**
     * Set when this phone ends the link itself, so linkBroken does not stop the game a second
     * time.
     */
    private boolean leaving = false;

    public Clock(final boolean multiplayer) {
        this.multiplayer = multiplayer;
        // Player level icons show only in two-player games.
        this.showIcons = multiplayer;
        this.soundManager = GameMidlet.getListener();
    }

    /**
     * Game time in ms; it stands still while paused.
     */
    public static long now() {
        // E.g. paused at wall time 10000 after 500 ms of earlier pauses, now() stays at 9500 until
        // setPaused(false) is called.
        return (pausedAt >= 0 ? pausedAt : System.currentTimeMillis()) - offset;
    }

    public static void setPaused(final boolean paused) {
        // Calling it again with the same value does nothing, so no pause is counted twice.
        if (paused && pausedAt < 0) {
            pausedAt = System.currentTimeMillis();
        } else if (!paused && pausedAt >= 0) {
            // Resuming at 13000 raises offset to 3500, so game time continues from 9500 rather
            // than jumping to 12500.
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
        // The saved stage is clamped to 1..STAGE_COUNT, so a bad saved value still loads a stage.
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
        // loadStage throws when the stage text is missing.
        buildStage(this.stage, loadStage(this.stage));
        GameMidlet.getDisplay().setCurrent(this.engine);
        this.engine.start();
        this.soundManager.playStageMusic(this.stage);
    }

    /**
     * Stops playing: engine and music stop, the progress is saved when save is set, and the main
     * menu shows.
     */
    public void stopGame(final boolean save) {
        if (null != this.engine) {
            this.engine.stop();
        }
        // The clock is unpaused so that game time runs again for the next game.
        setPaused(false);
        this.soundManager.stopMusic();
        // Progress is saved only for a single-player game that is still going; after game over it
        // has already been reset.
        if (save && !this.over && !this.multiplayer) {
            saveStats();
            saveLevel();
        }
        // The field is cleared and leaving is set before the quit frame goes out and the link
        // closes, so linkBroken does not run stopGame again.
        final GameLink link = this.sender;
        this.sender = null;
        if (null != link && link.isOpen()) {
            this.leaving = true;
            link.send(control(3, 0));
            link.close();
        }
        MainMenu.getInstance().show();
    }

    // ------------------------------------------------------------------ two players

    /**
     * Two players: the choice to host or to search; once linked, the match.
     */
    public void start() {
        // Once the multiplayer menu has a link, calling start again begins the match.
        if (null != this.sender) {
            startMatch();
            return;
        }
        final MenuScreen choice = new MenuScreen("Chế độ nhiều người chơi", MainMenu.getInstance());
        final Clock game = this;
        choice.addOption(new MenuItem() {
            public String getLabel() {
                return "Tạo trò chơi";
            }

            public void run() {
                game.openMenu(true);
            }
        });
        choice.addOption(new MenuItem() {
            public String getLabel() {
                return "Tìm trò chơi";
            }

            public void run() {
                game.openMenu(false);
            }
        });
        choice.show();
    }

    void openMenu(final boolean hosting) {
        this.hosting = hosting;
        this.menu = new MultiplayerMenu(hosting, this);
        this.menu.show();
    }

    /**
     * The host answers searches with its player name and waits for a phone to join; a searching
     * phone asks the ServerAddress (every phone when it is unset) and lists who answers within
     * SEARCH_TIME.
     */
    public void prepare() {
        // Any earlier search or hosting is closed first, so the ports are free and the old threads
        // end.
        stopSearch();
        try {
            if (this.hosting) {
                this.discovery = (DatagramConnection) Connector.open("datagram://:" + DISCOVERY_PORT);
                this.notifier = (StreamConnectionNotifier) Connector.open("socket://:" + GAME_PORT);
                answerSearches(this.discovery);
                waitForPlayer(this.notifier);
            } else {
                String address = GameMidlet.midlet.getAppProperty("ServerAddress");
                // Without a ServerAddress property, the question is broadcast to the local
                // network.
                if (null == address) {
                    address = "255.255.255.255";
                }
                this.discovery = (DatagramConnection) Connector.open("datagram://" + address + ":" + DISCOVERY_PORT);
                search(this.discovery);
            }
        } catch (IOException e) {
            ErrorLog.log(e);
        }
    }

    private void answerSearches(final DatagramConnection connection) {
        final byte[] name = utf8(getPlayerName());
        new Thread(new Runnable() {
            public void run() {
                try {
                    while (true) {
                        // A 64-byte datagram holds the one-byte question; each question is
                        // answered with the host's player name in UTF-8, sent back to the address
                        // it came from.
                        final Datagram question = connection.newDatagram(64);
                        connection.receive(question);
                        connection.send(connection.newDatagram(name, name.length, question.getAddress()));
                    }
                } catch (IOException e) {
                    // Closed by stopSearch.
                }
            }
        }).start();
    }

    private void waitForPlayer(final StreamConnectionNotifier waiting) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    // Only the first phone to connect is accepted; the host is player 0.
                    linkTo(waiting.acceptAndOpen(), 0);
                } catch (IOException e) {
                    // Closed by stopSearch.
                }
            }
        }).start();
    }

    private void search(final DatagramConnection connection) {
        new Thread(new Runnable() {
            public void run() {
                final long start = System.currentTimeMillis();
                final Hashtable found = new Hashtable();
                final Timer timer = new Timer();
                // The timer closes the connection after SEARCH_TIME, which makes the blocked
                // receive throw and ends the loop.
                timer.schedule(new TimerTask() {
                    public void run() {
                        close(connection);
                    }
                }, SEARCH_TIME);
                try {
                    connection.send(connection.newDatagram(new byte[] {'?'}, 1));
                    while (true) {
                        final Datagram answer = connection.newDatagram(64);
                        connection.receive(answer);
                        // "datagram://host:port" as MIDP has it, or the emulator's "host:port".
                        final String address = answer.getAddress();
                        final int slashes = address.indexOf("//");
                        found.put(new String(answer.getData(), 0, answer.getLength(), "UTF-8"),
                                address.substring(slashes < 0 ? 0 : slashes + 2, address.lastIndexOf(':')));
                    }
                } catch (IOException e) {
                    // The search time is over, or nobody is there to answer.
                }
                timer.cancel();
                try {
                    // When the loop ends early, e.g. because the send failed, the thread still
                    // waits out SEARCH_TIME before showing the list.
                    Thread.sleep(Math.max(0, start + SEARCH_TIME - System.currentTimeMillis()));
                } catch (InterruptedException e) {
                    ErrorLog.log(e);
                }
                // The list is shown only if no stopSearch or new prepare has replaced this
                // connection meanwhile; the timer's close leaves the field as it is.
                if (Clock.this.discovery == connection) {
                    Clock.this.discovery = null;
                    Clock.this.servers = found;
                    Clock.this.menu.showServers(found);
                }
            }
        }).start();
    }

    private static void close(final javax.microedition.io.Connection connection) {
        try {
            connection.close();
        } catch (IOException e) {
            ErrorLog.log(e);
        }
    }

    private static byte[] utf8(final String text) {
        try {
            return text.getBytes("UTF-8");
        } catch (IOException e) {
            // Falls back to the platform's default encoding when UTF-8 is not supported.
            return text.getBytes();
        }
    }

    /**
     * Ends the search, or stops answering and waiting for a player.
     */
    public void stopSearch() {
        if (null != this.discovery) {
            final DatagramConnection connection = this.discovery;
            // The field is cleared before closing, so the search thread sees that the search was
            // stopped and shows no list.
            this.discovery = null;
            close(connection);
        }
        if (null != this.notifier) {
            final StreamConnectionNotifier waiting = this.notifier;
            this.notifier = null;
            close(waiting);
        }
    }

    /**
     * Joins the host that answered under this name; when that fails, the list is empty.
     */
    public void joinServer(final String name) {
        // A name not in the list gives a null address, and the failed open lands in the catch.
        final String address = (String) this.servers.get(name);
        new Thread(new Runnable() {
            public void run() {
                try {
                    // The joining phone is player 1.
                    linkTo((StreamConnection) Connector.open("socket://" + address + ":" + GAME_PORT), 1);
                } catch (Exception e) {
                    ErrorLog.log(e);
                    Clock.this.menu.showServers(new Hashtable());
                }
            }
        }).start();
    }

    private void linkTo(final StreamConnection connection, final int player) throws IOException {
        // sender is set before the menu is told, so the next start() goes straight to startMatch.
        this.sender = new GameLink(connection);
        this.localPlayer = player;
        this.menu.startGame();
    }

    private boolean isClient() {
        return this.multiplayer && 1 == this.localPlayer;
    }

    /**
     * Stage 1 with both players fresh. The host plays it and sends what changes; the other phone
     * shows it and sends its keys.
     */
    private void startMatch() {
        this.players = new PlayerState[] {new PlayerState(0, this), new PlayerState(1, this)};
        this.players[0].loadState();
        this.players[1].loadState();
        this.sender.startReading(this);
        // The joining phone builds no stage here; it waits for the host's stage-start frame, which
        // readInbox applies.
        if (isClient()) {
            this.engine = new MainCanvas(this);
        } else {
            // The stage-start frame goes out before the host builds stage 1, so both phones load
            // the same stage.
            this.sender.send(control(1, 1));
            buildStage(1, loadStage(1));
        }
        GameMidlet.getDisplay().setCurrent(this.engine);
        this.engine.start();
        this.soundManager.playStageMusic(1);
    }

    private static MessageFrame control(final int subtype, final int value) {
        // A control frame carries a single value byte, which is the stage number for subtype 1.
        return new MessageFrame((byte) (CONTROL | subtype), new byte[] {(byte) value});
    }

    /**
     * A frame from the other phone (its reading thread): keys count at once, the rest at the
     * next tick.
     */
    public void receive(final MessageFrame frame) {
        // Keys skip the inbox and take effect at once. A non-zero key is also kept in
        // remotePressed, so a press released before the next tick still counts.
        if (KEYS == frame.getType()) {
            this.remoteKey = frame.data[1];
            if (0 != frame.data[1]) {
                this.remotePressed = frame.data[1];
            }
            return;
        }
        this.inbox.addElement(frame);
    }

    /**
     * The link broke: the match ends here too.
     */
    public void linkBroken() {
        if (!this.leaving) {
            stopGame(false);
        }
    }

    private byte takeRemoteKey() {
        // E.g. the other phone presses fire and releases it between two ticks: remoteKey is 0 but
        // remotePressed holds fire, so this tick gets fire and the next one gets 0.
        final byte key = 0 != this.remotePressed ? this.remotePressed : this.remoteKey;
        this.remotePressed = 0;
        return key;
    }

    private void readInbox() {
        // Stops once sender is null, e.g. after a quit frame has ended the game; any later frames
        // stay unread.
        while (!this.inbox.isEmpty() && null != this.sender) {
            final MessageFrame frame = (MessageFrame) this.inbox.elementAt(0);
            this.inbox.removeElementAt(0);
            apply(frame);
        }
    }

    private static int readShort(final byte[] data, final int index) {
        // Low byte first; in received frames the payload starts at index 1.
        return (data[index] & 0xFF) | (data[index + 1] << 8);
    }

    private void apply(final MessageFrame frame) {
        final byte[] data = frame.data;
        switch (frame.getType()) {
            case CONTROL:
                if (1 == frame.getSubtype()) {
                    // A new stage from the host drops the mirrored enemies and shots of the last
                    // one.
                    this.remoteActors.clear();
                    buildStage(data[1], loadStage(data[1]));
                } else if (2 == frame.getSubtype()) {
                    gameOver();
                } else {
                    // The other phone quit; leaving is set before the close, so linkBroken does
                    // nothing.
                    this.leaving = true;
                    this.sender.close();
                    stopGame(false);
                }
                break;
            case TANK:
                applyTank(frame.getSubtype(), data);
                break;
            case ACTOR:
                applyActor(data);
                break;
            case CELL:
                if (null != this.map) {
                    this.map.setCell(data[1], data[2], data[3]);
                }
                break;
            case HUD:
                applyHud(data);
                break;
            default:
                break;
        }
    }

    private void applyTank(final int subtype, final byte[] data) {
        final int id = readShort(data, 1);
        // Tank ids are player indexes; any other id, or a frame that arrives before a stage
        // exists, is ignored.
        if (null == this.group || id < 0 || id >= this.players.length) {
            return;
        }
        final Tank current = this.players[id].tank;
        // Subtype 1 is a spawn: the old tank is replaced by a new one, shielded, at the sent
        // position and level. For an existing tank, 5 sets the shield, 7 sets frozen and 6 sets
        // the level.
        if (1 == subtype) {
            if (null != current) {
                this.group.remove(current);
            }
            final Tank tank = new Tank(this, id, readShort(data, 4), readShort(data, 6), data[3]);
            tank.id = new Integer(id);
            tank.shielded = true;
            this.group.append(tank);
            this.players[id].tank = tank;
        } else if (null != current) {
            if (5 == subtype) {
                current.shielded = 1 == data[3];
            } else if (7 == subtype) {
                current.frozen = 1 == data[3];
            } else if (6 == subtype) {
                current.setLevel(data[3]);
            }
        }
    }

    private void applyActor(final byte[] data) {
        if (null == this.group) {
            return;
        }
        final Integer id = new Integer(readShort(data, 1));
        final int kind = data[3] & 0xFF;
        final int x = readShort(data, 4);
        final int y = readShort(data, 6);
        Actor actor;
        // The high nibble of kind says what the actor is: 0x40 the power-up, 0x10 a player tank,
        // 0x30 a shot, 0x20 an enemy. The low nibble holds the power-up kind, the player index or
        // the enemy kind.
        if (ACTOR == (kind & 0xF0)) {
            // The visible flag either places the power-up or takes it away.
            if (1 == data[10]) {
                this.pickup.place(kind & 0x0F, x, y);
            } else {
                this.pickup.consume();
            }
            return;
        } else if (0x10 == (kind & 0xF0)) {
            actor = this.players[kind & 0x0F].tank;
            this.seenPlayers[kind & 0x0F] = true;
        } else {
            // Shots and enemies are mirrored by id. An unknown id gets a new Actor added to the
            // group, with the shot's 4x4 frame or the two frames of the enemy's kind.
            actor = (Actor) this.remoteActors.get(id);
            if (null == actor) {
                final int size = Assets.getTileSize();
                actor = 0x30 == (kind & 0xF0) ? new Actor(Assets.getShotImage(), 4, 4)
                        : new Actor(Assets.getEnemyImage(), size, size);
                if (0x20 == (kind & 0xF0)) {
                    actor.setFrameSequence(new int[] {(kind & 0x0F) * 2, (kind & 0x0F) * 2 + 1});
                }
                actor.id = id;
                this.group.append(actor);
                this.remoteActors.put(id, actor);
            }
            this.seenActors.put(id, actor);
        }
        if (null != actor) {
            actor.setDirection(data[8]);
            actor.moveTo(x, y);
            // The frame index is taken modulo the sequence length, so a frame number beyond it
            // still shows a valid frame.
            actor.setFrame(data[9] % actor.getFrameSequenceLength());
        }
    }

    /**
     * Lives, tank levels, the enemies left and the scores; it ends a batch of actors, so the
     * enemies and shots not in it have gone.
     */
    private void applyHud(final byte[] data) {
        for (int i = 0; i < 2; i++) {
            if (null != this.players[i].tank) {
                // A player tank missing from this batch is hidden until it shows up again.
                this.players[i].tank.setVisible(this.seenPlayers[i]);
            }
            this.seenPlayers[i] = false;
            this.players[i].lives = data[1 + i];
            this.players[i].level = data[3 + i];
            // The two 16-bit halves of the score are joined; the low half is masked so its sign
            // does not spread.
            this.players[i].score = (readShort(data, 6 + 4 * i) & 0xFFFF) | (readShort(data, 8 + 4 * i) << 16);
        }
        // E.g. a queue of 20 with 7 left gives nextEnemy 13, so getEnemiesLeft matches the host.
        this.nextEnemy = this.queue.length - data[5];
        final Enumeration ids = this.remoteActors.keys();
        while (ids.hasMoreElements()) {
            final Object id = ids.nextElement();
            // Mirrored actors that are missing from this batch are gone on the host, so they are
            // removed here.
            if (!this.seenActors.containsKey(id)) {
                this.group.remove((Layer) this.remoteActors.get(id));
                this.remoteActors.remove(id);
            }
        }
        this.seenActors.clear();
    }

    /**
     * The host's report after a tick: every actor on the field, then the HUD.
     */
    private void sendChanges() {
        // The loop covers indexes 1 to size - 3. Each layer there is sent as an actor frame whose
        // kind byte follows the layout applyActor reads.
        for (int i = 1; i < this.group.getSize() - 2; i++) {
            final Actor actor = (Actor) this.group.getLayerAt(i);
            int kind;
            if (actor instanceof PowerUps) {
                kind = ACTOR | ((PowerUps) actor).kind;
            } else if (actor instanceof Shot) {
                kind = 0x30;
            } else if (2 == ((BaseSprite) actor).type) {
                kind = 0x10 | actor.id.intValue();
            } else {
                kind = 0x20 | ((BaseSprite) actor).level;
            }
            final int id = actor.id.intValue();
            // Layout: id in 2 bytes (low first), kind, x and y in 2 bytes each, direction, frame,
            // visible.
            this.sender.send(new MessageFrame(ACTOR, new byte[] {(byte) id, (byte) (id >> 8), (byte) kind,
                (byte) actor.x, (byte) (actor.x >> 8), (byte) actor.y, (byte) (actor.y >> 8), actor.direction,
                (byte) actor.getFrame(), (byte) (actor.isVisible() ? 1 : 0)}));
        }
        // HUD layout: the lives of players 0 and 1, their levels, the enemies left, then each
        // score in 4 bytes, low first, 13 bytes in all.
        final byte[] hud = new byte[13];
        for (int i = 0; i < 2; i++) {
            hud[i] = (byte) this.players[i].lives;
            hud[2 + i] = (byte) this.players[i].level;
            final int score = this.players[i].score;
            hud[5 + 4 * i] = (byte) score;
            hud[6 + 4 * i] = (byte) (score >> 8);
            hud[7 + 4 * i] = (byte) (score >> 16);
            hud[8 + 4 * i] = (byte) (score >> 24);
        }
        hud[4] = (byte) getEnemiesLeft();
        this.sender.send(new MessageFrame(HUD, hud));
    }

    // ------------------------------------------------------------------ the stage

    /**
     * The text of /levels/n.txt: 13 rows of 13 cells, then the 20 enemy kinds.
     */
    public static String loadStage(final int n) {
        final String text = ResourceStrings.read("/levels/" + n + ".txt");
        if (null == text) {
            // A missing stage is an error, not an empty field.
            throw new IllegalStateException("no stage " + n);
        }
        return text;
    }

    /**
     * Lays out a stage from its text: walls, trees and ice, the base, the enemy queue, the
     * players' tanks, and a fresh engine with the stage's opening banner.
     */
    public void buildStage(final int number, final String text) {
        final int size = Assets.getTileSize();
        // The field is square, with as many cells down as across, e.g. 13 for the stage texts.
        final int cells = Viewport.getWidth() / size;
        this.stage = (byte) number;
        this.map = new MapLayer(cells, cells, Assets.getTilesImage(), size, size);
        final MapLayer trees = new MapLayer(cells, cells, Assets.getTilesImage(), size, size);
        final MapLayer ground = new MapLayer(cells, cells, Assets.getTilesImage(), size, size);
        int row = 0;
        int start = 0;
        String enemies = "";
        // Reads the text line by line; blank lines are skipped and do not count as rows.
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
                // Every line after the map rows becomes the enemy line, so the last such line
                // wins.
                enemies = line;
            }
        }
        this.queue = new byte[enemies.length()];
        for (int i = 0; i < this.queue.length; i++) {
            // Each digit is clamped to 1..4, e.g. '0' gives 1 and '9' gives 4; spawnEnemy later
            // takes the kind minus one.
            this.queue[i] = (byte) Math.max(1, Math.min(4, enemies.charAt(i) - '0'));
        }
        this.group = new GameLayerManager();
        // The group's first four indexes are fixed: trees 0, power-up 1, walls 2, ground 3. Tanks
        // and shots are appended after them.
        this.group.insert(trees, 0);
        this.pickup = new PowerUps();
        this.group.insert(this.pickup, 1);
        this.group.insert(this.map, 2);
        this.group.insert(ground, 3);
        // One engine lives across stages; later stages reuse it.
        if (null == this.engine) {
            this.engine = new MainCanvas(this);
        }
        // tick does nothing but wait until the banner time is over.
        this.bannerUntil = now() + BANNER_TIME;
        if (isClient()) {
            // The other phone only shows the host's field.
            return;
        }
        // These statics are shared with BaseSprite, PowerUps, Tank and MainCanvas, so from here on
        // they point at the new stage.
        BaseSprite.group = this.group;
        BaseSprite.pickup = this.pickup;
        MainCanvas.layerManager = new LayerStack();
        PowerUps.game = this;
        Tank.immobile = false;
        this.nextEnemy = 0;
        this.destroyedEnemies = 0;
        this.spawning = 0;
        this.clearAt = -1;
        this.baseGone = false;
        this.over = false;
        for (int i = 0; i < this.players.length; i++) {
            this.players[i].stopped = false;
            // Each player gets a new tank for the stage.
            this.players[i].spawnTank();
        }
        this.stageStartScore = this.players.length > 0 ? this.players[0].score : 0;
        // Set back by one interval, so the first enemy can come in at the first tick after the
        // banner.
        this.lastSpawn = now() - SPAWN_INTERVAL;
        // tick lifts this lock once the banner is over.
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
        // Counts the enemies not yet spawned, not those on the field.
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
        // Frames from the other phone are applied first; the joining phone then only reports a key
        // change and runs no game logic.
        if (this.multiplayer) {
            readInbox();
            if (isClient()) {
                if (key != this.sentKey && null != this.sender) {
                    this.sender.send(new MessageFrame(KEYS, new byte[] {key}));
                    this.sentKey = key;
                }
                return;
            }
        }
        // On the host, nothing moves after game over or once the link is gone.
        if (this.over || null == this.sender && this.multiplayer) {
            return;
        }
        if (isBannerShowing()) {
            return;
        }
        // The banner is over, so the lock set by buildStage is lifted.
        MainCanvas.setLocked(false);
        for (int i = 0; i < this.players.length; i++) {
            // Every player other than the local one takes the other phone's key.
            this.players[i].forwardEvent(i == this.localPlayer ? key : takeRemoteKey());
            this.players[i].updateTank();
        }
        // A snapshot of the layers, so the loop works on the layers present at its start even when
        // updates add or remove some.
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
                    // Enemies steer themselves here; player tanks were already moved above and
                    // here only animate.
                    tank.update((byte) 0);
                }
                tank.animate();
            }
        }
        for (int i = 0; i < this.players.length; i++) {
            final Tank tank = this.players[i].tank;
            if (null != tank && !tank.destroyed && tank.isVisible()) {
                tank.checkPickups();
            }
        }
        spawnEnemy();
        PowerUps.checkExpiry();
        MainCanvas.layerManager.updateLayers();
        // Hidden layers are removed before the report, so the frames list only actors still in the
        // group.
        this.group.removeHiddenLayers();
        if (null != this.sender) {
            sendChanges();
        }
        // Checked last, after this tick's report has gone out.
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
        // Enemies still in their spawn animation count along with the live ones.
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
        // The spawn column cycles: enemies 0, 1 and 2 go to columns 0, 6 and 12 (x 0, 96 and 192
        // with 16 px tiles), and enemy 3 goes to column 0 again.
        final int x = SPAWN_COLUMNS[this.nextEnemy % SPAWN_COLUMNS.length] * size;
        for (int i = 0; i < this.group.getSize(); i++) {
            final Layer layer = this.group.getLayerAt(i);
            if (layer instanceof BaseSprite && !((BaseSprite) layer).destroyed
                    && Actor.overlaps(x, 0, size, size, ((BaseSprite) layer).x, ((BaseSprite) layer).y, size, size)) {
                // An occupied spawn tile keeps the enemy waiting; lastSpawn stays as it is, so the
                // spawn is tried again on the next tick.
                return;
            }
        }
        // Queue kinds 1..4 become enemy kinds 0..3.
        final BaseSprite enemy = BaseSprite.createEnemy(this, this.queue[this.nextEnemy] - 1, newId(), x, 0);
        for (int i = 0; i < CARRIERS.length; i++) {
            if (CARRIERS[i] == this.nextEnemy) {
                enemy.carrier = true;
            }
        }
        this.nextEnemy++;
        this.spawning++;
        this.lastSpawn = now();
        // The enemy joins the group only when this animation ends, through its onAnimationEnd,
        // which also calls enemyArrived.
        new AnimatedSprite((SpriteListener) enemy, 3, x, 0);
    }

    public void enemyArrived(final BaseSprite enemy) {
        this.spawning--;
    }

    public void enemyDestroyed(final BaseSprite enemy) {
        this.destroyedEnemies++;
        // Destroying the last queued enemy starts the CLEAR_DELAY countdown that tick checks.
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
        // Up to 50 random tiles are tried for an empty wall cell, with rows drawn from all but the
        // last two; if none is empty, the last tile tried is used.
        for (int tries = 0; tries < 50; tries++) {
            col = this.random.nextInt(cells);
            row = this.random.nextInt(cells - 2);
            if (0 == this.map.getCell(col, row)) {
                break;
            }
        }
        // The power-up kind, 0..5, is picked at random.
        BaseSprite.pickup.place(this.random.nextInt(6), col * size, row * size);
    }

    /**
     * Changes one cell of the walls.
     */
    public void setCell(final int col, final int row, final int tile) {
        this.map.setCell(col, row, tile);
        if (null != this.sender) {
            // The host sends each change so that the other phone's walls match.
            this.sender.send(new MessageFrame(CELL, new byte[] {(byte) col, (byte) row, (byte) tile}));
        }
    }

    public void baseDestroyed() {
        this.baseGone = true;
        checkGameOver();
    }

    // ------------------------------------------------------------------ lives, tank levels, points

    public void loseLife(final int id) {
        this.players[id].loseLife();
    }

    public void setTankLevel(final int id, final int level) {
        this.players[id].setTankLevel(level);
    }

    /**
     * Game over once no player has a life left or the base is gone.
     */
    public void checkGameOver() {
        boolean alive = false;
        for (int i = 0; i < this.players.length; i++) {
            if (this.players[i].lives > 0) {
                alive = true;
            }
        }
        // The game ends when no player has a life left, or as soon as the base is gone.
        if (!alive || this.baseGone) {
            gameOver();
        }
    }

    public void addLife(final int id) {
        this.players[id].addLife();
    }

    public void addKill(final int id, final int kind, final int points) {
        this.players[id].addKill(kind, points);
    }

    // ------------------------------------------------------------------ the end of a stage

    /**
     * Every queued enemy is destroyed: gold grows by a tenth of the stage's points, the next
     * stage is saved and its upgrade screen shows.
     */
    private void stageCleared() {
        if (this.multiplayer) {
            // After the last stage, play goes back to stage 1; the other phone is told first, then
            // the host builds the stage.
            final int next = this.stage >= STAGE_COUNT ? 1 : this.stage + 1;
            this.sender.send(control(1, next));
            buildStage(next, loadStage(next));
            return;
        }
        final PlayerState player = this.players[0];
        // E.g. 1500 points scored in this stage add 150 to bonus.
        player.bonus += (player.score - this.stageStartScore) / 10;
        this.stage = (byte) (this.stage >= STAGE_COUNT ? 1 : this.stage + 1);
        this.engine.stop();
        this.soundManager.stopMusic();
        // The next stage is saved before the upgrade screen shows.
        saveStats();
        saveLevel();
        this.upgradeScreen.onEnter();
    }

    /**
     * The high score is kept and the score sent; the progress starts again.
     */
    private void gameOver() {
        // Runs only once per game, whether reached through checkGameOver or through a control
        // frame.
        if (this.over) {
            return;
        }
        this.over = true;
        // Only the host tells the other phone.
        if (null != this.sender && !isClient()) {
            this.sender.send(control(2, 0));
        }
        MainCanvas.setLocked(true);
        this.soundManager.stopMusic();
        // The local player's score decides the high score.
        final int score = getPlayerStats().score;
        if (score > GameSettings.getHighScore()) {
            GameSettings.setHighScore(score);
        }
        final String name = getPlayerName();
        final int level = this.stage;
        // The score is submitted on its own thread, so the caller does not wait for it.
        new Thread(new Runnable() {
            public void run() {
                new HighScoreClient().submitScore(name, level, score);
            }
        }).start();
        // Two-player games leave the saved progress alone.
        if (!this.multiplayer) {
            GameProgress.reset();
            GameProgress.save();
        }
    }
}
