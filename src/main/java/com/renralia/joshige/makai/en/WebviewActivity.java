/*
 * Hosts the app's web content in one WebView and routes what the pages do back into native code.
 * onCreate picks the first URL from urlMode and transfer, then sets up the WebView, the menu popup
 * with its slide animations, the support buttons and a JavaScript confirm bridge. It ends by
 * either opening the popup or loading that URL. CustomWebViewClient drives every navigation:
 * onPageStarted shows the loading cover and runs commands carried in URLs,
 * shouldOverrideUrlLoading catches charge, link, transfer-response and mail URLs, and
 * onPageFinished unlocks the footer, shows billing errors and checks session age. Static flags
 * such as startNotify, isDisplayPopupView, incompleteSettlementing and chargeErrorReponseCode are
 * shared with other classes and reset at fixed points in the resume and page-finish paths.
 */
package com.renralia.joshige.makai.en;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.android.billingclient.api.BillingClient;
import com.renralia.joshige.common.servicecheck.JsgServiceCheck;
import com.renralia.joshige.makai.en.adv.AdvHelper;
import com.renralia.joshige.makai.en.adv.VLinkHelper;
import com.renralia.joshige.makai.en.bgm.SePlayer;
import com.renralia.joshige.makai.en.delegate.ActivityServiceDelegate;
import com.renralia.joshige.makai.en.delegate.OverSessionDialogDelegate;
import com.renralia.joshige.makai.en.delegate.TaskDelegate;
import com.renralia.joshige.makai.en.dialog.alert.OverSessionTimeDialog;
import com.renralia.joshige.makai.en.footer.FooterAnimator;
import com.renralia.joshige.makai.en.footer.FooterButtonSetter;
import com.renralia.joshige.makai.en.footer.FooterHelper;
import com.renralia.joshige.makai.en.footer.FooterType;
import com.renralia.joshige.makai.en.movie.PlayMovieManager;
import com.renralia.joshige.makai.en.notification.LocalNotificationSetting;
import com.renralia.joshige.makai.en.reachability.Reachability;
import com.renralia.joshige.makai.en.reachability.ReachabilityInterface;
import com.renralia.joshige.makai.en.service.AppStartingService;
import com.renralia.joshige.makai.en.service.PageStartService;
import com.renralia.joshige.makai.en.service.PurchaseService;
import com.renralia.joshige.makai.en.task.CheckSessionTask;
import com.renralia.joshige.makai.en.task.SaveImageAsyncTask;
import com.renralia.joshige.makai.en.util.ChargeHelper;
import com.renralia.joshige.makai.en.util.DisplayHelper;
import com.renralia.joshige.makai.en.util.DownloadProgressHelper;
import com.renralia.joshige.makai.en.util.JsgChargeHelper;
import com.renralia.joshige.makai.en.util.LocationViewHelper;
import com.renralia.joshige.makai.en.util.MailHelper;
import com.renralia.joshige.makai.en.util.MovieType;
import com.renralia.joshige.makai.en.util.PermissionHelper;
import com.renralia.joshige.makai.en.util.Preference;
import com.renralia.joshige.makai.en.util.UriWrapper;
import com.renralia.joshige.makai.en.webapi.MoviePlayService;
import com.renralia.joshige.makai.en.webapi.WebDTO;
import com.renralia.joshige.makai.en.webapi.WebServiceController;
import com.renralia.joshige.makai.en.webapi.WebServiceControllerFactory;
import com.renralia.joshige.makai.en.webviewif.ControlButton;
import com.renralia.joshige.makai.en.webviewif.ControlUrl;
import com.renralia.joshige.makai.en.webviewif.ControlView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * WebView画面
 *
 */
public class WebviewActivity extends BaseJsgServiceCheckActivity implements ControlButton, ControlUrl, ControlView {

    // メニューID
    private static final int MENU_RELOAD = 0;
    /**
     * Item IDs used both when adding the options menu items and when finding them again in
     * onPrepareOptionsMenu and onOptionsItemSelected, so the two values must stay distinct.
     */
    private static final int MENU_EXIT = 1;

    /**
     * Bound in onCreate and set to null by clearWebView during onDestroy; isNotExistWebView
     * reports that null state to callers of the ControlView interface.
     */
    private WebView webView;
    /**
     * Set for connection, host-lookup and timeout errors; while true, onPageStarted and
     * onPageFinished keep the WebView hidden, and the error dialog's OK button clears it before
     * reloading.
     */
    private Boolean ErrorFlag = false;
    /**
     * Set for unknown and redirect-loop errors; while true, back() does nothing and the options
     * menu stays visible even when locked; the next onPageFinished clears it.
     */
    private Boolean NotFoundErrorFlag = false;
    /**
     * Static so other classes can reach the popup; each onCreate rebinds it. Its visibility
     * decides whether the WebView accepts touches and whether the WebView is shown after a page
     * finishes.
     */
    public static RelativeLayout menupopupLayout;
    /**
     * Toggled only by showLockView and hideLockView, and read only by onPrepareOptionsMenu to hide
     * both menu items.
     */
    private boolean isDisplayLock = false;
    /**
     * Static like menupopupLayout; its end listener hides the WebView once the popup has slid
     * fully in.
     */
    public static Animation inAnimation;
    private Animation outAnimation;
    private Animation backviewOutAnimation;
    /**
     * Shows the loading layout from onPageStarted and hides it again in onPageFinished.
     */
    private LocationViewHelper locationViewHelper = null;
    /**
     * Checked after the app-start service completes, so the popup banner is not opened while a
     * download progress view is showing.
     */
    DownloadProgressHelper downloadProgressHelper = null;
    private ImageButton closeButton;
    private ImageButton contactButton;
    /**
     * Assigned only inside the billing error dialog, just before its Information button loads it.
     */
    private String contactUrl;
    private ImageButton transferButton;
    private ImageButton deviceavailableButton;
    private ImageButton rulesButton;
    private ImageButton commercialtransactionButton;
    private ImageButton privacypolicyButton;
    private ImageButton purchasehistoryButton;
    /**
     * Created lazily on the first resume and then reused; each registerReachability call only
     * replaces its listener and registers it again.
     */
    private Reachability reachability;
    /**
     * Full-screen cover that swallows every touch; setLoadingButton shows it while a page loads,
     * and activeButton or nonActiveButton hide it.
     */
    private View reloadView;
    private MailHelper mMailHelper;
    /**
     * When false, the next onResumeAfterJsgServiceCheck skips the session and app-start checks
     * once and sets it back to true.
     */
    public static boolean startNotify = true;
    //ポップアップして良いか判定するフラグポップアップが複数表示されるため制御するフラグ
    public static boolean isDisplayPopupView = true;

    // Charge Start /////////////////////////////////////
    public static boolean incompleteSettlementing = false;
    /**
     * Read in onPageFinished on a charge result page: any code other than OK or USER_CANCELED
     * produces a dialog, after which the field goes back to 0, the OK code.
     */
    public static int chargeErrorReponseCode = 0;
    public static boolean retryMessage = true;
    public static boolean retryProcess = true;
    /**
     * Supplies the purchase service and checkRetryCharge, which resume or retry a charge from a
     * saved request URL.
     */
    private ChargeHelper chargeIf;
    /**
     * Holds the saved charge request URL, the pending-purchase state and the site callback URL
     * that are consulted on each navigation.
     */
    private JsgChargeHelper mJoshigeChargeIf;
    // Charge End /////////////////////////////////////

