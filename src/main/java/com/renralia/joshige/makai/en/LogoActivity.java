/*
 * Runs the launch sequence: choose a server environment, set up and run the service check, show
 * the logo, check for a newer app version, then fade the logo out and move on. Each step starts
 * from the previous step's callback: continueOnCreate leads to the service-check callback, which
 * shows the logo and calls getLatestAppVersion, whose result leads to pleaseUpdate or
 * startAttentionActivity, and the fade's end calls checkPermission. The logo ImageView is created
 * in the service-check callback and must exist before startAttentionActivity animates it.
 */
package com.renralia.joshige.makai.en;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.renralia.joshige.common.servicecheck.JsgServiceCheck;
import com.renralia.joshige.makai.en.adv.VLinkHelper;
import com.renralia.joshige.makai.en.bgm.BgmPlayer;
import com.renralia.joshige.makai.en.delegate.ActivityServiceDelegate;
import com.renralia.joshige.makai.en.service.AppVersionCheckService;
import com.renralia.joshige.makai.en.service.LogoService;
import com.renralia.joshige.makai.en.util.AppTopTransitionHelper;
import com.renralia.joshige.makai.en.util.PermissionHelper;
import com.renralia.joshige.makai.en.util.Preference;

import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

/**
 * Logo画面Activity.
 */
public class LogoActivity extends BaseActivity {

    /** ロゴ画像. */
    private ImageView image;
    /** パッケージ名. */
    private String packageName = "";
    /** バージョコード. */
    private int versionCode = 0;

