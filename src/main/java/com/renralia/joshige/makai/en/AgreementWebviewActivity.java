/*
 * Shows the agreement web page in a WebView and then sends the user on to the opening movie, a
 * popup banner screen or the top screen. onCreate reads the first-login flag, sets up the WebView
 * and loads the site URL plus a path chosen by that flag. Any script confirm() whose text contains
 * "appcall" is parsed into a controller and run, so the page reaches native code through confirm
 * dialogs. CustomWebViewClient shares isError and isNotFoundError with the error dialog: a network
 * error hides the view until OK clears isError and reloads. executeStartAppTop may ask for the
 * notification permission first, and onRequestPermissionsResult then continues to startAppTop.
 */
package com.renralia.joshige.makai.en;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.renralia.joshige.common.permission.PermissionManager;
import com.renralia.joshige.makai.en.movie.PlayMovieManager;
import com.renralia.joshige.makai.en.service.PageStartService;
import com.renralia.joshige.makai.en.util.DisplayHelper;
import com.renralia.joshige.makai.en.util.MovieType;
import com.renralia.joshige.makai.en.util.PermissionHelper;
import com.renralia.joshige.makai.en.util.Preference;
import com.renralia.joshige.makai.en.util.UriWrapper;
import com.renralia.joshige.makai.en.webapi.WebDTO;
import com.renralia.joshige.makai.en.webapi.WebServiceController;
import com.renralia.joshige.makai.en.webapi.WebServiceControllerFactory;
import com.renralia.joshige.makai.en.webviewif.ControlUrl;

import org.json.JSONObject;

/**
 * Implements ControlUrl so code holding this activity as a ControlUrl can load, post, reload, go
 * back in or tear down its WebView.
 */
public class AgreementWebviewActivity extends BaseActivity implements ControlUrl {
    
    // ---------------------------------------------------
    // Member Field
    // ---------------------------------------------------
    private WebView  webView;
    /**
     * Relative path only; onCreate appends it to the environment's site URL before loading.
     */
    private String   agreementTopUrl;
    /**
     * Read once in onCreate. It picks the agreement path there and, in startAppTop, whether the
     * opening movie plays.
     */
    private boolean  isFirstLogin    = false;
    /**
     * Set by connection-type load errors. While true, both page start and page finish keep the
     * WebView GONE; only the error dialog's OK button clears it.
     */
    private boolean  isError         = false;
    /**
     * Raised on unknown or redirect-loop errors and lowered at the next page finish; nothing else
     * in this class reads it.
     */
    private boolean  isNotFoundError = false;
    
    /**
     * Assigned in onCreate and returned by getInstance, so callers without a reference reach the
     * most recently created instance.
     */
    private static AgreementWebviewActivity  instance;


    // ---------------------------------------------------
    // Life Cycle
    // ---------------------------------------------------
    @SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface" })
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Assigned before anything else in onCreate, so getInstance works even if a later step
        // fails.
        instance = this;
        setContentView(R.layout.activity_agreementwebview);
        
        // 初回起動チェックを行う.
        isFirstLogin = Preference.checkFirstLogin();
        
        // The clients and settings below must be in place before loadUrl at the end of onCreate,
        // or the first page would load without them.
        webView = this.findViewById(R.id.agreementWebView);

        webView.setWebViewClient(new CustomWebViewClient());
        // The chrome client is used only to intercept confirm(); it is the page-to-app channel for
        // "appcall" messages.
        webView.setWebChromeClient(new WebChromeClient() {

            // javascript対応
            @Override
            public boolean onJsConfirm(
                    WebView view, String url, String message, JsResult result) {

                // webviewからappcallを受け取ると発動 //
                if(message != null && message.length() > 0 && message.contains("appcall"))
                {
                    try
                    {
                        // The whole confirm message is treated as a URI. The factory returns null
                        // for calls it doesn't map, and then nothing runs.
                        Uri uri = Uri.parse(message);
                        WebServiceControllerFactory factory = new WebServiceControllerFactory(uri);
                        WebServiceController controller = factory.createFromAppCall(webView);

                        if(controller != null)
                        {
                            // Any exception from parsing, building or running is caught and
                            // dropped, so the result is still cancelled below.
                            controller.run();
                        }
                    }
                    catch (Exception e) {
                        // failure
                    }
                }
                // Cancelling and returning true means no dialog is ever shown and the page's
                // confirm() returns false for every message, appcall or not.
                result.cancel();
                return true;
            }
        });
        
