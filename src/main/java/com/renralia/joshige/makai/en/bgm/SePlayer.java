/*
 * Plays one short sound effect from assets at full volume. The player is released when the sound
 * finishes or when the next sound starts, using BgmPlayer's createPlayer and releasePlayer.
 */
package com.renralia.joshige.makai.en.bgm;

import android.media.MediaPlayer;

/**
 * 効果音再生（assets/se/ のファイルを1回再生する）
 */
public class SePlayer {

    private static final String DEFAULT_SE = "se/se_default.wav";

    private static SePlayer instance;

    private MediaPlayer mediaPlayer;

    public static SePlayer getInstance() {
        if (instance == null) {
            instance = new SePlayer();
        }
        return instance;
    }

    /**
     * ボタン押下の効果音. A new sound cuts the one still playing.
     */
    public void defaultSePlay() {
        // Rapid presses cut each other off, so at most one effect player exists at a time.
        stopPlay();
        mediaPlayer = BgmPlayer.createPlayer(DEFAULT_SE, 1f);
        if (mediaPlayer == null) {
            return;
        }
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                // Releasing on completion frees the player right away; the field is then null
                // until the next press.
                stopPlay();
            }
        });
        mediaPlayer.start();
    }

    public void stopPlay() {
        if (mediaPlayer != null) {
            BgmPlayer.releasePlayer(mediaPlayer);
            mediaPlayer = null;
        }
    }
}
