/*
 * Plays one looping background track from assets through a single shared MediaPlayer held by the
 * lazily created instance. startPlay keeps the current player when the same file is already
 * playing with no fade running; otherwise it replaces the player. stopPlay releases the player and
 * resets fileName and the pause flag. fadeOutStop posts a runnable on the main looper that lowers
 * the volume in steps and ends in stopPlay; while that runnable is set, startPlay and setVolume
 * leave the player's volume alone. createPlayer and releasePlayer are shared with the other
 * players in this package.
 */
package com.renralia.joshige.makai.en.bgm;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.renralia.joshige.makai.en.App;

/**
 * BGM再生（assets/bgm/ のファイルをループ再生する）
 */
public class BgmPlayer {

    private static final String ASSET_DIR = "bgm/";
    /**
     * rewriteVolume with this value keeps the current volume.
     */
    private static final float UNSET_VOLUME = -1f;
    private static final int FADE_OUT_STEPS = 10;
    private static final long FADE_OUT_STEP_MILLIS = 100;

    private static BgmPlayer instance;

    private MediaPlayer mediaPlayer;
    /**
     * "" means nothing is playing: stopPlay resets it, and startPlay sets it only after a player
     * was created.
     */
    private String fileName = "";
    /**
     * Base volume: it is used for every new player, and the fade steps scale it.
     */
    private float volume = 1f;
    private boolean isPaused = false;
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Non-null only while a fade is running, so it also serves as the "fading" flag checked by
     * startPlay, setVolume and fadeOutStop.
     */
    private Runnable fadeOutRunnable;

    public static BgmPlayer getInstance() {
        if (instance == null) {
            instance = new BgmPlayer();
        }
        return instance;
    }

    /**
     * Opens an asset into a prepared MediaPlayer; null when it cannot be played.
     */
    static MediaPlayer createPlayer(String assetPath, float volume) {
        MediaPlayer player = new MediaPlayer();
        try {
            AssetFileDescriptor afd = App.getInstance().getAssets().openFd(assetPath);
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            // setDataSource has already taken the descriptor, so it can be closed before prepare.
            afd.close();
            player.setVolume(volume, volume);
            player.prepare();
            return player;
        } catch (Exception e) {
            // A half-built player is released so its native resources are freed, and null tells
            // callers to skip playback.
            player.release();
            return null;
        }
    }

    /**
     * Stops and releases player, whatever state it is in.
     */
    static void releasePlayer(MediaPlayer player) {
        try {
            // stop throws in some player states, such as after an error; swallowing that lets
            // release still run.
            player.stop();
        } catch (Exception e) {
        }
        player.release();
    }

    /**
     * @param fileName file under assets/bgm/. The same BGM keeps playing.
     */
    public void startPlay(String fileName) {
        // Same file with no fade running: only the volume is reapplied, so the track keeps its
        // position instead of restarting.
        if (mediaPlayer != null && fileName.equals(this.fileName) && fadeOutRunnable == null) {
            mediaPlayer.setVolume(volume, volume);
            return;
        }
        // This also cancels a pending fade, so a fading track is cut and the new or same file
        // starts fresh.
        stopPlay();
        mediaPlayer = createPlayer(ASSET_DIR + fileName, volume);
        if (mediaPlayer == null) {
            // fileName stays "" here, so a later call with the same name tries to open the file
            // again.
            return;
        }
        this.fileName = fileName;
        mediaPlayer.setLooping(true);
        mediaPlayer.start();
    }

    public void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            isPaused = true;
        }
    }

    public void resume() {
        if (mediaPlayer != null && isPaused) {
            // Only a player stopped by pause() is restarted; the flag is cleared either way.
            mediaPlayer.start();
        }
        isPaused = false;
    }

    public void stopPlay() {
        if (fadeOutRunnable != null) {
            handler.removeCallbacks(fadeOutRunnable);
            fadeOutRunnable = null;
        }
        if (mediaPlayer != null) {
            releasePlayer(mediaPlayer);
            mediaPlayer = null;
        }
        fileName = "";
        isPaused = false;
    }

    /**
     * Lowers the volume to 0 over a second, then stops.
     */
    public void fadeOutStop() {
        // Nothing is playing, or a fade is already running: a second call must not post a second
        // runnable.
        if (mediaPlayer == null || fadeOutRunnable != null) {
            return;
        }
        fadeOutRunnable = new Runnable() {
            // Trace: the first run sets step 9 and volume×0.9, then runs again every 100 ms down
            // to step 1 (×0.1). At step 0 it stops, about 900 ms after the call.
            int step = FADE_OUT_STEPS;

            @Override
            public void run() {
                step--;
                if (step <= 0) {
                    stopPlay();
                    return;
                }
                // This reads the current volume field, so a setVolume call during the fade changes
                // the rest of the curve.
                float stepVolume = volume * step / FADE_OUT_STEPS;
                mediaPlayer.setVolume(stepVolume, stepVolume);
                handler.postDelayed(this, FADE_OUT_STEP_MILLIS);
            }
        };
        handler.post(fadeOutRunnable);
    }

    /**
     * Volume (0..1) for the next play; UNSET_VOLUME keeps the current one.
     */
    public void rewriteVolume(float volume) {
        // Exact float comparison is enough here, because callers pass the constant itself.
        if (volume != UNSET_VOLUME) {
            this.volume = volume;
        }
    }

    /**
     * Volume (0..1) for the BGM now playing and the next one.
     */
    public void setVolume(float volume) {
        this.volume = volume;
        // While fading, the runnable owns the player's volume, so only the stored value changes
        // here.
        if (mediaPlayer != null && fadeOutRunnable == null) {
            mediaPlayer.setVolume(volume, volume);
        }
    }
}
