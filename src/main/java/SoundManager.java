import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/**
 * Background music and sound effects. Sound effects are played on a
 * background thread.
 */
public final class SoundManager implements PlayerListener, Runnable, ScreenListener {
        /** Background music */
        private Player midiPlayer = null;
        /**
         * Set by playTrack; replayTrack and the end-of-intro switch replay it.
         */
        private String currentTrack = null;
        /**
         * True from starting the intro in playTrack until its first end; only then does
         * playerUpdate switch to the looping track.
         */
        private boolean trackActive = false;
        /** Sound effect for Boom */
        private Player boomPlayer = null;
        private Player bonusPlayer = null;
        //
        private static boolean soundEnabled = true;
        //
        private Thread worker = null;
        private final Object lock = new Object();
        //
        private Player pendingPlayer = null;

        public SoundManager() {
                // boom.amr is loaded first; if it fails, soundEnabled goes false and bonus.amr is
                // not attempted.
                boomPlayer = loadSound("boom.amr");
                bonusPlayer = loadSound("bonus.amr");
                startWorker();
        }

        /**
         * Start background thread.
         */
        private void startWorker() {
                if (null != worker) {
                        stopEffects();
                }
                worker = new Thread(this);
                worker.setPriority(Thread.MIN_PRIORITY);
                worker.start();
        }

        /**
         * Lets the background thread end.
         */
        public final void stopEffects() {
                if (null == worker) {
                        return;
                }
                // run checks worker after each wake-up; with no effect pending, the notify only
                // lets it see that and end.
                synchronized (lock) {
                        worker = null;
                        pendingPlayer = null;
                        lock.notify();
                }
        }

        /**
         * Plays a MIDI track, replacing the current one.
         * 
         * @param midiFile
         * @param loop
         */
        public final void playMusic(String midiFile, int loop) {
                // Check if was initialized
                if (null != midiPlayer) {
                        // Stops and frees the previous track first, which also clears trackActive.
                        stopMusic();
                }
                // A failed start leaves midiPlayer null. A loop of -1 repeats indefinitely.
                midiPlayer = startPlayer(midiFile, loop, "audio/midi");
                if (null != midiPlayer) {
                        VolumeControl volume = (VolumeControl) midiPlayer.getControl("VolumeControl");
                        if (null != volume) {
                                // VolumeControl levels run from 0 to 100.
                                volume.setLevel(40);
                        }
                }
        }

        /**
         * Plays a player from the beginning; disables sounds on failure.
         * 
         * @param aPlayer
         */
        private static void realizeAndStart(Player aPlayer) {
                try {
                        // Load resources
                        aPlayer.realize();
                        // Always from the beginning
                        aPlayer.setMediaTime(0);
                        // setMediaTime(0) restarts an effect that already played. A failure clears
                        // soundEnabled, which only affects later loadSound calls.
                        aPlayer.start();
                } catch (MediaException ex1) {
                        ErrorLog.log(ex1);
                        soundEnabled = false;
                }
        }

        private Player startPlayer(String fileName, int loop, String mime) {
                Player player = createPlayer(fileName, loop, mime);
                if (null != player) {
                        try {
                                player.start();
                        } catch (MediaException ex1) {
                                ErrorLog.log(ex1);
                                closePlayer(player);
                                player = null;
                        }
                }
                return player;
        }

        private Player createPlayer(String fileName, int loop, String mime) {
                Player player;
                InputStream is = null;
                try {
                        is = getClass().getResourceAsStream("/sounds/" + fileName);
                        // Create new player
                        player = Manager.createPlayer(is, mime);
                        player.setLoopCount(loop);
                        // Realized and prefetched up front so a later start has less to do.
                        player.realize();
                        player.prefetch();
                } catch (IOException ex) {
                        ErrorLog.log(ex);
                        player = null;
                } catch (MediaException ex) {
                        ErrorLog.log(ex);
                        player = null;
                }
                // A stream that no player took is closed here.
                if (null == player && null != is) {
                        try {
                                is.close();
                        } catch (IOException ex) {
                        }
                }
                return player;
        }

