package com.renralia.joshige.makai.en;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.adjust.sdk.Adjust;
import com.renralia.joshige.makai.en.adv.VLinkHelper;
import com.renralia.joshige.makai.en.notification.RemoteNotificationReceiver;
import com.renralia.joshige.makai.en.util.JsgCommonHelper;
import com.renralia.joshige.makai.en.util.Preference;
import com.renralia.joshige.stub.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The game screen (WebviewActivity) and the traffic it sends on resume and on page start. */
public class GameScreenTest extends AppTestCase {

    static final String SITE = "http://localhost:18080/site";
    static final String TOP = SITE + "/game/top";

    /** The server's answer to the app's tasks, by the path each was sent to. */
    private final Map<String, String> answers = new HashMap<String, String>();
    private String lastPath;
    private ProxySelector defaultSelector;

    @Before
    public void resetScreen() {
        resetStatics();
        // Background tasks run in turn; each answer is kept under the path its request went to.
        defaultSelector = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                lastPath = uri.getPath();
                return Collections.singletonList(Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
            }
        });
        ShadowPausedAsyncTask.overrideExecutor(r -> {
            lastPath = null;
            r.run();
            try {
                answers.put(lastPath, String.valueOf(((FutureTask<?>) r).get()));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @After
    public void restore() {
        resetStatics();
        ShadowPausedAsyncTask.overrideExecutor(null);
        ProxySelector.setDefault(defaultSelector);
    }

    static void resetStatics() {
        BaseActivity.urlMode = BaseActivity.TopUrlMode.None;
        BaseActivity.transfer = false;
        WebviewActivity.startNotify = true;
        WebviewActivity.isDisplayPopupView = true;
        WebviewActivity.popupBannerActive = false;
        WebviewActivity.incompleteSettlementing = false;
        WebviewActivity.chargeErrorReponseCode = 0;
    }

    /**
     * Stores the start data a member has after the title screen: sns id and start page, and
     * banners read today, so that the game screen opens no banner screen.
     */
    static void storeStart(String snsId, String startUrl) {
        JsgCommonHelper helper = new JsgCommonHelper(app());
        helper.setAppSnsId(snsId);
        helper.setAppStartTime("1");
        Preference.saveAppStartData(helper);
        Preference.saveCallbackUrl(startUrl);
        Preference.savePopupReadDate(String.valueOf(System.currentTimeMillis()));
    }

    static WebView webView(WebviewActivity activity) {
        return activity.findViewById(R.id.webView);
    }

    static WebViewClient client(WebviewActivity activity) {
        return shadowOf(webView(activity)).getWebViewClient();
    }

    private static AlertDialog latestDialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void clickOk(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    // Job 10: the start page with the app id; the menu's reload and exit.
    @Test
    public void gameScreenLoadsTheStartPageAndItsMenuReloadsAndExits() {
        storeStart("s10", TOP);
        WebviewActivity activity = launch(WebviewActivity.class);
        ShadowWebView web = shadowOf(webView(activity));
        assertEquals(TOP + "?app_id=makai_en", web.getLastLoadedUrl());

        shadowOf(activity).clickMenuItem(0);
        assertEquals(1, web.getReloadInvocations());
        assertFalse(activity.isFinishing());
        shadowOf(activity).clickMenuItem(1);
        assertTrue(activity.isFinishing());
    }

    // Job 10: back goes back in the page history; with none, a member returns to the title.
    @Test
    public void backGoesBackElseAMemberReturnsToTheTitle() throws Exception {
        storeStart("s11", TOP);
        WebviewActivity activity = launch(WebviewActivity.class);
        ShadowWebView web = shadowOf(webView(activity));
        web.setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, web.getGoBackInvocations());

        web.setCanGoBack(false);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        BaseActivity.isMember = true;
        activity.onBackPressed();
        assertEquals(AppTopActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    // Job 10: a connection error shows the error dialog and its OK reloads the page.
    @Test
    public void connectionErrorShowsTheDialogAndOkReloads() {
        storeStart("s12", TOP);
        WebviewActivity activity = launch(WebviewActivity.class);
        WebView webView = webView(activity);
        client(activity).onReceivedError(webView, WebViewClient.ERROR_CONNECT, "refused", TOP);
        AlertDialog dialog = latestDialog();
        assertEquals("Connection Error", shadowOf(dialog).getTitle());
        client(activity).onPageFinished(webView, TOP);
        assertEquals(View.GONE, webView.getVisibility());

        clickOk(dialog);
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        client(activity).onPageFinished(webView, TOP);
        assertEquals(View.VISIBLE, webView.getVisibility());
    }

    // An unknown error shows no dialog: it goes back, or with no history reloads the start page.
    @Test
    public void unknownErrorGoesBackOrToTheStartPage() {
        storeStart("s13", TOP);
        WebviewActivity activity = launch(WebviewActivity.class);
        ShadowWebView web = shadowOf(webView(activity));
        web.setCanGoBack(true);
        client(activity).onReceivedError(webView(activity), WebViewClient.ERROR_UNKNOWN, "", SITE + "/shop");
        assertEquals(1, web.getGoBackInvocations());
        web.setCanGoBack(false);
        webView(activity).loadUrl(SITE + "/shop");
        client(activity).onReceivedError(webView(activity), WebViewClient.ERROR_UNKNOWN, "", SITE + "/shop");
        assertEquals(TOP + "?app_id=makai_en", web.getLastLoadedUrl());
        assertNull(latestDialog());
    }

    // Job 10: a site page loaded over 30 minutes after the last one shows the session dialog,
    // whose OK returns to the start page. The app's clock is Robolectric's here.
    @Test
    @Config(instrumentedPackages = {"com.renralia.joshige.makai.en.WebviewActivity",
            "com.renralia.joshige.makai.en.util.JsgCommonHelper"})
    public void siteLoadAfterTheSessionTimeShowsTheSessionDialog() {
        storeStart("s14", TOP);
        WebviewActivity activity = launch(WebviewActivity.class);
        WebView webView = webView(activity);
        client(activity).onPageFinished(webView, TOP);
        ShadowSystemClock.advanceBy(Duration.ofMinutes(29));
        client(activity).onPageFinished(webView, SITE + "/shop");
        assertNull(latestDialog());

        ShadowSystemClock.advanceBy(Duration.ofMinutes(31));
        webView.loadUrl(SITE + "/mypage");
        client(activity).onPageFinished(webView, SITE + "/mypage");
        AlertDialog dialog = latestDialog();
        assertEquals(activity.getString(R.string.over_session_message), shadowOf(dialog).getMessage());
        clickOk(dialog);
        assertEquals(TOP + "?app_id=makai_en", shadowOf(webView).getLastLoadedUrl());
    }

    // Job 10: the maintenance page disables the footer but support, and back with it.
    @Test
    public void maintenancePageDisablesTheFooterButSupport() {
        storeStart("s15", TOP);
        WebviewActivity activity = launch(WebviewActivity.class);
        client(activity).onPageFinished(webView(activity), "http://localhost:18080/jsg/maintenance");
        for (int id : new int[]{R.id.footerButton1, R.id.footerButton2, R.id.footerButton3,
                R.id.footerButton4, R.id.footerButton5}) {
            assertFalse(activity.findViewById(id).isEnabled());
        }
        assertTrue(activity.findViewById(R.id.footerButton6).isEnabled());

        shadowOf(webView(activity)).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(0, shadowOf(webView(activity)).getGoBackInvocations());
    }

    // Job 11: on resume the app start keeps the stored sns id and saves the start page, the
    // popup ids open the banner screen and the terminal key is registered; a site page then
    // registers the FCM token that the messaging service was handed, and the ad ids.
    @Test
    public void resumeTrafficReachesTheServer() throws Exception {
        storeStart("s16", SITE + "/mypage");
        Preference.savePopupReadDate("");
        Robolectric.setupService(RemoteNotificationReceiver.class).onNewToken("token-16");
        WebviewActivity activity = launch(WebviewActivity.class);
        Intent banner = nextStarted();
        assertEquals(PopupbannerActivity.class.getName(), banner.getComponent().getClassName());
        assertEquals("webview", banner.getStringExtra("activity_name"));
        assertEquals("1,2", Preference.getPopupIds());
        assertEquals("s16", Preference.getSavedAppSnsId());
        assertEquals(TOP, Preference.getStartUrl());
        assertEquals("http://localhost:18080/jsg/terminal/done?status=0", answers.get("/jsg/terminal/regist"));

        client(activity).onPageStarted(webView(activity), TOP, null);
        waitUntil(Preference::checkAdIdRegist);
        assertEquals("token-16", StandInServer.getToken("s16"));
        assertEquals("{\"result\":\"1\"}", answers.get("/site/device/ad_id"));
    }

    // Job 11: a new game from the title sends the same traffic on its first game screen.
    @Test
    public void aNewGameFromTheTitleSendsTheAppStartTraffic() throws Exception {
        AppTopActivity title = launch(AppTopActivity.class);
        VLinkHelper.accessGetUniqueID();
        title.findViewById(R.id.game_start_images).performClick();
        Intent game = nextStarted();
        answers.clear();
        int events = Adjust.getTrackedEvents().size();
        launch(WebviewActivity.class, game);
        assertTrue(answers.containsKey("/jsg/app/start"));
        assertEquals("http://localhost:18080/jsg/terminal/done?status=0", answers.get("/jsg/terminal/regist"));
        assertTrue(Adjust.getTrackedEvents().subList(events, Adjust.getTrackedEvents().size()).stream()
                .anyMatch(e -> e.getEventToken().equals("app_start")));
    }

    // With no stored sns id the app start adopts the server's; banners read today are not asked for.
    @Test
    public void appStartAdoptsTheServersSnsIdAndSkipsBannersReadToday() throws Exception {
        Preference.saveCallbackUrl(TOP);
        Preference.savePopupReadDate(String.valueOf(System.currentTimeMillis()));
        launch(WebviewActivity.class);
        waitUntil(() -> !Preference.getSavedAppSnsId().equals(""));
        assertTrue(answers.get("/jsg/app/start").contains(Preference.getSavedAppSnsId()));
        assertFalse(answers.containsKey("/jsg/popup/request"));
        assertNull(shadowOf(app()).getNextStartedActivity());
    }
}