    /** 消去のアニメーションオブジェクト. */
    AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);

    /**
     * onCreate.
     * @param savedInstanceState 保存したインスタンス
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the debug_flag string is "1", the rest of startup waits for a pick in the
        // environment dialog; otherwise production is set and startup continues at once.
        if (getString(R.string.debug_flag).equals("1")) {
            showEnvironmentSelector();
        } else {
            App.getEnvironmentHelper().setProduction();

            continueOnCreate();
        }

        // アプリバージョン処理
        packageName = getPackageName();
        PackageManager packageManager = getPackageManager();
        try {
            // Set here but read only later, in getLatestAppVersion's callback; if the package
            // cannot be found it stays 0, so any nonzero server version counts as newer.
            versionCode = packageManager.getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * onResume.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * onPause.
     */
    @Override
    public void onPause() {
        super.onPause();
        cancelLoad();
    }

    /**
     * onStop.
     */
    @Override
    public void onStop() {
        super.onStop();
        cancelLoad();
    }

    /**
     * 接続環境選択ダイアログ表示.
     */
    private void showEnvironmentSelector() {
        final String[] selectTexts = {
                getString(R.string.makai_en_production_environment),
                getString(R.string.makai_en_staging_environment),
                getString(R.string.makai_en_test_environment)
        };

        // The dialog cannot be cancelled, so startup continues only once an environment is tapped;
        // indexes 0, 1 and 2 follow the order of selectTexts.
        AlertDialog.Builder environmentSelectorDialog = new AlertDialog.Builder(this);
        environmentSelectorDialog.setTitle(R.string.environment_dialog_title).setItems(selectTexts, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int index) {
                switch (index) {
                    case 0:
                        App.getEnvironmentHelper().setProduction();
                        break;
                    case 1:
                        App.getEnvironmentHelper().setStaging();
                        break;
                    case 2:
                        App.getEnvironmentHelper().setTest();
                        break;
                }

                continueOnCreate();
            }
        }).setCancelable(false).create().show();
    }

    private void continueOnCreate() {
        // パーミッション許可済みの場合のみ、サーバーへの疎通を試みる
        if(!PermissionHelper.isNotPermissionGranted()){
            VLinkHelper.accessGetUniqueID();
        }

        // アプリ情報を元にした部分はまとめておく
        App.getJsgServiceCheck().initJsgServiceCheck(App.getEnvironmentHelper().getAppId(), getResources().getDrawable(R.drawable.icon_push), App.getEnvironmentHelper().isDebugForJsgServiceCheck());
        App.getJsgServiceCheck().onceForceCheck();
        // Stored start data is loaded into the helper only when it has no SNS id yet, before getUA
        // and getAppSnsId are read for the check below.
        if (StringUtils.isEmpty(mJoshigeCommonIf.getAppSnsId())) {
            Preference.loadAppStartData(mJoshigeCommonIf);
        }

        // サービス状態のチェック後にロゴを表示する
        App.getJsgServiceCheck().serviceCheck(this, mJoshigeCommonIf.getUA(), mJoshigeCommonIf.getAppSnsId(), new JsgServiceCheck.CompleteCheckInterface() {
            @Override
            public void onCompleteCheck() {
                // サウンド停止
                BgmPlayer.getInstance().stopPlay();

                // The logo is built in code on a white background and replaces the content view;
                // it is stored in the image field that startAttentionActivity later fades.
                FrameLayout frame = new FrameLayout(LogoActivity.this);
                // ロゴ表示
                setContentView(frame);
                Bitmap img = BitmapFactory.decodeResource(getResources(), R.drawable.logo);
                image = new ImageView(LogoActivity.this);
                image.setImageBitmap(img);
                image.setBackgroundColor(Color.rgb(255, 255, 255));
                frame.addView(image);

                // 通信開始
                getLatestAppVersion();
            }
        });
    }

    /**
     * ストア誘導.
     * @param updateType アップデート種別
     */
    private void pleaseUpdate(int updateType) {
        AlertDialog.Builder pleaseUpdate = new AlertDialog.Builder(this);
        pleaseUpdate.setTitle("An Update is Available.");
        pleaseUpdate.setMessage(
                getString(R.string.store_app_name) + "has a new system update.Please update your application now.");
        // Not cancellable: for the force types no button leads to startAttentionActivity, so
        // startup stops at this dialog.
        pleaseUpdate.setCancelable(false);
        pleaseUpdate.setPositiveButton("Update", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // マーケットアプリ起動
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + packageName));
                try {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // 即停止
        if (updateType == getResources().getInteger(R.integer.update_all_force) ||
                updateType == getResources().getInteger(R.integer.update_andro_force)) {
            pleaseUpdate.show();
        }
        // 任意アップデート
        else if (updateType == getResources().getInteger(R.integer.update_all_later) ||
                updateType == getResources().getInteger(R.integer.update_andro_later)) {
            // Only the optional update types get a Later button, which continues on the normal
            // startup path.
            pleaseUpdate.setNegativeButton("Later", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // 次画面処理
                    startAttentionActivity();
                }
            });

            pleaseUpdate.show();
        }
        // バージョンチェック強制なし
        else {
            // Any other update type, including unknown values, skips the prompt entirely.
            startAttentionActivity();
        }
    }

    /**
     * バージョンチェック.
     */
    private void getLatestAppVersion() {
        // アップデートチェックのための最新バージョン取得
        new AppVersionCheckService().execute(new ActivityServiceDelegate<HashMap<String, Integer>>() {
            // The update prompt appears only when the server version is nonzero and above the
            // installed one: installed 10 with server 11 prompts, while server 10 or 0 goes
            // straight on.
            @Override
            public void onCompleted(HashMap<String, Integer> result) {
                // 最新バージョンとアップデート種別を取得
                if (versionCode < result.get("version") && result.get("version") != 0) {
                    // 任意・強制アップデートの確認
                    pleaseUpdate(result.get("updateType"));
                } else {
                    // 次画面処理
                    startAttentionActivity();
                }
            }
        });
    }

    /**
     * 次Actviity開始. 設定した間隔でフェードアウトを開始する.
     */
    private void startAttentionActivity() {

        // The fade starts only after LogoService completes.
        new LogoService().execute(new ActivityServiceDelegate<Void>() {
            @Override
            public void onCompleted(Void result) {
                AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // 許諾画面に遷移
                        checkPermission();
                    }
                });
                // Holds the logo for 1000 ms and then fades it over 2000 ms, so checkPermission
                // runs about 3 s after the service finishes; fill-after keeps the logo hidden
                // meanwhile.
                anim.setStartOffset(1000);
                anim.setDuration(2000);
                anim.setFillAfter(true);
                anim.setFillEnabled(true);
                image.startAnimation(anim);
            }
        });
    }

    /**
     * 許諾済みか否かの確認&遷移.
     * 既に許諾済みの場合は利用規約画面に遷移する
     */
    private void checkPermission() {

        // Users still missing permissions go to the notice screen, and this activity is finished
        // so Back does not return to the logo; others go straight to the agreement screen.
        if(PermissionHelper.isNotPermissionGranted()){
            // 初回起動時 許諾画面に遷移
            Intent i = new Intent(LogoActivity.this, AttentionActivity.class);
            startActivity(i);
            finish();
        }else{
            AppTopTransitionHelper.transitionAgreement(LogoActivity.this);
        }
    }

    /**
     * 中断時の処理.
     */
    private void cancelLoad() {
    }
}
