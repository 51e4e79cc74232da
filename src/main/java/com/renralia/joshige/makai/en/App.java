/*
 * Application subclass that sets up process-wide services at start and hands out shared objects
 * through static accessors. The constructor stores the instance, so onCreate can already call
 * getInstance. onCreate initialises Repro with any stored push token and SNS ID, creates the
 * EnvironmentHelper read by the screens through getEnvironmentHelper, and gets Firebase Analytics.
 * When a string resource flag allows it, onCreate also configures Adjust and registers callbacks
 * that forward activity resume and pause to it. The activity and PurchaseService references are
 * only stored and returned, so they stay null until some caller sets them.
 */
package com.renralia.joshige.makai.en;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.multidex.MultiDex;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.LogLevel;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.renralia.joshige.common.servicecheck.JsgServiceCheck;
import com.renralia.joshige.makai.en.service.PurchaseService;
import com.renralia.joshige.makai.en.util.EnvironmentHelper;
import com.renralia.joshige.makai.en.util.Preference;

import io.repro.android.Repro;

public class App extends Application {
	
	// ---------------------------------------------------
	// Static Field
	// ---------------------------------------------------
	private static App instance;
	/**
	 * Filled only by setActivity; this class never reads it, and it stays null until some caller
	 * registers an activity.
	 */
	private static Activity activity;
	/**
	 * Created when the class loads, so getJsgServiceCheck never returns null.
	 */
	private static JsgServiceCheck jsgServiceCheck = new JsgServiceCheck();
	/**
	 * Null until onCreate runs, so getEnvironmentHelper must not be used before the Application
	 * has been created.
	 */
	private static EnvironmentHelper environmentHelper;
	private static PurchaseService purchaseService = null;

	// ---------------------------------------------------
	// Member Field
	// ---------------------------------------------------
	private FirebaseAnalytics firebaseAnalytics;

	// ---------------------------------------------------
	// Life Cycle
	// ---------------------------------------------------
	@Override
	protected void attachBaseContext(Context context) {
		super.attachBaseContext(context);
		// MultiDex has to be installed here, before onCreate or any class from a secondary dex
		// file is loaded.
		MultiDex.install(this);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		//ReproSDK の初期化
		Repro.setup(this, getString(R.string.repro_sdk_token));

		//アプリ起動時のSnsIDとトークンの取得・設定
		String repro_token = getInstance().getSharedPreferences(getInstance().getString(R.string.preference_name_repro_token), Context.MODE_PRIVATE)
				.getString(getInstance().getString(R.string.preference_key_repro_token), "");
		// Both values count as missing when they equal the empty string.
		String saved_app_sns_id = Preference.getSavedAppSnsId();

		// ReproSDKのユーザ登録、PUSHの受信設定.
		if (!repro_token.equals("") && !saved_app_sns_id.equals(""))    // ReproTokenとSnsIDがあるときはログインと同じ初期化.
		{
			// With a saved token and SNS ID, Repro receives both, matching what happens at login.
			Repro.setPushRegistrationID(repro_token);                        // ReproSDKにトークンを送信
			Repro.setUserID(saved_app_sns_id);                            // ReproSDKにSnsIDを送信
		}
		else
		{
			// If either value is missing, only push notifications are enabled and no user ID is
			// sent.
			Repro.enablePushNotification();     // PUSH通知を有効にする.
		}
		
		// 環境設定のヘルパークラスを生成.
		environmentHelper = new EnvironmentHelper(this.getApplicationContext());

		// 本部グーグルタグの初期化.
		firebaseAnalytics = FirebaseAnalytics.getInstance(this);
		
		// アドジャストの初期化... 広告有効フラグが無効な場合のみ.
		if (this.getString(R.string.advertisement_flag).equals("0"))
		{
			String			adjustAppToken    = this.getString(R.string.adjust_app_token);
			String			environmentStr    = "";
			AdjustConfig	adjustConfig      = null;

			// デバッグフラグが有効の場合、テストレポート設定とする.
			if (this.getString(R.string.debug_flag).equals("1") == true)
			{
				// A debug_flag of "1" sends Adjust reports to the sandbox; any other value,
				// including an empty one, uses production.
				environmentStr = AdjustConfig.ENVIRONMENT_SANDBOX;
			}
			else
			{
				environmentStr = AdjustConfig.ENVIRONMENT_PRODUCTION;
			}

			adjustConfig = new AdjustConfig(this, adjustAppToken, environmentStr);

			adjustConfig.setLogLevel(LogLevel.INFO);
			Adjust.onCreate(adjustConfig);

			// Adjust's onCreate only stores the config; the lifecycle callbacks below send it
			// resume and pause for every activity.
			this.registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());
		}
	}


	/**
	 * 終了処理.
	 */
	@Override
	public void onTerminate() {
		super.onTerminate();
		// 処理なし
	}
	
	
	// ---------------------------------------------------
	// Accessor
	// ---------------------------------------------------
	public App() {
		// The framework builds the Application before attachBaseContext and onCreate, so instance
		// is set before any other code can read it.
		instance = this;
	}
	
	
	/**
	 * インスタンス取得.
	 */
	public static App getInstance() {
		return instance;
	}
	
	
	/**
	 * アクティビティを登録する.
	 * @param activity
	 */
	public static void setActivity(Activity activity) {
		App.activity = activity;
	}
	
	
	/**
	 * アクティビティを取得する.
	 */
	public static Activity getActivity() {
		return App.activity;
	}
	
	
	/**
	 * ジョシゲサービスチェック.
	 */
	public static JsgServiceCheck getJsgServiceCheck() {
		return jsgServiceCheck;
	}
	
	
	/**
	 * 環境設定のヘルパークラスを取得生成.
	 */
	public static EnvironmentHelper getEnvironmentHelper() {
		return environmentHelper;
	}
	
	
	/**
	 * 本部グーグルタグのインスタンスを取得する.
	 */
	public FirebaseAnalytics getFirebaseAnalytics() {
		return this.firebaseAnalytics;
	}
	
	
	/**
	 * セットアップ済みのPurchaseServiceをセットする.
	 * @param purchaseService
	 */
	public static void setPurchaseService(PurchaseService purchaseService) {
		App.purchaseService = purchaseService;
	}
	
	
	/**
	 * PurchaseServiceを取得する.
	 * @return PurchaseService
	 */
	public static PurchaseService getPurchaseService() {
		return App.purchaseService;
	}
	
	
    /**
     * Listener implementation that enables lifecycle callbacks tracking for Adjust.
     */
    private static final class AdjustLifecycleCallbacks implements ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
            // 処理なし
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // 処理なし
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Resume and pause are forwarded for every activity in the app; the other lifecycle
            // events are ignored.
            Adjust.onResume();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // 処理なし
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            // 処理なし
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // 処理なし
        }
    }
    
}
