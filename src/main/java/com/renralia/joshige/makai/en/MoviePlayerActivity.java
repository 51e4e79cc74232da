/*
 * Plays one video whose address and options arrive as intent extras, showing an optional loading
 * dialog until playback is ready. On completion it either opens the app top screen for a
 * non-member launch, or notifies the MoviePlayService held by WebviewActivity and clears it, and
 * then finishes. An error clears that service and, through the false return, ends in the same
 * completion path. The playback position is saved on pause and restored on resume.
 */
package com.renralia.joshige.makai.en;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.renralia.joshige.makai.en.bgm.BgmPlayer;
import com.renralia.joshige.makai.en.dialog.progress.LoadingProgressDialog;
import com.renralia.joshige.makai.en.webapi.MoviePlayService;

/**
 * 動画再生Activity.<br>
 * 動画終了するとMoviePlayServiceで処理済通知をアプリに送る. もしくはAppTopActivityに遷移<br>
 * 直前の映像位置を記憶して一時停止にも対応<br>
 * <br>
 * 動画再生を開始する前に、ローディングダイアログが表示される.再生準備が完了したら自動的に消去<br>
 */
public class MoviePlayerActivity extends BaseActivity {

    /** 再生Video. */
    VideoView video;

    /** 位置記憶. */
    private int currentPosition;

    /** ダイアログ. ローディングを想定 */
    private LoadingProgressDialog dialog = null;

    /**
     * onCreate.
     * @param savedInstanceState 保存したインスタンス
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);

        setContentView(R.layout.activity_movieplayer);
        RelativeLayout moviePlayView = findViewById(R.id.moviePlayer);
        moviePlayView.setBackgroundResource(R.drawable.bg_common); // 背景

        // intentから動画パス、コントローラー表示、ダイアログ表示、非会員起動を取得する。
        video = findViewById(R.id.videoView);
        Intent intent = getIntent();
        String moviePath = intent.getStringExtra("movie_path");
        final boolean parentVisibleController = intent.getBooleanExtra("visible_controller", false);
        boolean parentVisibleDialog = intent.getBooleanExtra("visible_dialog", false);
        final boolean launchNonmember = intent.getBooleanExtra("launch_nonmember", false);

        Uri uri = Uri.parse(moviePath);

        // VideoViewのセットアップ
        video.setVideoURI(uri);

        // Playback controls are attached when the caller asks for them, or whenever the debug_flag
        // string is "1".
        if (parentVisibleController || getString(R.string.debug_flag).equals("1")) {
            // 指定時またはデバッグ時にコントローラーを表示する。
            video.setMediaController(new MediaController(this));
        }

        if (parentVisibleDialog) {
            // ローディングダイアログの作成
            dialog = new LoadingProgressDialog(this);
            dialog.show();
        }

        // 再生開始時
        video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The loading dialog is removed as soon as the player is ready, and playback
                // starts without waiting for another onResume.
                cancelLoadingDialog();
                mp.start();
            }
        });

        // 動画が終了した時のリスナー
        video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // For a non-member launch WebviewActivity is not touched; otherwise its service is
                // notified and the reference cleared, so the same service cannot be notified
                // twice.
                if (launchNonmember) {
                    Intent appTopIntent = new Intent(MoviePlayerActivity.this, AppTopActivity.class);
                    startActivity(appTopIntent);
                } else {
                    MoviePlayService mps = WebviewActivity.getInstance().getMoviePlayServiceInstance();
                    if (mps != null) {
                        mps.onCompletedPlayMovie(); //動画再生処理済通知処理を呼び出す
                    }
                    WebviewActivity.getInstance().setMoviePlayServiceInstance(null);
                }

                finish();
            }
        });

        // エラー時リスナ
        video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                cancelLoadingDialog();
                // Because the service is cleared before returning, the completion call that
                // follows finds it null, so after an error the service is not told that playback
                // finished.
                if (!launchNonmember) {
                    WebviewActivity.getInstance().setMoviePlayServiceInstance(null);
                }

                return false; // falseを返すとエラー時にOnCompletionListenerの処理が呼び出される
            }
        });

    }

    /**
     * onPause.
     */
    @Override
    public void onPause() {
        super.onPause();
        // The position is kept only in this field, so the first onResume seeks to 0.
        currentPosition = video.getCurrentPosition();
        video.pause();
    }

    /**
     * onResume.
     */
    @Override
    public void onResume() {
        super.onResume();
        video.seekTo(currentPosition);
        video.start();
        // Background music is paused on every resume so it does not play over the video.
        BgmPlayer.getInstance().pause();
        WebviewActivity.startNotify = false;
    }

    /**
     * onDestroy.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelLoadingDialog();
    }

    /**
     * ローディングダイアログの破棄.
     */
    private void cancelLoadingDialog() {
        // The field is null after the first call, so calling this from onPrepared, onError and
        // onDestroy in any order is harmless.
        if (dialog == null) {
            return;
        }

        if (dialog.isShowing()) {
            dialog.cancel();
        }
        dialog = null;
    }

}