        /**
         * Plays "b.mid" once, then the given track in a loop.
         * 
         * @param midiFile
         */
        private void playTrack(String midiFile) {
                currentTrack = midiFile;
                // The intro plays once; its END_OF_MEDIA, caught in playerUpdate, starts
                // currentTrack looping.
                playMusic("b.mid", 1);
                // Update state
                trackActive = true;
                // Hands-off music, use PlayerListener.playerUpdate.
                if (null != midiPlayer) {
                        midiPlayer.addPlayerListener(this);
                }
        }

        public final void playStageMusic(int stage) {
                // For stage >= 0 this picks one of 0.mid to 3.mid, e.g. 6 plays 2.mid.
                stage = stage % 4;
                playTrack(stage + ".mid");
        }

        public final void replayTrack() {
                // Requires an earlier playTrack; replays the track looping, with no intro.
                if (null == currentTrack) {
                        throw new IllegalStateException("No current track");
                }
                playMusic(currentTrack, -1);
        }

        /**
         * Stops and releases the background music.
         */
        public final void stopMusic() {
                closePlayer(midiPlayer);
                trackActive = false;
                // Allow reusing resources
                midiPlayer = null;
        }

        /**
         * Stops a player and releases it step by step through its states.
         * 
         * @param player
         */
        private static void closePlayer(Player player) {
                if (null == player) {
                        return;
                }
                try {
                        // State is re-read after each step, since stop leaves the player
                        // PREFETCHED and deallocate leaves it REALIZED, so a started player passes
                        // all three steps.
                        if (player.getState() == Player.STARTED) {
                                player.stop();
                        }
                        // Free up resources
                        if (player.getState() == Player.PREFETCHED) {
                                player.deallocate();
                        }
                        if (player.getState() == Player.REALIZED || player.getState() == Player.UNREALIZED) {
                                player.close();
                        }
                } catch (MediaException ex) {
                        ErrorLog.log(ex);
                }
        }

        /**
         * Invoked on <code>MediaEvent</code>.
         * 
         * @param player
         * @param event
         * @param data
         */
        public final void playerUpdate(Player player, String event, Object data) {
                if (event == null) {
                        return;
                }
                // Only the end of the current music player counts. The looping player started next
                // gets no listener, so this switch happens once per playTrack.
                if (event.equals(PlayerListener.END_OF_MEDIA) && player == midiPlayer) {
                        if (trackActive) {
                                trackActive = false;
                        } else {
                                return;
                        }
                        playMusic(currentTrack, -1);
                }
        }

        /**
         * Loads a sound effect; disables sounds if it fails.
         * 
         * @param amrFile
         */
        private Player loadSound(String amrFile) {
                Player player = null;
                // soundEnabled is static, so one failed load stops every later load, even in new
                // instances.
                if (!soundEnabled) {
                        return player;
                }
                player = createPlayer(amrFile, 1, "audio/amr");
                if (null == player) {
                        soundEnabled = false;
                }
                return player;
        }

        public final void playExplosion() {
                if (null == boomPlayer) {
                        return;
                }
                // Lock
                synchronized (lock) {
                        // Only one effect is pending at a time, and a newer request replaces one
                        // not yet played. notify wakes the worker only if it is waiting.
                        pendingPlayer = boomPlayer;
                        // Wake the worker thread
                        lock.notify();
                }
        }

        public final void playBonus() {
                if (null == bonusPlayer) {
                        return;
                }
                // Lock
                synchronized (lock) {
                        pendingPlayer = bonusPlayer;
                        // Wake the worker thread
                        lock.notify();
                }
        }

        /** Plays the pending sound effect each time the worker is notified. */
        public final void run() {
                try {
                        while (null != worker) {
                                // Lock
                                synchronized (lock) {
                                        // Playback runs while holding lock, so playExplosion and
                                        // playBonus block until it returns. pendingPlayer is never
                                        // cleared.
                                        lock.wait();
                                        // Sound effect is pending
                                        if (null != pendingPlayer) {
                                                realizeAndStart(pendingPlayer);
                                        }
                                }
                        }
                } catch (InterruptedException e) {
                        ErrorLog.log(e);
                }
        }
}