    // Fotter
    private FooterHelper mFooterIf;
    /**
     * Replaced only through setFooterParams and only by a list of exactly six entries; until then
     * it is null, and the footer helper calls that receive it sit inside try blocks.
     */
    private ArrayList<String> footerParams; // 設定されるボタンのパラメータ用変数

    /**
     * Chosen in onCreate from urlMode; an unknown or redirect-loop error with no back history
     * rebuilds it from the stored start URL.
     */
    private String topUrl; // Topページ URL（条件分岐有？）
    /**
     * Time in milliseconds of the last finished site page; 0 means none yet, which makes
     * onPageFinished skip the session-age check.
     */
    private long lastSiteLoadTime = 0; // 最終サイトロード時間

    /**
     * Kept so other code can fetch the movie service through the activity; this class only stores
     * and returns it.
     */
    private MoviePlayService moviePlayServiceInstance;

    /**
     * Call kinds passed to CheckSessionTask; within this class only CALL_KIND_TRANSFER is passed,
     * after a successful data transfer.
     */
    public static final String CALL_KIND_APP_START = "0";
    public static final String CALL_KIND_TRANSFER = "1";

    /**
     * Static handle returned by getInstance; each onCreate overwrites it with the newest activity.
     */
    private static WebviewActivity instance;
    /**
     * Passed to AppStartingService and set back to false at the end of every
     * onResumeAfterJsgServiceCheck.
     */
    public static boolean popupBannerActive = false;

