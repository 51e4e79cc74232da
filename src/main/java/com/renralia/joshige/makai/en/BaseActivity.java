/*
 * Common base for the app's screens: each instance registers itself with App, sets up notification
 * channels, and hides the system bars on resume and before every touch. A static flag shared by
 * all subclasses records whether one of these activities is in the foreground, and the pause, stop
 * and destroy hooks check it to decide whether music, sound effects and voice should stop.
 */
package com.renralia.joshige.makai.en;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import com.renralia.joshige.makai.en.bgm.BgmPlayer;
import com.renralia.joshige.makai.en.bgm.SePlayer;
import com.renralia.joshige.makai.en.bgm.VoicePlayer;
import com.renralia.joshige.makai.en.download.resource.io.ResourceInfoIO;
import com.renralia.joshige.makai.en.notification.NotificationSettings;
import com.renralia.joshige.makai.en.util.JsgCommonHelper;

public class BaseActivity extends Activity {

    public enum TopUrlMode{
        TransferData,
        RegistTransferData,
        TappedSupportButton,
        None,
    }

    /**
     * Static, so one value is shared by every screen and kept while switching between them.
     */
    public static TopUrlMode urlMode = TopUrlMode.None;

    /**
     * アクティブかどうかを格納.
     */
    private static boolean isMyActivity = true;

    /**
     * 会員かどうかを格納.
     */
    public static boolean isMember = false;
    /**
     * Created in onCreate, so subclasses can use it only from then on; the service-check code
     * reads the user agent and SNS id from it.
     */
    protected JsgCommonHelper mJoshigeCommonIf;

    protected static boolean transfer = false;

    /**
     * onCreate.
     * @param savedInstanceState 保存インスタンス
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isMyActivity = true;

        mJoshigeCommonIf = new JsgCommonHelper(this);
        App.setActivity(this);
        new NotificationSettings().setChannel(this);
    }

    /**
     * onResume.
     */
    @Override
    protected void onResume(){
        super.onResume();
        isMyActivity = true;

        BgmPlayer.getInstance().resume();
        VoicePlayer.getInstance().resume();
        hideSystemBars();
    }

    /**
     * onDestroy.
     */
    @Override
    protected void onDestroy(){
        super.onDestroy();

        // Audio is stopped on destroy only when the shared flag is false, so finishing one screen
        // while another of this class is resumed leaves the music playing.
        if(!isMe()) {
            BgmPlayer.getInstance().stopPlay();
            SePlayer.getInstance().stopPlay();
            VoicePlayer.getInstance().stopPlay();
        }
    }

    /**
     * onPause.
     */
    @Override
    protected void onPause(){
        super.onPause();

        // Android pauses the old activity before the next one resumes, so during a move between
        // these screens the flag is still true here and audio keeps playing; it is then cleared,
        // and the following onStop sees it false only if no other screen of this class has set it
        // again, which happens when the app leaves the foreground.
        if(!isMe()) {
            BgmPlayer.getInstance().pause();
            SePlayer.getInstance().stopPlay();
            VoicePlayer.getInstance().pause();
            ResourceInfoIO.remove();
        }
        isMyActivity = false;
    }

    /**
     * onStop.
     */
    @Override
    protected void onStop(){
        super.onStop();

        if(!isMe()) {
            BgmPlayer.getInstance().pause();
            SePlayer.getInstance().stopPlay();
            VoicePlayer.getInstance().pause();
            ResourceInfoIO.remove();
        }
    }

    /**
     * dispatchTouchEvent. タッチ時にシステムバーを非表示にする.
     * @param ev イベント
     * @return 親クラスの処理結果
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        hideSystemBars();
        return super.dispatchTouchEvent(ev);
    }

    /**
     * isMe.
     * @return isMyActivity
     */
    public static boolean isMe(){

        if (isMyActivity == false) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 遷移フラグ取得.
     * @return transfer
     */
    public static boolean getTransfer() {
        return transfer;
    }

    /**
     * システムバー非表示.
     */
    private void hideSystemBars() {
        Window window = getWindow();
        View decorView = window.getDecorView();

        // Sticky immersive mode lets the user swipe the bars back for a while; reapplying the
        // flags on resume and before each touch is dispatched hides them again.
        int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;

        decorView.setSystemUiVisibility(uiOptions);
    }
}
