/*
 * Title screen: it plays voice and, after a delay, background music, picks one of four background
 * images at random, and offers play, data transfer and support buttons whose look and size depend
 * on isMember. Each button click plays a sound effect and, unless the static isDisplayLock is
 * already set, sets the lock, records urlMode and WebviewActivity's static flags, then starts the
 * next screen or a service. onResume clears the lock again. onDestroy cancels the shared dialogs,
 * drops the pending music start and fades the music out.
 */
package com.renralia.joshige.makai.en;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.renralia.joshige.makai.en.bgm.BgmPlayer;
import com.renralia.joshige.makai.en.bgm.SePlayer;
import com.renralia.joshige.makai.en.bgm.VoicePlayer;
import com.renralia.joshige.makai.en.dialog.alert.BaseAlertDialogs;
import com.renralia.joshige.makai.en.dialog.progress.BaseProgressDialogs;
import com.renralia.joshige.makai.en.service.GameStartService;
import com.renralia.joshige.makai.en.service.TransferStartService;
import com.renralia.joshige.makai.en.util.DisplayHelper;
import com.renralia.joshige.makai.en.util.PermissionHelper;
import com.renralia.joshige.makai.en.util.Preference;

import java.util.Random;

public class AppTopActivity extends BaseActivity {

    // ---------------------------------------------------
    // Static Field
    // ---------------------------------------------------
    public static  BaseAlertDialogs      alertDialog;
    /**
     * Public statics shared with other classes; onDestroy cancels whichever of the two dialogs is
     * non-null.
     */
    public static  BaseProgressDialogs   dialog;
    /**
     * Set by the first accepted button tap and cleared in onResume, so further taps are ignored
     * until this screen comes back to the front.
     */
    public static  boolean               isDisplayLock    = false;
    /**
     * Static, so a volume read from preferences stays for later instances; 0.3 is used only while
     * no stored value exists.
     */
    private static float                 defaultBgmVolume   = 0.3f;
    private static float                 defaultVoiceVolume = 0.7f;

    // ---------------------------------------------------
    // Member Field
    // ---------------------------------------------------
    private FrameLayout  playButton;
    private ImageButton  transferButton;
    private ImageButton  supportButton;
    private Animation    buttonAnim;
    /**
     * Holds the delayed music start so onDestroy can remove it if the screen closes before it
     * fires.
     */
    private final Handler bgmHandler = new Handler();
    
    
    // ---------------------------------------------------
    // Life Cycle
    // ---------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if( !Preference.getAppliVoiceVolume().equals("") )
        {
            // An empty stored value keeps the current default. A non-empty value that isn't a
            // number makes parseFloat throw and stops onCreate.
            defaultVoiceVolume = Float.parseFloat(Preference.getAppliVoiceVolume());
        }
        VoicePlayer.getInstance().rewriteVolume(defaultVoiceVolume);
        VoicePlayer.getInstance().startRandomPlay(getString(R.string.nonmember_voice_json_key));