        // キャッシュ対策.
        String  appCachePath = this.getApplicationContext().getDir("localstorage", Context.MODE_PRIVATE).getPath();

        // DOM storage is turned on and its database path points into the app-private
        // "localstorage" directory made above.
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabasePath(appCachePath);

        // テキスト表示サイズ
        webView.getSettings().setTextZoom(100);
        // JavaScript must be on for the page to call confirm() and reach onJsConfirm.
        webView.getSettings().setJavaScriptEnabled(true);
        
        // UAにAndroidの情報を付加.
        String joshigeUserAgent = mJoshigeCommonIf.getUA();
        // The extra UA text is appended directly with no separator, so any spacing has to come
        // from getUA's own value.
        String userAgent = webView.getSettings().getUserAgentString() + joshigeUserAgent;
        webView.getSettings().setUserAgentString(userAgent);
        
        // Only returning players get continue_user_flag=1. First logins load the bare path.
        if (isFirstLogin) {
            agreementTopUrl = "/agreement_page/top";
        }
        else {
            agreementTopUrl = "/agreement_page/top?continue_user_flag=1";
        }
        
        // URLを読み込む.
        webView.loadUrl(App.getEnvironmentHelper().getSiteUrl() + agreementTopUrl);
    }


    @Override
    public void onRestart() {
        super.onRestart();
    }


    @Override
    public void onResume() {
        super.onResume();
        // resumeTimers and pauseTimers act on every WebView in the process, not just this one, so
        // they are paired in onResume and onPause.
        webView.resumeTimers();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // After this call webView is null, so nothing that touches it may run once the activity is
        // destroyed.
        clearWebView();
    }


    @Override
    public void onPause() {
        super.onPause();
        webView.pauseTimers();
    }


    @Override
    public void onStart() {
        super.onStart();

        // 権限が許可されていない場合、注意事項画面を表示する.
        if (PermissionHelper.isNotPermissionGranted()) {
            // This runs on every onStart while the permission check still fails, and this activity
            // is not finished, so it stays below AttentionActivity.
            final Intent  intent = new Intent(AgreementWebviewActivity.this, AttentionActivity.class);
            startActivity(intent);
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        // 処理なし
    }
    
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Sizing is redone on each focus gain because the window's measured size is only
            // reliable once the window has focus.
            resizeWebview(new DisplayHelper(this));
        }
    }
    
    
    private void resizeWebview(DisplayHelper helper) {
        // The container is set to the app screen size reported by DisplayHelper and centred both
        // ways inside its RelativeLayout parent.
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
                                                (int)helper.getAppScreenWidth(),
                                                (int)helper.getAppScreenHeight());
        rl.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rl.addRule(RelativeLayout.CENTER_VERTICAL);
        findViewById(R.id.agreementwebview_layout).setLayoutParams(rl);
        
        // A wide viewport with overview mode makes the page scale to fit that container's width.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
    }
    
    
    // ---------------------------------------------------
    // Method
    // ---------------------------------------------------
    /**
     * ネットワークエラーダイアログを表示する.
     */
    public void onNetworkErrorDialog()
    {
        AlertDialog.Builder  builder = new AlertDialog.Builder(this);
        
        builder.setIcon(R.drawable.icon_push);
        builder.setTitle("Connection Error");
        builder.setMessage("An error has occurred.\nCheck your signal and try again.");
        // The dialog can't be dismissed with back or by tapping outside; OK is the only way out,
        // and OK always reloads.
        builder.setCancelable(false);
        
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // isError is cleared before reload so that onPageStarted for the reloaded page
                // makes the WebView visible again.
                isError = false;
                reload();
            }
        });

        builder.show();
    }
    
    
    class CustomWebViewClient extends WebViewClient {
        /**
         * コンストラクタ.
         */
        public CustomWebViewClient()
        {
            // 処理なし
        }


        @Override
        public void onPageStarted(WebView view, String urlStr, Bitmap favicon) {
            // Visibility follows isError on each page start, so a page loading after an error
            // stays hidden until the flag is cleared.
            if (isError) {
                webView.setVisibility(View.GONE);
            }
            else {
                webView.setVisibility(View.VISIBLE);
            }
            // PageStartService runs only for URLs that UriWrapper finds under the site URL; pages
            // on other hosts skip it.
            if (UriWrapper.containsPath(urlStr, App.getEnvironmentHelper().getSiteUrl())) {
                PageStartService  pageStart = new PageStartService();
                pageStart.execute();
            }
        }


        @Override
        public void onPageFinished(WebView view, String urlStr) {
            // WebViewの表示を最も上位に戻す.
            webView.scrollTo(0, 0);
            
            // A page that finishes after an error has been flagged is hidden again, even if
            // onPageStarted had shown it.
            if (isError) {
                webView.setVisibility(View.GONE);
            }
            
            if (isNotFoundError) {
                isNotFoundError = false;
            }
        }

        
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
            // HTTPエラー、接続エラーなど.
            if (errorCode == WebViewClient.ERROR_TIMEOUT ||
                errorCode == WebViewClient.ERROR_HOST_LOOKUP ||
                errorCode == WebViewClient.ERROR_CONNECT)
            {
                // The flag is set before the dialog appears so that the finish callback for the
                // failed load keeps the view hidden.
                isError = true;
                onNetworkErrorDialog();
            }
            
            // URLエラー、未定義.
            else if (errorCode == WebViewClient.ERROR_UNKNOWN ||
                     errorCode == WebViewClient.ERROR_REDIRECT_LOOP)
            {
                // For unknown or redirect-loop errors, the WebView goes back one page if it has
                // history. Otherwise the app restarts at LogoActivity and this screen closes.
                isNotFoundError = true;
                
                if (webView.canGoBack()) {
                    webView.goBack();
                }
                else {
                    final Intent intent = new Intent(AgreementWebviewActivity.this, LogoActivity.class);
                    startActivity(intent);
                    AgreementWebviewActivity.this.finish();
                }
            }
        }
    }



    /* (非 Javadoc)
     * @see com.renralia.joshige.makai.en.webviewif.ControlUrl#loadUrl(java.lang.String)
     */
    @Override
    public void loadUrl(String url)
    {
        // A null or empty URL is ignored rather than passed to the WebView.
        if (url == null || url.length() == 0)
        {
            return;
        }
        
        this.webView.loadUrl(url);
    }


    /* (非 Javadoc)
     * @see com.renralia.joshige.makai.en.webviewif.ControlUrl#reload()
     */
    @Override
    public void reload()
    {
        this.webView.reload();
    }


    /* (非 Javadoc)
     * @see com.renralia.joshige.makai.en.webviewif.ControlUrl#postUrl(java.lang.String, byte[])
     */
    @Override
    public void postUrl(String url, byte[] postData)
    {
        this.webView.postUrl(url, postData);
    }


    /* (非 Javadoc)
     * @see com.renralia.joshige.makai.en.webviewif.ControlUrl#clearWebView()
     */
    @Override
    public void clearWebView()
    {
        if (this.webView == null)
        {
            return;
        }
        
        // Teardown order: clear cache and history, stop loading, detach both clients so no
        // callbacks reach this activity, destroy, then drop the field. The null check turns a
        // second call into a no-op.
        this.webView.clearCache(true);
        this.webView.clearHistory();
        this.webView.stopLoading();
        this.webView.setWebChromeClient(null);
        this.webView.setWebViewClient(null);
        this.webView.destroy();
        this.webView = null;
    }


    /* (非 Javadoc)
     * @see com.renralia.joshige.makai.en.webviewif.ControlUrl#isNotExistWebView()
     */
    @Override
    public boolean isNotExistWebView()
    {
        // Always reports false; this class never asks the caller to treat the WebView as absent.
        return false;
    }


    /* (非 Javadoc)
     * @see com.renralia.joshige.makai.en.webviewif.ControlUrl#back()
     */
    @Override
    public void back()
    {
        // On the first page there is no history, so the back button does nothing and never closes
        // this activity.
        if (this.webView.canGoBack())
        {
            this.webView.goBack();
        }
    }


    @Override
    public void onBackPressed() {
        // 戻るボタンではWebViewの履歴を戻る.
        this.back();
    }


    @Override
    public void callNativeApi(String function, JSONObject argument)
    {
        WebDTO dto = new WebDTO(function, argument);

        dto.sendSuccess(this.webView, "appcall://callbackonly");
    }
    
    
    public static AgreementWebviewActivity getInstance() {
        return instance;
    }
    
    
    public void executeStartAppTop()
    {
        // The notification request is considered only when getArrayPermission returns an empty
        // array; a non-empty array goes straight to startAppTop.
        if (PermissionHelper.getArrayPermission().length == 0)
        {
            // SDKバージョンをチェックする.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            {
                // マルチプル・パーミッションリクエストする.
                String[]  arrayPermission = new String[] { Manifest.permission.POST_NOTIFICATIONS };
            
                // Request code 3 must match the check in onRequestPermissionsResult, which is the
                // only path from this request on to startAppTop.
                PermissionManager.showDialogToRequestPermission(this, arrayPermission, 3);
            }
            else
            {
                startAppTop();
            }
        }
        else
        {
            startAppTop();
        }
    }


    /**
     * TOP画面を起動する.
     */
    private void startAppTop()
    {
        // 初回アプリ起動時のみ、オープニングムービーを表示する.
        if (isFirstLogin) {
            // The opening movie plays only on a first login, and this activity then closes.
            new PlayMovieManager(AgreementWebviewActivity.this, true).playMovie(MovieType.OPENING_MOVIE.resourceId(), false);
            // The activity closes right after starting the movie, so returning from the movie
            // never lands back on the agreement page.
            AgreementWebviewActivity.this.finish();
        }
        else
        {
            // ポップアップバナーが存在する場合は該当画面を、画面表示する.
            if (!Preference.getPopupIds().equals("")) {
                // urlMode is reset to None before the popup banner screen opens, so that screen
                // starts without a pending target URL.
                urlMode = TopUrlMode.None;
                final Intent intent = new Intent(AgreementWebviewActivity.this, PopupbannerActivity.class);
                // 注意画面を表示する場合のパターン.
                intent.putExtra("activity_name", "attention");
                startActivity(intent);
                AgreementWebviewActivity.this.finish();
            }
            else
            {
                // isMember is set just before AppTopActivity starts, and that screen uses it to
                // choose button images, visibility and sizes.
                isMember = true;

                final Intent intent = new Intent(AgreementWebviewActivity.this, AppTopActivity.class);
                startActivity(intent);
                AgreementWebviewActivity.this.finish();
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        if (requestCode == 3)    // マルチプル・パーミッションリクエスト（通知拒否ダイアログ）.
        {
            // startAppTop runs whatever the grant results are, so a denied notification permission
            // still leads to the next screen.
            startAppTop();
        }
    }
}
