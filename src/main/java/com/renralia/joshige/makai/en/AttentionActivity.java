/*
 * Shows a notice screen before the user is asked for app permissions, then moves on once they have
 * been handled. A tap runs the permission decision in permissionButton_OnClick, and the answers
 * come back through onRequestPermissionsResult; both paths end in startAnimation, which fades the
 * button and background out. When the fade ends, onAnimationEnd calls VLinkHelper and starts the
 * recovery-data task, and that task's callback opens the agreement screen. The touch flag lets the
 * fade, and so this whole hand-off, run at most once per activity instance.
 */
package com.renralia.joshige.makai.en;

import android.Manifest;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renralia.joshige.common.permission.PermissionManager;
import com.renralia.joshige.makai.en.adv.VLinkHelper;
import com.renralia.joshige.makai.en.bgm.BgmPlayer;
import com.renralia.joshige.makai.en.bgm.SePlayer;
import com.renralia.joshige.makai.en.delegate.TaskDelegate;
import com.renralia.joshige.makai.en.task.RecoveryConfirmDataTask;
import com.renralia.joshige.makai.en.util.AppTopTransitionHelper;
import com.renralia.joshige.makai.en.util.DisplayHelper;
import com.renralia.joshige.makai.en.util.JsgCommonHelper;
import com.renralia.joshige.makai.en.util.PermissionHelper;
import com.renralia.joshige.makai.en.util.Preference;

/**
 * 許諾前注意喚起Activity.
 */
public class AttentionActivity extends BaseActivity {

    /** 許諾ボタン. */
    private ImageButton permissionButton;

    /** 背景画像. */
    private ImageView topBackground;

    /** 表示のアニメーションオブジェクト. */
    AlphaAnimation anim_on = new AlphaAnimation(0.0f, 1.0f);

    /** 消去のアニメーションオブジェクト. */
    AlphaAnimation anim_off  = new AlphaAnimation(1.0f, 0.0f);

    /** タップ抑制フラグ. */
    Boolean touch = false;