        // The voice starts at once, while the music waits 1500 ms and reads its volume only when
        // the delay ends.
        bgmHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if( !Preference.getAppliBgmVolume().equals("") )
                {
                    defaultBgmVolume = Float.parseFloat(Preference.getAppliBgmVolume());
                }
                BgmPlayer.getInstance().rewriteVolume(defaultBgmVolume);
                BgmPlayer.getInstance().startPlay(getString(R.string.app_top_bgm_file_name));
            }
        }, 1500);
        
        // データの引継ぎ指定がある場合に取得する.
        Preference.loadRecoveryData(mJoshigeCommonIf);
        
        // The layout is set only after recovery data is loaded and the audio is set up, so
        // findViewById calls must come after this line.
        setContentView(R.layout.activity_apptop);

        playButton = findViewById(R.id.game_start_images);
        transferButton = findViewById(R.id.transfer_data);
        supportButton = findViewById(R.id.support_menu);

        buttonAnim = AnimationUtils.loadAnimation(this, R.anim.button_scale_anim);
        
        playButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Every handler starts the shared scale animation on its own button before running
                // the click logic, so the animation plays even when the lock ignores the tap.
                playButton.startAnimation(buttonAnim);
                playButton_OnClick();
            }
        });

        transferButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                transferButton.startAnimation(buttonAnim);
                transferButton_OnClick();
            }
        });

        supportButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                supportButton.startAnimation(buttonAnim);
                supportButton_OnClick();
            }
        });

        // 共通ステータスを取得しておく.
        mJoshigeCommonIf.getStatus();
        mJoshigeCommonIf.getConfirmStatus();

        ImageView appTopImage = findViewById(R.id.app_top);

        final int RANDOM_RANGE = 10000;
        final int NUM_IMAGE = 4;
        Random rand = new Random();
        // nextInt gives 0 to 9999, so after +1, %4 and +1 the result is 1 to 4. For example, 5
        // becomes 6, then 2, then 3, which selects app_top_3.
        int imageNumber = (rand.nextInt(RANDOM_RANGE) + 1) % NUM_IMAGE + 1;
        
        // Value 1 falls through to default and shows the plain app_top image.
        switch (imageNumber) {
            case 2:
                appTopImage.setImageResource(R.drawable.app_top_2);
                break;
                
            case 3:
                appTopImage.setImageResource(R.drawable.app_top_3);
                break;
                
            case 4:
                appTopImage.setImageResource(R.drawable.app_top_4);
                break;
                
            default:
                appTopImage.setImageResource(R.drawable.app_top);
                break;
        }

        // Only members see the support button; non-members get the other transfer image and no
        // support button.
        if( isMember == true )
        {
            supportButton.setVisibility(View.VISIBLE);
            transferButton.setImageResource(R.drawable.btn_top_transfer_register);
        }
        else
        {
            // 未登録時はサポートボタンの非表示と引き継ぎボタンの画像の切替
            supportButton.setVisibility(View.GONE);
            transferButton.setImageResource(R.drawable.btn_top_transfer);
        }

        animateNonmemberButtons();
    }

    @Override
    public void onStart() {
        super.onStart();

        // This runs on every onStart while permissions are missing, and the top screen stays open
        // beneath the attention screen.
        if (PermissionHelper.isNotPermissionGranted())
        {
            // 注意画面を表示する.
            final Intent  intent = new Intent(AppTopActivity.this, AttentionActivity.class);
            startActivity(intent);
        }
    }


    @Override
    public void onResume()
    {
        super.onResume();
        // Coming back here clears WebviewActivity's startNotify flag, which only the member play
        // path sets to true.
        WebviewActivity.startNotify = false;
        // This is the only place the tap lock is released; if a tapped path doesn't leave or pause
        // this screen, the buttons stay locked.
        isDisplayLock = false;
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            resizeNonmemberLayout();
        }
    }


    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // ダイアログを表示中の場合、アプリが終了するときには表示を終了する.
        if (dialog != null) {
            // The dialogs are static, so an open one is cancelled here to avoid leaving it
            // attached to a destroyed activity.
            dialog.cancel();
        }
        if (alertDialog != null) {
            alertDialog.cancel();
        }

        // Pending callbacks are removed before fading out; otherwise the delayed start could begin
        // the music after this screen is gone.
        bgmHandler.removeCallbacksAndMessages(null);
        BgmPlayer.getInstance().fadeOutStop();
    }


    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * 戻るボタン押下時の処理
     */
    @Override
    public void onBackPressed() {
        // BaseActivityのコードは読み込まない.
    }
    
    
    /**
     * 遊ぶボタンタップ時の処理
     */
    private void playButton_OnClick()
    {
        // The click sound plays even when the lock rejects the tap.
        SePlayer.getInstance().defaultSePlay();
        
        if( isDisplayLock == false )
        {
            // Transfer mode is cleared and urlMode reset, so the next web screen opens its normal
            // page rather than a transfer page.
            WebviewActivity.transfer = false;
            isDisplayLock = true;
            urlMode = TopUrlMode.None;
            // Members open the popup banner screen when popup IDs are stored, or else
            // WebviewActivity. Non-members hand over to GameStartService and this screen stays
            // open.
            if(isMember == true)
            {
                // ポップアップバナーが存在する場合は該当画面を、画面表示する.
                if( !Preference.getPopupIds().equals("") )
                {
                    final Intent intent = new Intent(AppTopActivity.this, PopupbannerActivity.class);
                    // 注意画面を表示する場合のパターン.
                    intent.putExtra("activity_name", "attention");
                    startActivity(intent);
                    AppTopActivity.this.finish();
                }
                else
                {
                    // startNotify is raised only on this path and is cleared again by onResume of
                    // this screen.
                    WebviewActivity.startNotify = true;
                    WebviewActivity.isDisplayPopupView = false;
                    final Intent intent = new Intent(AppTopActivity.this, WebviewActivity.class);
                    startActivity(intent);
                    AppTopActivity.this.finish();
                }
            }
            else
            {
                GameStartService  gameStart = new GameStartService(this);
                gameStart.execute();
            }
        }
    }


    /**
     * 引き継ぎツールボタンタップ時の処理
     */
    private void transferButton_OnClick()
    {
        SePlayer.getInstance().defaultSePlay();
        
        if( isDisplayLock == false )
        {
            // Members get the register-transfer mode with transfer false; non-members get the
            // transfer-data mode with transfer true. TransferStartService is then started either
            // way.
            if(isMember == true)
            {
                WebviewActivity.transfer = false;
                urlMode = TopUrlMode.RegistTransferData;
            }
            else
            {
                WebviewActivity.transfer = true;
                urlMode = TopUrlMode.TransferData;
            }
            // The lock is set after both branches have chosen the mode, so the service always
            // starts with urlMode already set.
            isDisplayLock = true;

            // 引継ぎ用のサービスを起動する.
            TransferStartService  transferStart = new TransferStartService(this);
            transferStart.execute();
        }
    }


    /**
     * サポートボタンタップ時の処理
     */
    private void supportButton_OnClick()
    {
        SePlayer.getInstance().defaultSePlay();
        
        if( isDisplayLock == false )
        {
            WebviewActivity.transfer = false;
            isDisplayLock = true;
            // urlMode tells WebviewActivity that the support button was the entry point; this
            // screen closes right after.
            urlMode = TopUrlMode.TappedSupportButton;
            final Intent intent = new Intent(AppTopActivity.this, WebviewActivity.class);
            startActivity(intent);
            AppTopActivity.this.finish();
        }
    }


    /**
     * 未登録時のボタン類アニメーション.
     */
    private void animateNonmemberButtons() {
        // The button group fades from invisible to opaque over 2000 ms on every creation, for
        // members and non-members alike.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
        alphaAnimation.setDuration(2000);
        View vg = findViewById(R.id.apptop_buttons);
        vg.startAnimation(alphaAnimation);
    }




    /**
     * Sizes are fractions of the app screen. On a 1080 x 1920 screen: play area bottom margin 403,
     * play button 972 x 192, data row 864 x 192 for members or 432 x 192 for non-members, both 249
     * above the bottom, side margin 21.
     */
    private void resizeNonmemberLayout() {
        DisplayHelper helper = new DisplayHelper(this);

        // 各種マージン
        final int GAME_START_IMAGES_MARGIN_BOTTOM = (int)(helper.getAppScreenHeight() * 0.21f);
        
        // ゲームを始めるボタン
        final int GAME_START_WIDTH = (int)(helper.getAppScreenWidth() * 0.9f);
        final int GAME_START_HEIGHT = (int)(helper.getAppScreenHeight() * 0.1f);
        
        // 引き継ぎ・サポートボタン
        final int DATA_BUTTONS_MARGIN_BOTTOM_MEMBER = (int)(helper.getAppScreenHeight() * 0.13f);
        final int SUPPORT_BUTTON_MARGIN_HORIZONTAL = (int)(helper.getAppScreenWidth() * 0.02f);
        
        final int DATA_BUTTONS_WIDTH_MEMBER = (int)(helper.getAppScreenWidth() * 0.8f);
        final int DATA_BUTTONS_HEIGHT_MEMBER = (int)(helper.getAppScreenHeight() * 0.1f);
        
        // 引き継ぎボタン
        final int DATA_BUTTONS_MARGIN_BOTTOM_NONMEMBER = (int)(helper.getAppScreenHeight() * 0.13f);
        final int DATA_BUTTONS_WIDTH_NONMEMBER = (int)(helper.getAppScreenWidth() * 0.4f);
        final int DATA_BUTTONS_HEIGHT_NONMEMBER = (int)(helper.getAppScreenHeight() * 0.1f);
        
        //
        // 各種設定.
        //
        // ゲームをはじめるボタン.
        RelativeLayout.LayoutParams gameStartImagesParams = new RelativeLayout.LayoutParams(
                                        ViewGroup.LayoutParams.WRAP_CONTENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT);
        gameStartImagesParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        gameStartImagesParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        gameStartImagesParams.setMargins(0, 0, 0, GAME_START_IMAGES_MARGIN_BOTTOM);
        findViewById(R.id.game_start_images).setLayoutParams(gameStartImagesParams);

        FrameLayout.LayoutParams gameStartParams = new FrameLayout.LayoutParams(
                                        GAME_START_WIDTH,
                                        GAME_START_HEIGHT);
        gameStartParams.gravity = Gravity.CENTER;
        findViewById(R.id.game_start).setLayoutParams(gameStartParams);
        // The inner play image is enabled only for members; clicks are handled by the outer
        // game_start_images container.
        if( isMember == true )
        {
            findViewById(R.id.game_start).setEnabled(true);
        }
        else
        {
            findViewById(R.id.game_start).setEnabled(false);
        }
        
        // 引き継ぎボタンとサポートボタン.
        if (isMember) {
            // Members get a row at 0.8 screen width so transfer and support fit side by side;
            // non-members get 0.4, since support is GONE.
            RelativeLayout.LayoutParams rpParams = new RelativeLayout.LayoutParams(
                    DATA_BUTTONS_WIDTH_MEMBER,
                    DATA_BUTTONS_HEIGHT_MEMBER);
            rpParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            rpParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            rpParams.setMargins(0, 0, 0, DATA_BUTTONS_MARGIN_BOTTOM_MEMBER);
            findViewById(R.id.data_buttons).setLayoutParams(rpParams);
        }
        else {
            RelativeLayout.LayoutParams rpParams = new RelativeLayout.LayoutParams(
                    DATA_BUTTONS_WIDTH_NONMEMBER,
                    DATA_BUTTONS_HEIGHT_NONMEMBER);
            rpParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            rpParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            rpParams.setMargins(0, 0, 0, DATA_BUTTONS_MARGIN_BOTTOM_NONMEMBER);
            findViewById(R.id.data_buttons).setLayoutParams(rpParams);
        }

        // Support and transfer both have weight 1, so they split the row's width equally when both
        // are visible.
        LinearLayout.LayoutParams supportParams = new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.MATCH_PARENT,
                                        LinearLayout.LayoutParams.MATCH_PARENT,
                                        1.0f);
        supportParams.setMargins(0, 0, SUPPORT_BUTTON_MARGIN_HORIZONTAL, 0);
        findViewById(R.id.support_menu).setLayoutParams(supportParams);

        LinearLayout.LayoutParams transferParams = new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.MATCH_PARENT,
                                        LinearLayout.LayoutParams.MATCH_PARENT,
                                        1.0f);
        // The 0.02-width gap between the two buttons comes from both sides; non-members have no
        // support button, so transfer has no margin.
        if (isMember) {
            transferParams.setMargins(SUPPORT_BUTTON_MARGIN_HORIZONTAL, 0, 0, 0);
        }
        else {
            transferParams.setMargins(0, 0, 0, 0);
        }

        findViewById(R.id.transfer_data).setLayoutParams(transferParams);
    }
}
