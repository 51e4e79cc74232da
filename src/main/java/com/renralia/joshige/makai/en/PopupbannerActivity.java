/*
 * Shows a queue of popup banners one at a time in a WebView, each page fetched by POSTing its id
 * to a server URL. findWebViews reads the stored comma-separated id list, and
 * popupBannerListNumber indexes the next id. popupWebview loads that id and advances the index.
 * The close button's shrink animation then either loads the next id or, once the list is used up,
 * records the read time, clears the stored ids and finishes. The intent extra activity_name
 * decides whether finishing restarts WebviewActivity and whether the loading overlay is shown.
 */
package com.renralia.joshige.makai.en;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.renralia.joshige.makai.en.bgm.SePlayer;
import com.renralia.joshige.makai.en.util.DisplayHelper;
import com.renralia.joshige.makai.en.util.Preference;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

@SuppressLint("JavascriptInterface")
public class PopupbannerActivity extends BaseJsgServiceCheckActivity
{    
    private WebView        popupBannerWebView;
    private Button    popupBannerCloseButton;
    private ProgressBar    popupBannerProgressBar;
    
    private RelativeLayout    popupBannerLayout;
    private View    popupBannerLoadView;
    private Animation    scaleAnimation;
    private RelativeLayout    popupWebViewLayout;
    