    /**
     * onCreate.
     * @param savedInstanceState 保存したインスタンス
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attention);
        // Stops any background music still playing from the previous screen, so this screen starts
        // silent.
        BgmPlayer.getInstance().stopPlay();

        permissionButton = findViewById(R.id.pop_permission);
        topBackground = findViewById(R.id.attention);

        // OKボタン押下
        permissionButton.setOnClickListener(new View.OnClickListener() {

            /**
             * クリック時処理. 1秒間の連打抑制を行う.
             * @param v ビュー
             */
            @Override
            public void onClick(View v) {
                // クリック連打抑制
                permissionButton.setEnabled(false);

                // 1秒後に再度タップ可能になる
                Handler handler = new Handler();
                // Uses a Handler created on the click's (main) thread to re-enable the button
                // after 1000 ms, so further taps within one second are ignored while a permission
                // dialog or the fade is starting.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        permissionButton.setEnabled(true);
                    }
                }, 1000);
                permissionButton_OnClick();
            }
        });

        // リスナーの登録。アニメーション終了時に次画面に遷移する
        anim_off.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            /**
             * 終了時処理. 許諾確認用の生存通信インタフェース、復旧データ確認APIを実行する.
             * @param animation アニメーション
             */
            @Override
            public void onAnimationEnd(Animation animation) {
                // Runs only after the fade-out finishes, so the server calls start once the screen
                // has cleared; the next screen is opened later, from the recovery task's callback.
                VLinkHelper.accessGetUniqueID();
                getRecoveryConfirmData();
            }
        });
    }

    /**
     * onPause.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * onWindowFocusChanged.
     * @param hasFocus フォーカス変更フラグ
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs each time the window gains focus, so the button width is recalculated both on first
        // display and after returning to this screen.
        if (hasFocus) {
            resizeAttentionLayout();
        }
    }

    /**
     * onRequestPermissionsResult.
     * @param requestCode リクエストコード
     * @param permissions パーミッション
     * @param grantResults 許可結果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // パーミッション要求に対するレスポンス
        if((requestCode == PermissionManager.getPermissionRequestCode()) && PermissionHelper.isCheckPermissionGranted(grantResults,requestCode)){
            // Reached only for the main permission request when PermissionHelper reports it
            // granted; this branch starts no fade, and what follows the dialog is left to
            // PermissionManager.
            PermissionManager.showDialogToRequestPermissionResult(this, requestCode, PermissionHelper.getArrayPermission(),PermissionHelper.getPermissionText(), PermissionHelper.isCheckPermissionGranted(grantResults,requestCode));
        } else {
            // 通知のパーミッション確認
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                // Android12以下の場合は許可可否の確認のみ
                startAnimation();
            } else {
                // 3 is the request code this class passes with the POST_NOTIFICATIONS request, so
                // that answer, granted or refused, leads to the fade; any other result on Android
                // 13 and later, including a refused main request, triggers the notification
                // request next.
                if(requestCode == 3) {
                    // Android ver13に振り分け
                    startAnimation();
                } else {
                    PermissionManager.showDialogToRequestPermission(this,new String[]{Manifest.permission.POST_NOTIFICATIONS},3);
                }
            }
        }
    }

    /**
     * 許諾ダイアログ文言表示. 許諾をしていない場合とOSレベルが13の場合は通知の許諾を判断する.
     */
    private void permissionButton_OnClick() {
        // With no permissions listed in PermissionHelper the fade starts at once; with any not yet
        // granted they are requested under PermissionManager's code; otherwise Android 13 and
        // later still ask for notifications with code 3, while older versions play the tap sound
        // and fade.
        if(PermissionHelper.getArrayPermission().length == 0 ) {
            startAnimation();
        }else if( PermissionHelper.isNotPermissionGranted() ) {
            PermissionManager.showDialogToRequestPermission(this,PermissionHelper.getArrayPermission(),PermissionManager.getPermissionRequestCode());
        }else{
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
                PermissionManager.showDialogToRequestPermission(this,new String[]{Manifest.permission.POST_NOTIFICATIONS},3);
            }else {
                // 効果音を鳴らして画面遷移
                SePlayer.getInstance().defaultSePlay();

                startAnimation();
            }
        }
    }

    /**
     * 消去アニメーション.
     */
    private void startAnimation(){
        // Later calls, from a second tap or a late permission result, do nothing, so the server
        // calls in onAnimationEnd are not repeated.
        if(!touch) {
            touch = true;
            // Waits 700 ms and then fades over 700 ms, so the views are gone about 1.4 s after the
            // call; fill-after keeps them at zero opacity instead of snapping back.
            anim_off.setStartOffset(700);
            anim_off.setDuration(700);
            anim_off.setFillAfter(true);
            anim_off.setFillEnabled(true);
            // One animation object drives both views, so they fade in step and share the listener
            // set in onCreate.
            permissionButton.startAnimation(anim_off);
            topBackground.startAnimation(anim_off);
        }
    }

    /**
     * 復旧データ存在確認APIを呼出し.
     */
    private void getRecoveryConfirmData() {
        // The task's result decides only whether stored recovery data is wiped; the agreement
        // screen opens in both cases.
        new RecoveryConfirmDataTask().execute(new TaskDelegate<Boolean>() {
            /**
             * 復旧タスクから戻る.
             * @param exist 復旧可否
             */
            @Override
            public void onCompleted(Boolean exist) {
                JsgCommonHelper jsgCommonHelper = new JsgCommonHelper(App.getInstance());
                // 復旧データが存在しない場合は未許諾
                if(!exist){
                    // With no recovery data found, the status, confirm status and recovery SNS id
                    // are emptied and then saved together through Preference.
                    jsgCommonHelper.setStatus("");
                    jsgCommonHelper.setConfirmStatus("");
                    jsgCommonHelper.setRecoverySnsId("");
                    Preference.saveRecoveryData(jsgCommonHelper);
                }
                // 許諾済み、未許諾どちらの場合も利用規約画面へ遷移
                AppTopTransitionHelper.transitionAgreement(AttentionActivity.this);
            }
        });
    }

    /**
     * 許諾確認ボタンのレイアウトサイズ再設定.
     */
    private void resizeAttentionLayout(){
        // Width is 70% of the app screen width, truncated to int: a 1080-pixel screen gives 756
        // pixels, with the height left to the content.
        int width = (int)(new DisplayHelper(this).getAppScreenWidth() * 0.7f);
        // パーミッション用ボタンのサイズを70%にする
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 0, 0, 0);
        lp.gravity = Gravity.CENTER;

        // The new params replace whatever the layout file set for the button, so its margins and
        // gravity become zero margins and centring.
        findViewById(R.id.pop_permission).setLayoutParams(lp);
    }

}