    /**
     * Runs in a fixed order: charge and mail helpers, topUrl from urlMode, layout and insets,
     * WebView settings, the popup and its animations, the buttons, the user agent, the confirm
     * bridge, cookies, the footer, then the first load. topUrl has to be built before loadCookie
     * and the final loadUrl, which both use it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 広告用access（アプリ起動時は常に行う）
        VLinkHelper.accessVLinkAPI();

        // Set before the helpers below are built, so any getInstance call made during the rest of
        // onCreate already sees this activity.
        instance = this;

        // 課金通信URLを設定
        String errorUrl = App.getEnvironmentHelper().getJoshigeUrl();
        String connectionErrorUrl = getString(R.string.access_error_url);

        // IAPハンドラのインスタンス取得
        chargeIf = new ChargeHelper(this);

        // JoshigeCommomLibの課金インスタンス取得
        mJoshigeChargeIf = new JsgChargeHelper(this, App.getEnvironmentHelper().getAppId(), getString(R.string.advertisement_flag), getString(R.string.advertisement_type));

        //Mail機能利用するためのインスタンス生成
        mMailHelper = new MailHelper(this);

        // Mode
        if (TopUrlMode.TransferData == urlMode) {
            //引継ぎ用topURL(引継ぎ用URL先頭＋APPID)
            topUrl = App.getEnvironmentHelper().getJoshigeUrl() + getString(R.string.jsg_transfer_start_request_url) + App.getEnvironmentHelper().getAppId();
        } else if (TopUrlMode.RegistTransferData == urlMode) {
            //登録用topURL(新）引継ぎ版（基本アプリのタイトルでこの画面に遷移する場合は設定されている）
            topUrl = App.getEnvironmentHelper().getJoshigeUrl() + getString(R.string.jsg_transfer_top_url) + App.getEnvironmentHelper().getAppId();
        } else {
            //カスタムスキームで立ち上がった時を考慮して、Topは本来の開始URLへ遷移
            if (TopUrlMode.None == urlMode || TopUrlMode.TappedSupportButton == urlMode) {
                // None and TappedSupportButton both start from the stored start URL S, which
                // becomes S + "?" + the app-id parameter key + the app id; other modes outside
                // these branches leave topUrl unassigned.
                topUrl = Preference.getStartUrl();
                // When no start URL is stored outside a transfer, a dialog that cannot be
                // cancelled offers only to finish, but onCreate still runs on and appends the
                // query to the empty string.
                if (topUrl.equals("") && !transfer) {
                    // 起動URLが無い場合エラー
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage("起動URLが不明です。");
                    builder.setPositiveButton("App Exit", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                    builder.setCancelable(false);
                    AlertDialog alert = builder.create();
                    alert.show();
                }
                topUrl = topUrl + "?" + getString(R.string.jsg_access_param_app_id) + App.getEnvironmentHelper().getAppId();
            }
        }

        setContentView(R.layout.activity_webview);

        // Pads the root view by the system bar insets, and at the bottom uses the keyboard height
        // while the keyboard is visible so the page stays above it; returning CONSUMED keeps child
        // views from applying the same insets a second time.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, windowInsets) -> {
            boolean isKeyboardVisible = windowInsets.isVisible(WindowInsetsCompat.Type.ime());
            int imeHeight = windowInsets.getInsets(WindowInsetsCompat.Type.ime()).bottom;

            //　get system bar(Status Bar / Navigation Bar) metrics
            Insets systemBarsInsets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(
                    systemBarsInsets.left,
                    systemBarsInsets.top,
                    systemBarsInsets.right,
                    isKeyboardVisible ? imeHeight : systemBarsInsets.bottom
            );

            // indicate that we have consumed window inset
            return WindowInsetsCompat.CONSUMED;
        });

        webView = findViewById(R.id.webView);
        // An empty anonymous subclass, so every WebView callback goes to CustomWebViewClient
        // below.
        webView.setWebViewClient(new CustomWebViewClient() {
        });
        menupopupLayout = findViewById(R.id.menupopupLayout);
        // The popup starts hidden, so the visibility check a few lines below always shows the
        // WebView during onCreate.
        menupopupLayout.setVisibility(View.GONE);

        // ロケーションView処理
        locationViewHelper = new LocationViewHelper(this);
        downloadProgressHelper = new DownloadProgressHelper();


        // ローカルストレージの設置場所を指定
        String ls_path = this.getApplicationContext()
                .getDir("localstorage", Context.MODE_PRIVATE)
                .getPath();
        // DOM storage lives under the app-private "localstorage" directory; the following
        // setTextZoom(100) keeps page text at 100% whatever font scale the system uses.
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabasePath(ls_path);

        // テキストサイズオプションの拡大
        webView.getSettings().setTextZoom(100);

        // WebViewSettingsの取得
        webView.getSettings().setJavaScriptEnabled(true);

        if (menupopupLayout.getVisibility() == View.VISIBLE) {
            webView.setVisibility(View.GONE);
        } else {
            webView.setVisibility(View.VISIBLE);
        }

        // メニューポップアップ表示中はwebViewへのタッチを無効にする
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning true consumes the touch, so the page ignores all input while the popup
                // is on screen.
                return menupopupLayout.getVisibility() == View.VISIBLE;
            }
        });

        // ローディング中のオーバーレイは初期非表示
        reloadView = findViewById(R.id.reloadView);
        reloadView.setVisibility(View.GONE);
        // Returning true for every event keeps taps from reaching the page under the cover while
        // it loads.
        reloadView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // タッチを無効にする
                return true;
            }
        });


        // The slide-in hides the WebView only when it ends, so the page stays visible behind the
        // popup while it moves.
        inAnimation = AnimationUtils.loadAnimation(this, R.anim.slidein_anim);
        inAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
                webView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationStart(Animation animation) {

            }
        });
        // When the slide-out ends it hides the popup and shows the WebView again, undoing what
        // inAnimation's listener did.
        outAnimation = AnimationUtils.loadAnimation(this, R.anim.slideout_anim);
        outAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
                menupopupLayout.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationStart(Animation animation) {

            }
        });
        backviewOutAnimation = AnimationUtils.loadAnimation(this, R.anim.backview_slideout_anim);
        backviewOutAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationStart(Animation animation) {

            }
        });
        // Each support button plays the default sound effect and then acts; most load a URL
        // through loadUrl, which also closes the popup.
        closeButton = findViewById(R.id.closeButton);
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                CloseButton_OnClick();
            }
        });
        contactButton = findViewById(R.id.contactButton);
        contactButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                ContactButton_OnClick();
            }
        });
        transferButton = findViewById(R.id.transferButton);
        transferButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                TransferButton_OnClick();
            }
        });
        deviceavailableButton = findViewById(R.id.deviceavailableButton);
        deviceavailableButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                DeviceAvailableButton_OnClick();
            }
        });
        rulesButton = findViewById(R.id.rulesButton);
        // In support-button mode the rules and purchase-history buttons are hidden, here and for
        // purchasehistoryButton below.
        if (urlMode == TopUrlMode.TappedSupportButton) {
            rulesButton.setVisibility(View.GONE);
        }
        rulesButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                RulesButton_OnClick();
            }
        });
        commercialtransactionButton = findViewById(R.id.commercialtransactionButton);
        commercialtransactionButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                CommercialTransactionButton_OnClick();
            }
        });
        privacypolicyButton = findViewById(R.id.privacypolicyButton);
        privacypolicyButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                PrivacyPolicyButton_OnClick();
            }
        });
        purchasehistoryButton = findViewById(R.id.purchasehistoryButton);
        if (urlMode == TopUrlMode.TappedSupportButton) {
            purchasehistoryButton.setVisibility(View.GONE);
        }
        purchasehistoryButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                PurchaseHistoryButton_OnClick();
            }
        });

        // UAセット
        String appUa = mJoshigeCommonIf.getUA();

        // The app's UA string is appended straight onto the WebView default with no separator
        // added; onPageStarted sends the combined string to the service check.
        WebSettings webSettings = webView.getSettings();
        String oldUa = webSettings.getUserAgentString();
        String newUa = oldUa + appUa;
        webSettings.setUserAgentString(newUa);

        webView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
        webView.setWebChromeClient (new WebChromeClient() {
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult jsResult) {
                // The origin check limits the channel to the app's own pages; confirm calls from
                // other origins are cancelled without running anything.
                if (message != null && message.length() > 0 && message.contains("appcall") && isAppPageUrl(url)) {

                    try {
                        Uri uri = Uri.parse(message);
                        // uriからwebServiceControllerインスタンス取得
                        WebServiceControllerFactory factory = new WebServiceControllerFactory(uri);
                        WebServiceController webServiceController = factory.createFromAppCall(webView);
                        // A null controller means the factory built nothing for this message, and
                        // nothing runs.
                        if (webServiceController != null) {
                            webServiceController.run();
                        }
                    } catch (Exception e) {

                    }

                }
                // Cancelling here also covers messages that were not app calls, so the WebView
                // never shows its own confirm dialog.
                jsResult.cancel();
                return true;
            }
        });

        Intent intent = getIntent();

        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri uri = intent.getData();
        }

        // フラグチェックしてOKならばインストールを登録する
        String isAdvertisement = getString(R.string.advertisement_flag);
        // The install is registered only when the advertisement_flag string resource equals "0".
        if (isAdvertisement.equals("0")) {
            new AdvHelper().registerInstall();
        }

        // Restores saved cookies for topUrl before the first request, so the first page already
        // carries them.
        loadCookie(topUrl);
        webView.setVerticalScrollbarOverlay(true);

        // Two named device models get software rendering for this WebView; all other models keep
        // the default layer type.
        if ("SC-04E".equals(Build.MODEL)) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        } else if ("L-05E".equals(Build.MODEL)) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // Footer
        initFooter();

        // Support-button mode opens the popup over a blank WebView and loads no page; every other
        // mode loads topUrl.
        if (TopUrlMode.TappedSupportButton == urlMode) {
            menupopOpen();
        } else {
            // メインとなるWebページの開始読み込み
            // Webの処理中はロケーションViewを表示にする
            loadUrl(topUrl);
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onResume() {
        // Registers the connection receiver that onPause unregisters; the two must stay paired
        // across the lifecycle.
        super.onResume();
        // デバイス状態取得(現在のAPP要素的に、WIFIと基地局のみ管理)
        registerReachability();

        webView.onResume();
        // Resumes the WebView and its timers that onPause paused; pauseTimers and resumeTimers act
        // on all WebViews in the process, not just this one.
        webView.resumeTimers();
    }

    /**
     * When startNotify is true and there is no transfer, an expired session shows a dialog that
     * reloads topUrl; otherwise the purchase service looks for incomplete purchases. Then the
     * app-start service runs and, when it completes, opens PopupbannerActivity if no download
     * progress is showing and popup IDs are stored. With startNotify false the checks are skipped
     * once.
     */
    @Override
    protected void onResumeAfterJsgServiceCheck() {
        if (startNotify && !transfer) {
            // 復帰日時の判定
            if (mJoshigeCommonIf.isOverSessionTime(lastSiteLoadTime)) {
                // Reset to 0 so that onPageFinished, which needs a positive value, does not raise
                // a second dialog for the same stale time.
                lastSiteLoadTime = 0;
                new OverSessionTimeDialog(this, new OverSessionDialogDelegate() {
                    @Override
                    public void onClickPositiveButton() {
                        loadUrl(topUrl);
                    }
                }).show();
            } else {
                // Charge Start /////////////////////////////////////
                // IncompletePurchaseの有無が不明の場合起動時に調査
                chargeIf.getPurchaseService().startProductService();
                // Charge End /////////////////////////////////////
            }

            // アプリ起動時通信
            new AppStartingService(this, popupBannerActive, isDisplayPopupView).execute(new ActivityServiceDelegate<Void>() {
                @Override
                public void onCompleted(Void result) {
                    // ポップアップバナー表示判定
                    if (downloadProgressHelper != null && !downloadProgressHelper.isProgressVisible()
                            && !Preference.getPopupIds().equals("")) {
                        Intent popup = new Intent(WebviewActivity.this, PopupbannerActivity.class);
                        popup.putExtra("activity_name", "webview");
                        startActivity(popup);
                    }
                }
            });
        } else {
            // Making the skip last only one resume.
            startNotify = true;
        }
        //復帰時にフラグを有効に変更
        popupBannerActive = false;
        //ポップアップ表示判定の初期化
        isDisplayPopupView = true;


        // 通知済み状態をクリア
        NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears every notification this app has posted, each time the screen comes back.
        nm.cancelAll();
    }

    @Override
    public void onDestroy() {
        // clearWebView tears the WebView down and nulls it, and the purchase service held by App
        // is released with this activity.
        super.onDestroy();
        clearWebView();
        App.setPurchaseService(null);
    }

    @Override
    public void onPause() {
        // Notifications are cleared only when the local notification setting is not valid; the
        // setting is saved either way.
        super.onPause();

        NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        LocalNotificationSetting setting = LocalNotificationSetting.getInstance();
        if (!setting.isValid()) {
            nm.cancelAll();
        }
        setting.saveAppSetting();

        // デバイス状態取得解除
        unregisterReachability();

        // Webviewの中断
        if (null != webView) {
            webView.stopLoading();
            webView.onPause();
            webView.pauseTimers();
        }
    }

