/*
 * Plays one voice clip once, picked at random from a JSON list in assets, through a single shared
 * MediaPlayer. startRandomPlay reads and parses the list on every call, picks a file under the
 * given key and starts it. Completion or the next call releases the player. pause, resume and
 * rewriteVolume work as in the background player, but a new volume takes effect only for clips
 * started afterwards.
 */
package com.renralia.joshige.makai.en.bgm;

import android.media.MediaPlayer;

import com.renralia.joshige.makai.en.App;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * ボイス再生（assets/voice/ のファイルを1回再生する）
 */
public class VoicePlayer {

    private static final String ASSET_DIR = "voice/";
    /**
     * Lists of voice files by key, e.g. {"nonmember":["voice_01.wav", ...]}.
     */
    private static final String VOICE_LIST = "voice/voice_list.json";
    /**
     * rewriteVolume with this value keeps the current volume.
     */
    private static final float UNSET_VOLUME = -1f;

    private static VoicePlayer instance;

    private MediaPlayer mediaPlayer;
    /**
     * Applied only when a clip's player is created; a clip already playing keeps its volume.
     */
    private float volume = 1f;
    private boolean isPaused = false;
    private Random random = new Random();

    public static VoicePlayer getInstance() {
        if (instance == null) {
            instance = new VoicePlayer();
        }
        return instance;
    }

    /**
     * Plays one file picked at random from the list under jsonKey.
     */
    public void startRandomPlay(String jsonKey) {
        // Stopping first means a failed lookup still leaves no earlier clip playing.
        stopPlay();
        try {
            InputStream in = App.getInstance().getAssets().open(VOICE_LIST);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int length;
            // Reads the whole list into memory in 1024-byte chunks before parsing it as UTF-8.
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            in.close();
            JSONArray files = new JSONObject(out.toString("UTF-8")).getJSONArray(jsonKey);
            // nextInt(0) would throw, so an empty list ends here with no sound.
            if (files.length() == 0) {
                return;
            }
            // nextInt(n) gives 0 to n-1; with three names each one has index 0, 1 or 2, and it is
            // prefixed with "voice/".
            mediaPlayer = BgmPlayer.createPlayer(ASSET_DIR + files.getString(random.nextInt(files.length())), volume);
        } catch (Exception e) {
            // A missing list, bad JSON, or a key that is absent or not an array all end here
            // silently with no voice.
            return;
        }
        if (mediaPlayer == null) {
            return;
        }
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                stopPlay();
            }
        });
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
            mediaPlayer.start();
        }
        isPaused = false;
    }

    public void stopPlay() {
        if (mediaPlayer != null) {
            BgmPlayer.releasePlayer(mediaPlayer);
            mediaPlayer = null;
        }
        isPaused = false;
    }

    /**
     * Volume (0..1) for the next play; UNSET_VOLUME keeps the current one.
     */
    public void rewriteVolume(float volume) {
        if (volume != UNSET_VOLUME) {
            this.volume = volume;
        }
    }
}
