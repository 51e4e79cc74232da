/*
 * Starts MoviePlayerActivity and passes it the movie path and display options as Intent extras. A
 * numeric id is appended to the movie_path string resource and played with the spinner off. A full
 * URL passed to playMoviewWithSpinner is played with the spinner on. Both routes build their
 * Intent in the private three-argument playMovie. The non-member flag fixed at construction is
 * sent as an extra and also decides the task flag.
 */
package com.renralia.joshige.makai.en.movie;

import android.content.Context;
import android.content.Intent;

import com.renralia.joshige.makai.en.App;
import com.renralia.joshige.makai.en.MoviePlayerActivity;
import com.renralia.joshige.makai.en.R;

/**
 * ムービー再生 Manager
 *
 */
public class PlayMovieManager
{
    /** Context */
    private Context context = null;
    /** 未ログイン時の起動フラグ */
    private boolean launchNonmember = false;

    /**
     * コンストラクタ
     *
     * @param context Context
     * @param isNoLogin 未ログイン起動フラグ
     */
    public PlayMovieManager(Context context, boolean isNoLogin)
    {
        this.context = context;
        this.launchNonmember = isNoLogin;
    }

    /**
     * 動画再生
     *
     * @param numId 動画ID
     * @param visibleController コントローラ表示フラグ
     */
    public void playMovie(int numId, boolean visibleController)
    {
        // No separator is added, so id 12 becomes the movie_path text followed directly by "12".
        playMovie(App.getInstance().getString(R.string.movie_path) + String.valueOf(numId),
                visibleController, false);
    }

    /**
     * 動画再生
     *
     * @param movieUrl 動画URL
     * @param visibleController コントローラ表示フラグ
     */
    public void playMoviewWithSpinner(String movieUrl, boolean visibleController)
    {
        playMovie(movieUrl, visibleController, true);
    }

    /**
     * 動画再生
     *
     * @param movieUrl 動画URL
     * @param visibleController コントローラ表示フラグ
     * @param visibleSpinner Spinner表示フラグ
     */
    private void playMovie(String movieUrl, boolean visibleController, boolean visibleSpinner)
    {

        Intent intent = new Intent(context, MoviePlayerActivity.class);
        intent.putExtra("movie_path", movieUrl);
        intent.putExtra("visible_controller", visibleController);
        intent.putExtra("visible_dialog", visibleSpinner);
        intent.putExtra("launch_nonmember", launchNonmember);

        // FLAG_ACTIVITY_NEW_TASK is added only when launchNonmember is false; a non-member launch
        // starts the player without it.
        if (!launchNonmember)
        {
        	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

}