    @Override
    public void onStart() {
        // Whenever app-specific permissions are missing, each start opens AttentionActivity on top
        // of this screen.
        super.onStart();

        // アプリケーション固有の権限が設定されているか
        if (PermissionHelper.isNotPermissionGranted()) {
            startActivity(new Intent(this, AttentionActivity.class));
        }


    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * In support-button mode this opens AppTopActivity and leaves this activity in the stack;
     * otherwise it slides the popup out, and only if the popup is showing.
     */
    private void CloseButton_OnClick() {
        SePlayer.getInstance().defaultSePlay();
        if (TopUrlMode.TappedSupportButton == urlMode) {
            Intent intent = new Intent(this, AppTopActivity.class);
            startActivity(intent);
        } else {
            if (menupopupLayout.getVisibility() == View.VISIBLE) {
                // The WebView is shown before the animation starts, so the page is already behind
                // the popup while it slides away.
                webView.setVisibility(View.VISIBLE);
                menupopupLayout.startAnimation(outAnimation);
            }
        }
    }

    private void ContactButton_OnClick() {
        SePlayer.getInstance().defaultSePlay();
        // The contact URL is the Joshige base, the contact path and the app id joined together.
        loadUrl(getContactUrl());
    }

    private void TransferButton_OnClick() {
        SePlayer.getInstance().defaultSePlay();
        // During a transfer the button only shows the unavailable alert; otherwise it loads the
        // Joshige transfer top for this app.
        if (transfer) {
            showButtonUnavailableAlert();
        } else {
            loadUrl(App.getEnvironmentHelper().getJoshigeUrl() + getString(R.string.jsg_transfer_top_url) + App.getEnvironmentHelper().getAppId());
        }
    }

    private void DeviceAvailableButton_OnClick() {
        SePlayer.getInstance().defaultSePlay();
        // This button and the rules, commercial-transaction and privacy-policy buttons below all
        // build Joshige base + path resource + app id.
        loadUrl(App.getEnvironmentHelper().getJoshigeUrl() + getString(R.string.jsg_device_available_url) + App.getEnvironmentHelper().getAppId());
    }

    private void RulesButton_OnClick() {
        SePlayer.getInstance().defaultSePlay();
        loadUrl(App.getEnvironmentHelper().getJoshigeUrl() + getString(R.string.jsg_rules_url) + App.getEnvironmentHelper().getAppId());
    }

    private void CommercialTransactionButton_OnClick() {
        SePlayer.getInstance().defaultSePlay();
        loadUrl(App.getEnvironmentHelper().getJoshigeUrl() + getString(R.string.jsg_commercial_transaction_url) + App.getEnvironmentHelper().getAppId());
    }

    private void PrivacyPolicyButton_OnClick() {
        SePlayer.getInstance().defaultSePlay();
        loadUrl(App.getEnvironmentHelper().getJoshigeUrl() + getString(R.string.jsg_privacy_policy_url) + App.getEnvironmentHelper().getAppId());
    }

    private void PurchaseHistoryButton_OnClick() {
        SePlayer.getInstance().defaultSePlay();
        // Like the transfer button, this is refused during a transfer; otherwise the common
        // interface builds the access URL for the purchase-history path.
        if (transfer) {
            showButtonUnavailableAlert();
        } else {
            String url = mJoshigeCommonIf.getAccessUrlForContents(getString(R.string.purchasehistory_url));

            loadUrl(url);
        }
    }

    /**
     * A dialog that cannot be cancelled, whose OK button only dismisses it.
     */
    private void showButtonUnavailableAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("現在このボタンはご利用できません。");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog,int which){
            }
        });
        builder.setCancelable(false);
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * The listener maps connection changes to cache modes: Wi-Fi switches to LOAD_NO_CACHE and
     * clears the cache including disk files, while mobile and offline both go back to
     * LOAD_DEFAULT.
     */
    private void registerReachability() {

        if (reachability == null) {
            reachability = new Reachability();
        }
        //CacheModeのListenerを登録する
        reachability.setListener(new ReachabilityInterface() {
            @Override
            public void changedToWifi() {
                /**
                * LOAD_NO_CACHE ： キャッシュを使用せず、ネットワークのデータを使用する。
                */
                webView.getSettings().setCacheMode(
                        WebSettings.LOAD_NO_CACHE);
                //CACHEの初期化も実施する。
                webView.clearCache(true);
            }

            @Override
            public void changedToMobile() {
                /**
                * LOAD_DEFAULT : キャッシュを有効期限内であれば使用し、無効であればネットワークのデータを使用する。
                */
                webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            }

            @Override
            public void changedToOffline() {
                /**
                * LOAD_DEFAULT : キャッシュを有効期限内であれば使用し、無効であればネットワークのデータを使用する。
                */
                webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            }
        });

        IntentFilter intentFilter = new IntentFilter();
        // WifiやMobileの接続状態が変化した場合に受け取るwifi.STATE_CHANGE
        intentFilter.addAction("android.net.wifi.STATE_CHANGE");
        // The receiver listens only for the Wi-Fi state-change broadcast; the listener above
        // decides what each change means.
        registerReceiver(reachability, intentFilter);
    }

    private void unregisterReachability() {
        // Needs the receiver that onResume registered; unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered.
        unregisterReceiver(reachability);
        reachability.removeListener();
    }

    /** 戻るキー押下アクション. */
    @Override
    public void onBackPressed() {
        // The hardware back key goes through the same back() logic that the ControlButton
        // interface exposes.
        back();
    }

    /** キー押下アクション. */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        return super.onKeyUp(keyCode, event);
    }

    /** オプションメニュー作成. */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_RELOAD, Menu.NONE, "再読込み");
        menu.add(Menu.NONE, MENU_EXIT, Menu.NONE, "終了");
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Both items hide only when the screen is locked and no not-found error is pending, so
        // after such an error the user can still reload or exit.
        if (isDisplayLock && !NotFoundErrorFlag) {
            menu.findItem(MENU_RELOAD).setVisible(false);
            menu.findItem(MENU_EXIT).setVisible(false);
        } else {
            menu.findItem(MENU_RELOAD).setVisible(true);
            menu.findItem(MENU_EXIT).setVisible(true);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /** MenuItemが選択された際に呼び出される. */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // Reload reports the item as handled; exit finishes the activity and then falls
            // through to return false.
            case MENU_RELOAD:
                // 再読込み
                reload();
                return true;

            case MENU_EXIT:
                // 終了.
                finish();
                break;
        }
        return false;
    }

    /**
     * Windowのフォーカスが変更されたら呼ばれる
     * Notification、UIダイアログの起動時および終了時
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Runs on every focus gain, including after dialogs or the notification shade close, so
        // the layout is measured again each time.
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus) {
            // Responsive処理
            // Window Sizeを取得
            DisplayHelper displayHelper = new DisplayHelper(this);

            // WebView内領域(Fotter含む)
            resizeWebview(displayHelper);

            // Fotter表示領域
            mFooterIf.resizeFooter(displayHelper);

        }
    }

    /**
     * Sizes webview_layout to the app screen size from DisplayHelper and centers it on both axes;
     * the wide viewport and overview mode make pages zoom out to fit that width.
     */
    private void resizeWebview(DisplayHelper displayHelper) {
        // マージン部を加味したWebview_layout領域をセット
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                (int) displayHelper.getAppScreenWidth(),
                (int) displayHelper.getAppScreenHeight());
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        findViewById(R.id.webview_layout).setLayoutParams(layoutParams);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
    }

    //*************************************************************************
    // ****** Footer処理（Footerアニメーション除く）
    // *************************************************************************

    /**
     * Footerの初期化
     */
    private void initFooter() {
        // Fotter定義。Fotter種別（Footer種別ごとのメソッド）
        mFooterIf = new FooterHelper(this);

        // A transfer gets the TRANSFER footer and all other cases the ETC footer; a failure is
        // only logged, and only when debug_flag is "1".
        try {
            if (transfer) {
                mFooterIf.setFooter(FooterType.TRANSFER);
            } else {
                mFooterIf.setFooter(FooterType.ETC);
            }
        } catch (Exception e) {
            if (getString(R.string.debug_flag).equals("1")) {
                Log.d("SetFooterError:", String.valueOf(e.getMessage()));
            }
        }

        // footerボタンを有効化
        try {
            // footerParams is still null here unless setFooterParams ran before onCreate reached
            // this point; any failure is logged under the same debug rule.
            mFooterIf.setAllbuttonEnable(footerParams, true);
        } catch (Exception e) {
            if (getString(R.string.debug_flag).equals("1")) {
                Log.d("EnableButtonError:", String.valueOf(e.getMessage()));
            }
        }
    }
    ///////////

    public void showRestartIncompletePurchaseDialog(){
        // Posted to the UI thread so it can be called from background work; Proceed sets the SNS
        // id and callback URL before starting the purchase service with true, and Cancel only
        // closes the dialog.
        runOnUiThread(new Runnable(){
            @Override
            public void run() {
                AlertDialog.Builder adb = new AlertDialog.Builder(WebviewActivity.this);
                adb.setMessage("This will investigate whether or not you have any purchased items failing to show up in-game. Proceed?");
                adb.setPositiveButton("Proceed", new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 自動復旧処理を行う
                        mJoshigeChargeIf.setDefaultSnsIdAndCallBackUrl(mJoshigeCommonIf.getAppSnsId(), App.getEnvironmentHelper().getJoshigeUrl());
                        chargeIf.getPurchaseService().startService(true);
                    }
                });
                adb.setNegativeButton("Cancel", null);
                adb.show();
            }
        });
    }

    public void showRestartPendingPurchaseDialog(){
        // onPageStarted shows this when a pending purchase exists and the shop or purchase history
        // is opened; Proceed does the same recovery as the incomplete-purchase dialog.
        runOnUiThread(new Runnable(){
            @Override
            public void run() {
                AlertDialog.Builder adb = new AlertDialog.Builder(WebviewActivity.this);
                adb.setMessage("There is an item on hold to be purchased.\nDo you want to complete the process?");
                adb.setPositiveButton("Proceed", new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 自動復旧処理を行う
                        mJoshigeChargeIf.setDefaultSnsIdAndCallBackUrl(mJoshigeCommonIf.getAppSnsId(), App.getEnvironmentHelper().getJoshigeUrl());
                        chargeIf.getPurchaseService().startService(true);
                    }
                });
                adb.setNegativeButton("Cancel", null);
                adb.show();
            }
        });
    }

    // Error合のDialog処理
    public void onNetworkErrorDialog() {
        // The dialog cannot be cancelled, so OK is the only way out: it clears ErrorFlag first so
        // the reloaded page is not hidden again, then reloads and shows the loading cover.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.icon_push);
        builder.setTitle("Connection Error");
        builder.setMessage("An error has occurred.\nCheck your signal and try again.");
        builder.setCancelable(false);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // エラーフラグを解除
                ErrorFlag = false;
                reload();
                setLoadingButton();
            }
        });
        builder.show();
    }

    /**
     * Runs only when CookieManager holds no cookie for the URL. The saved string is split on "; "
     * and each piece is set with "; " added back, so a saved "a=1; b=2" becomes the two calls
     * setCookie(url, "a=1; ") and setCookie(url, "b=2; "). An empty saved string sets nothing.
     */
    private void loadCookie(String url) {
        // クッキーマネージャ起動
        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().startSync();

        // 保存されているCookie取得
        String restoredData = CookieManager.getInstance().getCookie(url);
        if ((restoredData == null) || restoredData.equals("")) {
            String loadCookie = Preference.getLoadCookie();
            if (loadCookie.length() != 0) {
                String[] cookieStr = loadCookie.split("; ", 0);
                if (cookieStr != null) {
                    for (int i = 0; i < cookieStr.length; i++) {
                        // Cookieを設定
                        CookieManager.getInstance().setCookie(url, cookieStr[i] + "; ");
                        CookieSyncManager.getInstance().sync();
                    }
                }
            }
        }
    }

    /**
     * Shows the popup first so the slide-in is visible; the end listener of inAnimation then hides
     * the WebView.
     */
    public void menupopOpen() {
        menupopupLayout.setVisibility(View.VISIBLE);
        menupopupLayout.startAnimation(inAnimation);
    }

    /**
     * Does nothing while the popup is hidden, so loadUrl, reload, back and callNativeApi can all
     * call it every time.
     */
    public void menupopClose() {
        if (menupopupLayout.getVisibility() == View.VISIBLE) {
            webView.setVisibility(View.VISIBLE);
            menupopupLayout.startAnimation(outAnimation);
        }
    }

    /**
     * Handles the WebView's page events; every branch here shares the activity's flags, topUrl and
     * the charge helpers.
     */
    class CustomWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // ロケーションViewの表示
            // url から リクエストパラメータの noLoadingCoverFlag=1 が設定されている場合はロケーションViewの表示を行わない
            Uri urlParser = Uri.parse(url);
            // The cover is skipped only when this parameter equals "1"; a missing parameter gives
            // null and the cover shows.
            String noLoadingCoverFlag = urlParser.getQueryParameter("noLoadingCoverFlag");

            if (null == noLoadingCoverFlag || (!noLoadingCoverFlag.equals("1"))) {
                // 1:パラメータの指定なし の場合 or
                // 2:パラメータの値が1以外の場合
                // はロケーションViewを表示する
                locationViewHelper.showLocationViewLayout();
            }

            // テストレビュー対応
            if (StringUtils.isEmpty(mJoshigeCommonIf.getAppSnsId())){
                // When no SNS id is loaded yet, the stored start data is reloaded so the service
                // check below has an id to send.
                Preference.loadAppStartData(mJoshigeCommonIf);
            }

            // サービスチェックAPIの実行
            App.getJsgServiceCheck().serviceCheck(WebviewActivity.this, webView.getSettings().getUserAgentString(), mJoshigeCommonIf.getAppSnsId(), new JsgServiceCheck.CompleteCheckInterface() {
                @Override
                public void onCompleteCheck() {
                }
            });

            // 読み込み中のURLが例外的なものなのかをチェックし
            boolean exceptionalFlag = checkExceptionalTransition(url);
            // 例外URLの場合処理終了
            if (exceptionalFlag) {
                // An exceptional URL stops here, skipping cookies, the cover, the session and
                // charge checks and the URL commands; the location view and the service check have
                // already run.
                return;
            }

            // 保存済みのCookieを復元する
            loadCookie(url);

            // While a connection error is active, the page stays hidden behind the error dialog.
            if (ErrorFlag) {
                webView.setVisibility(View.GONE);
            } else {
                webView.setVisibility(View.VISIBLE);
            }

            // 直後のボタン振り分けをしないようにする
            setLoadingButton();

            // ユーザーのサイトへのアクセスの場合（session切れを考慮）
            if (UriWrapper.containsPath(url, App.getEnvironmentHelper().getSiteUrl())) {
                // Runs for every page under the site URL; a pending purchase together with a shop
                // or purchase-history path also shows the pending dialog.
                new PageStartService().execute();

                // 保留中の購入がある状態でショップ・購入履歴を開いた場合は確認ダイアログを表示する
                if (mJoshigeChargeIf.isPending()  && (UriWrapper.containsPath(url, getString(R.string.shop_url)) || UriWrapper.containsPath(url, getString(R.string.purchasehistory_url)))) {
                    showRestartPendingPurchaseDialog();
                }
            }

            // 請求後セッションタイムアウト対応.
            if ((!incompleteSettlementing && UriWrapper.containsPath(url, topUrl) || UriWrapper.containsPath(url, App.getEnvironmentHelper().getSiteUrl() + getString(R.string.mypage_url))) &&
                    !mJoshigeChargeIf.loadRequestUrl().equals("")) {
                // && binds before ||, so the test is (not already settling and the URL is under
                // topUrl) or (the URL is under the site's mypage), and in both cases a saved
                // charge request URL must exist. Setting the flag stops later top-page loads from
                // retrying again; the mypage path does not look at it.
                incompleteSettlementing = true;
                // 全ての項目が入っている契約データがあれば
                chargeIf.checkRetryCharge(mJoshigeChargeIf.loadRequestUrl(), false);
            }

            //Webviewからのコマンドチェック.
            try {
                // URL commands meant for native code are built by createFromNativeApp; any
                // exception is swallowed so the navigation itself goes on.
                Uri uri = Uri.parse(url);

                // uriからwebServiceControllerインスタンス取得
                WebServiceControllerFactory factory = new WebServiceControllerFactory(uri);
                WebServiceController webServiceController = factory.createFromNativeApp(webView);
                if (webServiceController != null) {
                    webServiceController.run();
                }

            } catch (Exception e) {

            }
        }

        /**
         * Checks run in order: charge callback, link key, transfer response, mail. Returning true
         * stops the WebView from loading the URL, and false lets it load normally.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            //call_backパラメータで指定されたURLが遷移しようとした場合は遷移せずに処理だけ行う
            if (mJoshigeChargeIf.checkJsgUrl(url)) {
                // The charge callback URL never loads in the page; its URL is handed to
                // checkRetryCharge with true.
                chargeIf.checkRetryCharge(url, true);
                return true;
            }

            // ロケーションリンク
            if (url.startsWith(getString(R.string.link_key))) {
                // After the link_key prefix is removed, the rest is queried for several keys in
                // turn, and each key is handled on its own, so one link can trigger several
                // actions.
                String linkStr = url.replace(getString(R.string.link_key), "");

                // アプリ起動
                String packagename = mJoshigeCommonIf.get_link_value(linkStr, getString(R.string.app_start_access_key));
                if (!packagename.equals("")) {
                    try {
                        // getApplicationInfo throws NameNotFoundException when the package is not
                        // installed; that sends the user to the market details page, and an
                        // installed package is launched at its LogoActivity.
                        getPackageManager().getApplicationInfo(packagename, PackageManager.GET_META_DATA);
                        Intent intent = new Intent();
                        intent.setClassName(packagename, packagename + ".LogoActivity");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);

                    } catch (PackageManager.NameNotFoundException e) {
                        // マーケットへ遷移
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packagename));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }

                // url_scheme
                String url_scheme = mJoshigeCommonIf.get_link_value(linkStr, getString(R.string.url_scheme_access_key));
                if (!url_scheme.equals("")) {
                    // Any failure to open the custom scheme URL is ignored, and the remaining keys
                    // are still checked.
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url_scheme));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } catch (Exception e) {
                    }
                }


                // save_image
                String image_url = mJoshigeCommonIf.get_link_value(linkStr, getString(R.string.save_image_access_key));
                if (!image_url.equals("")) {
                    // The image is saved by a background task given this activity and the image
                    // URL.
                    SaveImageAsyncTask saveImageAsyncTask = new SaveImageAsyncTask(WebviewActivity.this, image_url);
                    saveImageAsyncTask.execute();
                }


                // 外部アプリ起動
                String web_url = mJoshigeCommonIf.get_link_value(linkStr, getString(R.string.web_access_key));
                if (!web_url.equals("")) {
                    Uri uri = Uri.parse(web_url);
                    // web_url opens in whatever external app handles ACTION_VIEW for it, not in
                    // this WebView.
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }

                // ムービー再生ボタン
                String movie_play = mJoshigeCommonIf.get_link_value(linkStr, getString(R.string.play_movie));
                if (!movie_play.isEmpty()) {
                    // Any non-empty movie value plays the opening movie; the value itself is not
                    // used.
                    new PlayMovieManager(WebviewActivity.this, false).playMovie(MovieType.OPENING_MOVIE.resourceId(), true);
                }
                // Link URLs are never loaded in the WebView, whatever keys they carried.
                return true;
            }

            // 引き継ぎデータ取得
            if (url.startsWith(getString(R.string.jsg_transfer_start_response_url))) {
                // The response prefix is removed and status, call_back and sns_id are read from
                // what remains; status "0" means success.
                String successGetParmStr = url.replace(getString(R.string.jsg_transfer_start_response_url), "");
                String status = mJoshigeCommonIf.get_parameter(successGetParmStr, "status");
                String call_back = mJoshigeCommonIf.get_parameter(successGetParmStr, "call_back");
                String sns_id = mJoshigeCommonIf.get_parameter(successGetParmStr, "sns_id");
                if (status.equals("0")) {
                    try {
                        // call_back comes URL-encoded; UTF-8 is always supported, so the exception
                        // branch is not reached in practice.
                        call_back = URLDecoder.decode(call_back , "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                    }
                    // The new SNS id is adopted, the start time cleared and both saved, before the
                    // advertisement access and the session task that follow.
                    mJoshigeCommonIf.setAppSnsId(sns_id);
                    mJoshigeCommonIf.setAppStartTime("");
                    Preference.saveAppStartData(mJoshigeCommonIf);

                    //引き継ぎ後は広告用accessを行う
                    VLinkHelper.accessVLinkAPI();

                    // ユーザーデータ登録をここでcall_backの返り値のURLを保存しAPIを実行する
                    Preference.saveCallbackUrl(call_back);
                    Preference.saveWebviewCookie(call_back);
                    new CheckSessionTask(CALL_KIND_TRANSFER).execute(new TaskDelegate<Void>() {
                        @Override
                        public void onCompleted(Void result) {
                            // 特になし
                        }
                    });

                    AlertDialog.Builder builder = new AlertDialog.Builder(WebviewActivity.this);
                    builder.setTitle("User Confirmation Complete");
                    builder.setMessage("Data Transfer Complete");
                    builder.setCancelable(false);
                    // transfer is cleared before OK is pressed, so the start-URL load and any
                    // later button presses act as a member.
                    transfer = false;
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            loadUrl(Preference.getStartUrl() + "?" + getString(R.string.jsg_access_param_app_id) + App.getEnvironmentHelper().getAppId());
                        }
                    });
                    builder.show();
                } else {
                    // On failure, YES reloads topUrl to try again and NO calls goToTop, which
                    // during a transfer clears cookies and returns to AppTopActivity.
                    AlertDialog.Builder builder = new AlertDialog.Builder(WebviewActivity.this);
                    builder.setTitle("Confirmation Error");
                    builder.setMessage("Incorrect ID or Password. Retry?");
                    builder.setCancelable(false);
                    builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            loadUrl(topUrl);
                        }
                    });
                    builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            goToTop();
                        }
                    });
                    builder.show();
                }
                return true;
            }

            //MailUrlが遷移しようとした場合は遷移せずに処理だけ行う
            if (mMailHelper.checkMailUrl(url)) {
                // Mail URLs are passed to MailHelper and are never loaded in the page.
                mMailHelper.startMail(url);
                return true;
            }

            return false;
        }

        /**
         * Hides the cover, scrolls to the top, reloads the charge site data and unlocks the
         * footer, then takes one of three branches: maintenance, charge result, or a site page.
         * The WebView's visibility is set last.
         */
        @Override
        // WebViewのページ読み込み完了時に呼ばれる
        public void onPageFinished(WebView view, String url) {
            // ロケーションView表示中の場合は非表示に切り替える
            if (null != locationViewHelper && locationViewHelper.isLocationViewVisible()) {
                locationViewHelper.hideLocationViewLayout();
            }
            webView.scrollTo(0, 0);

            mJoshigeChargeIf.loadSiteResultData();
            String call_back = mJoshigeChargeIf.getSiteCallBackUrl();

            // The footer type must be set from this URL before activeButton, which reads it.
            FooterType.setFooterType(url);
            hideLockView();
            activeButton(true);
            if (UriWrapper.containsPath(url, App.getEnvironmentHelper().getJoshigeUrl() + getString(R.string.maintenance_url))) {
                hideLockView();
                // nonActiveButton(true) disables every footer button but leaves support enabled,
                // so the maintenance page keeps a way to reach support.
                nonActiveButton(true);

            } else if ((!call_back.equals("") && UriWrapper.containsPath(url, call_back)) ||
                    url.startsWith("http://joshige/charge/chargeResponseError") ||
                    (UriWrapper.containsPath(url, getString(R.string.shop_url)) && url.contains("paymentStatus"))) {
                // Charge result pages are the site callback URL (when one is set), URLs under the
                // fixed chargeResponseError prefix, and shop pages carrying paymentStatus; on
                // these the back button is disabled.
                hideLockView();
                activeButton(false);
                // IAPエラーのダイアログ表示（エラーコード0、1は除く）
                if (chargeErrorReponseCode != BillingClient.BillingResponseCode.OK && chargeErrorReponseCode != BillingClient.BillingResponseCode.USER_CANCELED) {
                    // onPageFinished runs on the UI thread, so runOnUiThread runs this at once,
                    // and the pending-code check reads the value before it is reset below.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            contactUrl = App.getEnvironmentHelper().getSiteUrl() + getString(R.string.billing_help_url);
                            String billingErrorTitle = "Billing Error";
                            String billingErrorMessage = "Unable to Make Additional Purchase.\nPlease refer to the FAQ/Help section and open a support inquiry for further assistance.";
                            // The pending response code swaps in a wait-for-approval message in
                            // place of the generic billing error.
                            if (chargeErrorReponseCode == PurchaseService.PENDING_RESPONSE_CODE) {
                                billingErrorTitle = "The purchase process is on hold.";
                                billingErrorMessage = "Please try again after the purchase has been approved.";
                            }
                            AlertDialog.Builder builder = new AlertDialog.Builder(WebviewActivity.this);
                            builder.setTitle(billingErrorTitle);
                            builder.setMessage(billingErrorMessage);
                            builder.setCancelable(false);
                            builder.setPositiveButton("Information", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    loadUrl(contactUrl);
                                }
                            });
                            builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // 何もしない (Dialog close only)
                                }
                            });
                            builder.show();
                        }
                    });
                    // Resetting to OK keeps the same error from showing again on the next result
                    // page.
                    chargeErrorReponseCode = 0;
                }
            } else if (UriWrapper.containsPath(url, App.getEnvironmentHelper().getSiteUrl())) {
                // 最終ロード日時が入っているのであれば色々とチェック.
                if (0 < lastSiteLoadTime && mJoshigeCommonIf.isOverSessionTime(lastSiteLoadTime)) {
                    new OverSessionTimeDialog(App.getActivity(), new OverSessionDialogDelegate(){
                        @Override
                        public void onClickPositiveButton() {
                            loadUrl(topUrl);
                        }
                    }).show();
                }
                lastSiteLoadTime = System.currentTimeMillis();
            }

            // Priority is connection error, then open popup, then visible; the first true
            // condition hides the page.
            if (ErrorFlag) {
                webView.setVisibility(View.GONE);
            } else if (menupopupLayout.getVisibility() == View.VISIBLE) {
                webView.setVisibility(View.GONE);
            } else {
                webView.setVisibility(View.VISIBLE);
            }

            // The not-found state lasts only until a page finishes, which lets back() and the menu
            // behave normally again.
            if (NotFoundErrorFlag) {
                NotFoundErrorFlag = false;
            }
        }

        // リソースロード時に通知が来る
        @Override
        public void onLoadResource(WebView view, String url) {
        }

        // エラー時処理（呼び出し順）
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // The first two codes fall through to shared not-found handling; connect, host-lookup
            // and timeout fall through to the error dialog; any other code is ignored.
            switch (errorCode) {
                case ERROR_UNKNOWN:
                    // 不明なエラー
                case ERROR_REDIRECT_LOOP:
                    // リダイレクト過多
                    NotFoundErrorFlag = true;
                    // With history it steps back; otherwise topUrl is rebuilt from the stored
                    // start URL and app id and loaded.
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        topUrl = Preference.getStartUrl() + "?" + getString(R.string.jsg_access_param_app_id) + App.getEnvironmentHelper().getAppId();
                        loadUrl(topUrl);
                    }
                    break;
                case ERROR_CONNECT:
                    // サーバーに接続できなかった
                case ERROR_HOST_LOOKUP:
                    // ホスト名解決ができなかった
                case ERROR_TIMEOUT:
                    // 接続タイムアウト
                    ErrorFlag = true;
                    // ErrorFlag is set before the dialog, so later page callbacks keep the WebView
                    // hidden until OK clears it.
                    onNetworkErrorDialog();
                    break;
            }
        }

        // 例外的なページ遷移を行うかの判定メソッド
        private boolean checkExceptionalTransition(String url){
            //引き継ぎorやめるボタンで遷移した場合以外引き継ぎTop画面へ行こうと
            //するものは戻る
            if((!transfer && UriWrapper.containsPath(url, App.getEnvironmentHelper().getJoshigeUrl() + getString(R.string.jsg_transfer_start_request_url) + App.getEnvironmentHelper().getAppId()))){
                // Outside a transfer, loading the transfer start request for this app is answered
                // with goForward, and true tells onPageStarted to stop.
                webView.goForward();
                return true;
            }
            return false;
        }
    }


    //*************************************************************************
    //****** Override処理 **************************************************
    //*************************************************************************

    @Override
    public void hideLockView() {
        // Only the lock flag changes here; nothing on screen is drawn or hidden, and
        // onPrepareOptionsMenu reads the flag.
        isDisplayLock = false;
    }

    @Override
    public void showLockView() {
        isDisplayLock = true;

    }

    /**
     * URLを読み込み、ローディング中はボタンをロックする
     */
    @Override
    public void loadUrl(String url) {
        // A null or empty URL is ignored; otherwise the page loads, the cover shows, and the popup
        // closes. The cover is hidden again in onPageFinished through activeButton or
        // nonActiveButton.
        if (url == null || url.length() == 0) {
            return;
        }

        webView.loadUrl(url);
        setLoadingButton();
        menupopClose();
    }

    @Override
    public void reload() {
        // Unlike loadUrl, the cover is not shown here; onPageStarted shows it through
        // setLoadingButton.
        webView.reload();
        menupopClose();
    }

    @Override
    public void postUrl(String url, byte[] postData) {
        // Posts the bytes directly; the cover and popup are left to the page callbacks.
        webView.postUrl(url, postData);
    }

    @Override
    public void clearWebView() {
        // The null check makes repeat calls harmless; the history is cleared, loading stopped and
        // both clients detached before destroy, and the field is nulled last.
        if(webView == null){
            return;
        }

        webView.clearHistory();
        webView.stopLoading();
        webView.setWebChromeClient(null);
        webView.setWebViewClient(null);
        webView.destroy();
        webView = null;
    }

    @Override
    public void callNativeApi(String path, JSONObject json) {
        // Wraps the path and JSON in a WebDTO, reports success to the page with the fixed
        // callbackonly identifier, then closes the popup.
        WebDTO webDTO = new WebDTO(path,json);
        webDTO.sendSuccess(webView,"appcall://callbackonly");
        menupopClose();
    }

    @Override
    public boolean isNotExistWebView() {
        return webView == null;
    }

    @Override
    public void back() {
        // With a not-found error pending, back does nothing until the next page finishes.
        if (NotFoundErrorFlag) {

        } else {
            try {
                // A disabled footer back button blocks going back; when the check throws, for
                // example with no footer params, the error is printed and back goes ahead anyway.
                if (!mFooterIf.isButtonEnabled(footerParams, "back")) {
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // 戻れない場合、引継ぎ中はCookieを削除してAppTopへ、会員の場合はAppTopへ遷移
            if (webView.canGoBack()) {
                webView.goBack();
                menupopClose();
            } else {
                // During a transfer the cookies are removed without waiting, and AppTopActivity
                // starts only in the callback; a member leaves at once, and in any other state
                // nothing happens.
                if (transfer) {
                    final Intent intent = new Intent(this, AppTopActivity.class);
                    CookieManager.getInstance().removeAllCookies(new ValueCallback<Boolean>() {
                        @Override
                        public void onReceiveValue(Boolean aBoolean) {
                            startActivity(intent);
                            WebviewActivity.this.finish();
                        }
                    });
                } else if (isMember) {
                    startActivity(new Intent(this, AppTopActivity.class));
                    finish();
                }
            }
        }
    }

    @Override
    public void activeButton(boolean isSite) {
        try {
            // The TRANSFER and JSG footers are slid in and rebuilt first; the back button is then
            // enabled or disabled by isSite, and any error leaves the footer as it was.
            if (FooterType.getFooterType() == FooterType.TRANSFER || FooterType.getFooterType() == FooterType.JSG) {
                executeFooterAnimation(true);
                mFooterIf.setFooter(FooterType.getFooterType());
            }
            mFooterIf.setButtonEnabled(footerParams, isSite, "back");
        } catch (Exception e) {
        }
        // The loading cover is hidden even when the footer update fails.
        reloadView.setVisibility(View.GONE);
    }

    @Override
    public void nonActiveButton(boolean isSite) {
        try {
            // Disables every button and then enables support only when isSite is true; each step
            // fails on its own without stopping the other.
            mFooterIf.setAllbuttonEnable(footerParams, false);
        } catch (Exception e) {
        }
        try {
            mFooterIf.setButtonEnabled(footerParams, isSite, "support");
        } catch (Exception e) {
        }
        reloadView.setVisibility(View.GONE);
    }

    // WebViewのリロード時のオーバーレイ画像とボタンの制御処理
    @Override
    public void setLoadingButton() {
        // Only shows the cover; activeButton or nonActiveButton in onPageFinished hide it.
        reloadView.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean isButtonEnable(Button button) {
        return button.isEnabled();
    }

    public void setFooterParams(ArrayList<String> footerParams) {

        // A null list, or one without exactly six entries, is ignored, and the previous list is
        // kept.
        if(footerParams == null){
            return;
        }

        if(footerParams.size() != 6){
            return;
        }

        this.footerParams = footerParams;
    }

    // *****************************************************************************
    // *** Footerボタン生成と制御処理 *********************************************
    // *****************************************************************************

    private void createFooterButton() throws Exception {
        FooterButtonSetter buttonSetter = new FooterButtonSetter(this);
        try {
            buttonSetter.createFooterForParams(footerParams);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return;
    }

    //*************************************************************************
    //*** コンストラクタセッター・ゲッター *************************************
    //*************************************************************************
    public static WebviewActivity getInstance() {
        // Returns the most recently created activity, or null before any onCreate has run.
        return instance;
    }

    public void executeFooterAnimation(boolean visible) {
        // A new animator is built on each call from the footer's current height.
        FooterAnimator animator = new FooterAnimator(mFooterIf.footerHeight, this);
        animator.setFooterVisibility(visible);
    }

    public void goToTop() {
        // The footer is hidden first; a transfer leaves for AppTopActivity, while members reload
        // topUrl.
        executeFooterAnimation(false);
        if (transfer) {
            showNonmemberTop();
        } else {
            loadUrl(topUrl);
        }
    }

    private void showNonmemberTop() {
        // The cookie removal runs without waiting; AppTopActivity starts and this screen finishes
        // only in the callback, after the cookies are gone.
        final Intent intent = new Intent(this, AppTopActivity.class);
        CookieManager.getInstance().removeAllCookies(new ValueCallback<Boolean>() {
            @Override
            public void onReceiveValue(Boolean aBoolean) {
                startActivity(intent);
                WebviewActivity.this.finish();
            }
        });
    }

    public void setMoviePlayServiceInstance(MoviePlayService instance) {
        this.moviePlayServiceInstance = instance;
    }

    public MoviePlayService getMoviePlayServiceInstance() {
        return moviePlayServiceInstance;
    }

    private String getContactUrl() {
        // Same shape as the other support URLs: Joshige base, contact path, app id.
        return App.getEnvironmentHelper().getJoshigeUrl() + getString(R.string.jsg_contact_url) + App.getEnvironmentHelper().getAppId();
    }

    // アプリのサイト・Joshige・起動URLと同一オリジンのページかを判定する
    private boolean isAppPageUrl(String url) {
        // A page counts as the app's own if it shares an origin with any of the three bases; an
        // empty base never matches.
        return isSameOrigin(url, App.getEnvironmentHelper().getSiteUrl())
                || isSameOrigin(url, App.getEnvironmentHelper().getJoshigeUrl())
                || isSameOrigin(url, Preference.getStartUrl());
    }

    private static boolean isSameOrigin(String url, String base) {
        // Empty input on either side is rejected before parsing.
        if (StringUtils.isEmpty(url) || StringUtils.isEmpty(base)) {
            return false;
        }
        Uri target = Uri.parse(url);
        Uri origin = Uri.parse(base);
        // The scheme and host are compared without regard to case, and the port must be equal;
        // getPort gives -1 when no port is written, so a URL that writes its default port does not
        // match a base that omits it, and a base without a host never matches.
        return origin.getHost() != null
                && StringUtils.equalsIgnoreCase(origin.getScheme(), target.getScheme())
                && StringUtils.equalsIgnoreCase(origin.getHost(), target.getHost())
                && origin.getPort() == target.getPort();
    }
}