    private int popupBannerListNumber = 0;
    private int popupBannerCount = 0;
    private ArrayList<String> popupIdList = null;
    private View popupBannerBackLayout;
    private String activityName = "";
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popupbanner);
        
        WebviewActivity.popupBannerActive = true;
        
        // ポップアップバナー用レイアウト
        popupBannerLayout = findViewById(R.id.popupbannerLayout);
        // Stays hidden until adjustPopupWebviewLayout shows it; onResumeAfterJsgServiceCheck reads
        // this visibility to decide whether the first banner still has to be loaded.
        popupBannerLayout.setVisibility(View.GONE);
        
        // レイアウトの縮小アニメーション設定
        scaleAnimation = AnimationUtils.loadAnimation(PopupbannerActivity.this, R.anim.scale_anim);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            
            @Override
            public void onAnimationStart(Animation animation) {
            }
            
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            
            @Override
            public void onAnimationEnd(Animation animation) {
                String popupId = "";
                // popupWebview already advanced the index, so it points at the next id; with 3
                // ids, after index 2 is shown the counter is 3, 3 - 1 >= 3 is false, popupId stays
                // empty and the queue ends.
                if (popupBannerCount - 1 >= popupBannerListNumber) {
                    popupId = popupIdList.get(popupBannerListNumber);
                }
                
                // The current page is hidden and cleared before the next load starts, so the old
                // banner is not visible while the new one loads.
                popupBannerLayout.setVisibility(View.GONE);
                clearWebView(popupBannerWebView);
                // An empty id inside the list, as from a stored value like "5,,7", also ends the
                // queue at that point.
                if(!popupId.equals("")) {
                    popupWebview();
                }
                else {
                    // ポップアップバナー終了日の設定
                    Preference.savePopupReadDate(String.valueOf(System.currentTimeMillis()));
                    // 既読の取得
                    Preference.savePopupIds("");
                    
                    finishPopupActivity();
                }
            }
        });
                
        // ポップアップバナー用
        popupWebViewLayout = findViewById(R.id.popupWebViewLayout);
        // Must run before any popupWebview call, because it builds popupIdList and binds
        // popupBannerWebView.
        findWebViews();
        
        popupBannerBackLayout = findViewById(R.id.popupBannerBackLayout);
        popupBannerBackLayout.setVisibility(View.GONE);
        
        popupBannerLoadView = findViewById(R.id.popupBannerLoadView);
        
        popupBannerCloseButton = findViewById(R.id.popupBannerCloseButton);
        popupBannerCloseButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                PopupBannerCloseButton_OnClick();
            }
        });
        
        popupBannerProgressBar = findViewById(R.id.popupBannerProgressBar);
    }

    @Override
    protected void  onResumeAfterJsgServiceCheck(){
        // Callers must supply an activity_name extra; getStringExtra returns null when it is
        // absent, and every equals call on activityName would then throw.
        activityName = getIntent().getStringExtra("activity_name");
        
        // "attention" shows the backdrop here and also makes finishPopupActivity start
        // WebviewActivity.
        if(activityName.equals("attention")){
            popupBannerBackLayout.setVisibility(View.VISIBLE);
        }

        // If a banner is already visible, a repeated resume does not reload it or advance the
        // index.
        if (popupBannerLayout.getVisibility() != View.VISIBLE) {
            // ポップアップバナー表示処理
            popupWebview();
        }
        
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
        
        // Any pause ends the activity, so leaving the screen drops the rest of the queue without
        // saving a read date.
        finish();
    }
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        
        // WebViewをクリアして破棄します
        clearWebView(popupBannerWebView);
        // The field is set to null so a later popupWebview call ends the activity instead of using
        // a destroyed view.
        if(null != popupBannerWebView)
        {
            popupBannerWebView.setWebChromeClient(null);
            popupBannerWebView.setWebViewClient(null);
            popupBannerWebView.destroy();
            popupBannerWebView = null;
        }
    }

    /**
     * 表示するポップアップIDの一覧を取得し、WebViewの設定を行う。
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("SetJavaScriptEnabled")
    public void findWebViews() {
        String popupIds = Preference.getPopupIds();
        // Without a comma the whole string becomes one id: "12" gives ["12"] with a count of 1,
        // while "12,34" gives a count of 2. String.split drops trailing empty strings, so "12,34,"
        // also gives 2.
        if(-1 != popupIds.indexOf(',')) {
            String[] ids = popupIds.split(",");
            popupIdList = new ArrayList<String>(Arrays.asList(ids));
            popupBannerCount = popupIdList.size();
        }
        else {
            popupIdList = new ArrayList<String>();
            popupIdList.add(popupIds);
            popupBannerCount = popupIdList.size();
        }

        popupBannerWebView = findViewById(R.id.popupBannerWebView);
        popupBannerWebView.setWebViewClient(new CustomPopupBannerWebViewClient() {
        });

        // ロード中はタッチさせない処理
        popupBannerWebView.setOnTouchListener(new View.OnTouchListener(){

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean ret;

                // Returning true consumes the touch, so the page receives no input while the
                // loading overlay is visible.
                if(popupBannerLoadView.getVisibility() == View.VISIBLE)
                    ret = true;
                else
                    ret = false;
                return ret;
            }
        });
        // 画面サイズに合わせて表示
        popupBannerWebView.getSettings().setUseWideViewPort(true);
        popupBannerWebView.getSettings().setLoadWithOverviewMode(true);

        // jsの設定など
        final String databasePath;
        {
            // DOM storage data goes to an app-private directory named localstorage.
            final Context c = getApplicationContext();
            final File dir = c.getDir("localstorage", Context.MODE_PRIVATE);
            databasePath = dir.getPath();
        }
        popupBannerWebView.getSettings().setDomStorageEnabled(true);
        popupBannerWebView.getSettings().setDatabasePath(databasePath);
        //ユーザーエージェントにUA情報を付与
        String UAstr  = mJoshigeCommonIf.getUA();
        String uaDef = popupBannerWebView.getSettings().getUserAgentString();
        // The app's UA string is appended to the WebView's default user agent, not used in place
        // of it.
        popupBannerWebView.getSettings().setUserAgentString(uaDef + UAstr);
        popupBannerWebView.getSettings().setJavaScriptEnabled(true);
        popupBannerWebView.setVerticalScrollbarOverlay(true);

        // 特定機種ではハードウェアアクセラレーションをOFF
        if("SC-04E".equals(Build.MODEL))
        {
            popupBannerWebView.setLayerType(View.LAYER_TYPE_SOFTWARE,null);
        }
        else if("L-05E".equals(Build.MODEL))
        {
            popupBannerWebView.setLayerType(View.LAYER_TYPE_SOFTWARE,null);
        }

        // 透過の設定
        popupBannerWebView.setBackgroundColor(Color.TRANSPARENT);
        // A software layer is applied on every device here, after the model-specific branches
        // above.
        popupBannerWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

    }

    /**
     * ポップアップバナーを閉じる
     */
    private void PopupBannerCloseButton_OnClick(){
        SePlayer.getInstance().defaultSePlay();

        
        // レイアウトの縮小アニメーション
        scaleAnimation.setDuration(500);
        popupBannerLayout.startAnimation(scaleAnimation);
    }

    /**
     * ポップアップを表示する
     */
    private void popupWebview() {
        // The view is null after onDestroy, and in that case the activity finishes instead of
        // loading.
        if(popupBannerWebView == null)
        {
            finishPopupActivity();
            return;
        }
     
        // The body is the resource prefix followed by the current id. Callers keep the index in
        // range: resume uses index 0 of a non-empty list, and the animation handler checks the
        // bounds first.
        String postParam = getString(R.string.pop_up_banner_display_param) + popupIdList.get(popupBannerListNumber);
        String postUrl = App.getEnvironmentHelper().getJoshigeUrl() + getString(R.string.pop_up_banner_display_url);
        popupBannerWebView.postUrl(postUrl, postParam.getBytes());
        
        // 画面サイズ合わせ
        adjustPopupWebviewLayout();
        
        // 次にWebViewをセットするPopupIdListのカウント値を加算
        popupBannerListNumber++;
    }


    /**
     * Sizes the banner to 70% of the app screen's width and 60% of its height, centered. On a
     * 1080x1920 screen that is 756x1152, with a 151x151 progress area (756 * 0.2) and a 115x115
     * close button taken from the height (1152 * 0.1). Making the layouts visible also marks the
     * banner as shown for the resume check.
     */
    private void adjustPopupWebviewLayout()
    {
        DisplayHelper displayHelper = new DisplayHelper(this);
        float screenWidth  = displayHelper.getAppScreenWidth();
        float screenHeight = displayHelper.getAppScreenHeight();

        float webviewLayoutWidth = screenWidth * 0.7f;
        float webviewLayoutHeight = screenHeight * 0.6f;
        RelativeLayout.LayoutParams wvlp= new RelativeLayout.LayoutParams((int)webviewLayoutWidth,(int)webviewLayoutHeight);
        wvlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        wvlp.addRule(RelativeLayout.CENTER_VERTICAL);
        popupBannerLayout.setLayoutParams(wvlp);


        float progressLayoutSize = webviewLayoutWidth * 0.2f;

        RelativeLayout.LayoutParams plp = new RelativeLayout.LayoutParams((int)progressLayoutSize,(int)progressLayoutSize);
        plp.addRule(RelativeLayout.CENTER_VERTICAL);
        plp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        View progressLayout = findViewById(R.id.popupBannerProgressBar);
        progressLayout.setLayoutParams(plp);

        float closeLayoutWidth  = webviewLayoutHeight * 0.1f;
        float closeLayoutHeight = closeLayoutWidth;
        RelativeLayout.LayoutParams clp= new RelativeLayout.LayoutParams((int)closeLayoutWidth, (int)closeLayoutHeight);
        clp.addRule(RelativeLayout.ALIGN_TOP);
        clp.addRule(RelativeLayout.ALIGN_RIGHT);
        clp.alignWithParent = true;
        popupBannerCloseButton.setLayoutParams(clp);

        popupWebViewLayout.setVisibility(View.VISIBLE);
        popupBannerLayout.setVisibility(View.VISIBLE);

        popupBannerWebView.setVisibility(View.VISIBLE);

    }

    // ポップを終了
    private void finishPopupActivity() {
        // Both branches finish. For "attention", WebviewActivity is started with activity_name
        // "popupBanner" and startNotify is set to true; otherwise startNotify is set to false.
        if(activityName.equals("attention")){
            // ジョシゲホームの強制スタート
            Intent homeIntent = new Intent(this, WebviewActivity.class);
            homeIntent.putExtra("activity_name", "popupBanner");
            WebviewActivity.startNotify = true;
            startActivity(homeIntent);
            finish();
        } else {
            WebviewActivity.startNotify = false;
            finish();
        }
    }
    
    /**
     * WebViewをクリアします
     * @param view クリアするWebView
     */
    private void clearWebView(WebView view)
    {
        // Does nothing for a null view, so it can be called after onDestroy.
        if (null == view) {
            return;
        }
        view.clearHistory();
        view.stopLoading();
        view.clearView();

    }

    /*
     * ポップアップバナー用WebViewClient
     */
    class CustomPopupBannerWebViewClient extends WebViewClient{

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The overlay is shown only when not launched from "webview", but onPageFinished hides
            // it in every case.
            if(!activityName.equals("webview")){
                // ロード表示
                popupBannerLoadView.setVisibility(View.VISIBLE);
                popupBannerProgressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // ロード表示を消す
            popupBannerLoadView.setVisibility(View.GONE);
            popupBannerProgressBar.setVisibility(View.GONE);
        }

        // ネットワーク接続等のエラー時
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Only these four codes hide the WebView and show the exit dialog; other errors leave
            // the page as it is.
            switch (errorCode)
            {
                case WebViewClient.ERROR_HOST_LOOKUP:
                case WebViewClient.ERROR_TIMEOUT:
                case WebViewClient.ERROR_CONNECT:
                case WebViewClient.ERROR_UNKNOWN:
                {
                    // WebViewのクリア処理

                    clearWebView(popupBannerWebView);

                    // WebViewと親レイアウトの非表示
                    popupWebViewLayout.setVisibility(View.GONE);

                    // ネットワーク接続エラーダイアログ
                    onNetworkErrorDialog();
                }
                break;
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // URLs with the link_key prefix are treated as app commands and never loaded. A
            // non-empty web_access value opens through ACTION_VIEW. Any other URL returns false,
            // so the WebView loads it itself.
            if(url.startsWith(getString(R.string.link_key)))
            {
                String command = url.replace(getString(R.string.link_key), "");
                /*
                 * key=valueを分解しvalueがあるか調べる
                 * value(url)があるか調べ,valueあればインテントを発行する
                 */
                String webAccessUrl = mJoshigeCommonIf.get_link_value(command, getString(R.string.web_access_key));
                if(!webAccessUrl.equals(""))
                {
                    Uri uri = Uri.parse(webAccessUrl);
                    Intent intent_web = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent_web);
                }

                return true;
            }
            else
            {
                return false;
            }
        }
    }
    
    /*
     * ネットワークエラー画面ダイアログ表示
     */
    private void onNetworkErrorDialog(){
        // The dialog cannot be cancelled, so the button is the only way out. It finishes the
        // activity and, when launched from "webview", also sets startNotify and moves the task to
        // the back.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.icon_push);
        builder.setTitle("Connection Error");
        builder.setMessage("An error has occurred."+"\n"+"Check your signal and try again.");
        builder.setCancelable(false);
        builder.setPositiveButton("App Exit", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // ダイアログで選ばれたボタン押下
                finish();

                if (activityName.equals("webview")) {
                    WebviewActivity.startNotify = true;
                    moveTaskToBack(true);
                }
            }
        });
        builder.show();
    }

    /**
     * Back presses are ignored; the banner closes through the close button, the error dialog or a
     * pause.
     */
    @Override
    public void onBackPressed() {
        // バックボタンでの誤動作防止
        return;
    }
}
