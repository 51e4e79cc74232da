/*
 * Tests the game screen's appcall bridge. Each test opens WebviewActivity on PAGE and sends
 * confirm messages through call, which reads the reply from the JavaScript evaluated last. Before
 * each test the BGM is stopped, the Adjust and Firebase event lists are cleared, and media players
 * are given stub media info. The BGM is stopped again after each test. BgmPlayer's private fields
 * are read through bgm to check playback state, because the class exposes them nowhere else.
 */
package com.renralia.joshige.makai.en;

import android.app.AlertDialog;
import android.content.pm.ShortcutManager;
import android.media.MediaPlayer;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.renralia.joshige.makai.en.bgm.BgmPlayer;
import com.renralia.joshige.makai.en.util.Preference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The appcall bridge of the game screen (jobs 13, 15, 19). */
public class BridgeTest extends AppTestCase {

    static final String PAGE = "http://localhost:18080/site/game/top";

    /**
     * Set again before each test by openGameScreen.
     */
    private WebviewActivity game;
    private WebView webView;

    /** The game screen as the title opens it, the start URL saved first. */
    static WebviewActivity openGame() {
        // Saved before launch so the screen opens this page.
        Preference.saveCallbackUrl(PAGE);
        BaseActivity.transfer = false;
        BaseActivity.urlMode = BaseActivity.TopUrlMode.None;
        WebviewActivity.startNotify = true;
        return launch(WebviewActivity.class);
    }

    /** A page's confirm(message) from pageUrl; the reply it gets through appCallback, or null. */
    static JSONObject call(WebView webView, String pageUrl, String message) throws Exception {
        // Leaves "" as the last evaluated script, so a call that sends no reply can be told apart
        // from the reply of an earlier call.
        webView.evaluateJavascript("", null);
        JsResult result = new JsResult(null);
        // The bridge handles the confirm and cancels the result, so the page's confirm() returns
        // false.
        assertTrue(shadowOf(webView).getWebChromeClient().onJsConfirm(webView, pageUrl, message, result));
        assertTrue(shadowOf(result).wasCancelled());
        // Replies posted to the main looper are evaluated here before they are read.
        ShadowLooper.idleMainLooper();
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        // The script is still the "" set above, so the call sent no reply.
        if (js.isEmpty()) {
            return null;
        }
        assertTrue(js, js.startsWith("appCallback(") && js.endsWith(");"));
        return new JSONObject(js.substring("appCallback(".length(), js.length() - 2));
    }

    static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }

    private int status(String message) throws Exception {
        return call(webView, PAGE, message).getInt("status");
    }

    @Before
    public void openGameScreen() {
        // Also run before each test, so a BGM left playing by an earlier test cannot affect the
        // checked fields.
        resetSound();
        Adjust.getTrackedEvents().clear();
        FirebaseAnalytics.getLoggedEvents().clear();
        // Every media source is reported as 1000 ms long with no preparation delay, which lets
        // asset playback start under the shadow player.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        game = openGame();
        webView = game.findViewById(R.id.webView);
    }

    @After
    public void resetSound() {
        BgmPlayer.getInstance().stopPlay();
        // Tests compare the volume against 1f, so the volume is put back to 1 each time.
        BgmPlayer.getInstance().setVolume(1f);
    }

    /** BgmPlayer shows its player and file to nothing else. */
    private static Object bgm(String field) throws Exception {
        // Reflection with setAccessible reads the private field of the singleton.
        Field f = BgmPlayer.class.getDeclaredField(field);
        f.setAccessible(true);
        return f.get(BgmPlayer.getInstance());
    }

    // job 13 (on Java 17 the fork needs --add-opens java.base/java.io=ALL-UNNAMED: Robolectric
    // closes the asset's file descriptor by reflection, else no BGM ever plays)
    @Test
    public void bgmCallsPlaySetTheVolumeAndFadeOut() throws Exception {
        assertEquals(0, status("appcall://bgmPlay?audioName=bgm_title.wav"));
        assertEquals("bgm_title.wav", bgm("fileName"));
        MediaPlayer player = (MediaPlayer) bgm("mediaPlayer");
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());

        assertEquals(0, status("appcall://bgmSetVolume?volume=0.25"));
        assertEquals(0.25f, shadowOf(player).getLeftVolume(), 0);

        assertEquals(0, status("appcall://bgmStop"));
        // The 1100 ms of looper time lets the fade-out after bgmStop finish; the player is then
        // released (END) and the field cleared.
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        assertNull(bgm("mediaPlayer"));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void bgmVolumeIsZeroToOneInclusiveElseParamError() throws Exception {
        assertEquals(0, status("appcall://bgmSetVolume?volume=0"));
        assertEquals(0, status("appcall://bgmSetVolume?volume=1"));
        // The range is inclusive: 0 and 1 succeed, while 1.01 and -0.01 return status 1.
        assertEquals(1, status("appcall://bgmSetVolume?volume=1.01"));
        assertEquals(1, status("appcall://bgmSetVolume?volume=-0.01"));
        // Still 1 from the reset, so the successful calls to 0 and 1 are not what set it.
        assertEquals(1f, (Float) bgm("volume"), 0);
        // bgmPlay without audioName is a parameter error and creates no player.
        assertEquals(1, status("appcall://bgmPlay?volume=0.5"));
        assertNull(bgm("mediaPlayer"));
    }

    // job 15
    @Test
    public void footerOrderHidesAndShowsTheFooterAndSetsItsButtons() throws Exception {
        View footer = game.findViewById(R.id.footerLayout);
        // visible_flag=0 removes the footer from the layout entirely (GONE).
        assertEquals(0, status("appcall://footerOrder?visible_flag=0"));
        assertEquals(View.GONE, footer.getVisibility());

        // A URL-encoded JSON array of six names, one per footer button. Each name becomes the
        // button's tag, and an empty string makes that button INVISIBLE.
        assertEquals(0, status("appcall://footerOrder?visible_flag=1&footer=" + enc("[\"mypage\",\"\",\"\",\"\",\"\",\"support\"]")));
        assertEquals(View.VISIBLE, footer.getVisibility());
        assertEquals("mypage", game.findViewById(R.id.footerButton1).getTag());
        assertEquals(View.INVISIBLE, game.findViewById(R.id.footerButton2).getVisibility());
        assertEquals("support", game.findViewById(R.id.footerButton6).getTag());
    }

    @Test
    public void trackCallsReachFirebaseAndAdjust() throws Exception {
        // The event's JSON name becomes the Firebase event name; the Adjust call passes its token
        // through as the event token.
        assertEquals(0, status("appcall://analyticsTrack?firebaseAnalyticsTrackEvent=" + enc("{\"name\":\"tutorial_end\"}")));
        List<android.util.Pair<String, android.os.Bundle>> logged = FirebaseAnalytics.getLoggedEvents();
        assertEquals("tutorial_end", logged.get(logged.size() - 1).first);

        assertEquals(0, status("appcall://advertisingAdjustTrackEvent?token=abc123"));
        List<AdjustEvent> tracked = Adjust.getTrackedEvents();
        assertEquals("abc123", tracked.get(tracked.size() - 1).getEventToken());
    }

    @Test
    public void appIconChangeSetsTheIconShortcut() throws Exception {
        // This call gets no reply, yet it does add the dynamic shortcut with id app_icon.
        assertNull(call(webView, PAGE, "appcall://appIconChange?icon_name=icon_00&background=red"));
        ShortcutManager shortcuts = app().getSystemService(ShortcutManager.class);
        assertEquals("app_icon", shortcuts.getDynamicShortcuts().get(0).getId());
    }

    @Test
    public void cacheClearAsksThenRemovesTheResources() throws Exception {
        File resource = new File(app().getFilesDir(), "resource/img/a.png");
        assertTrue(resource.getParentFile().mkdirs() && resource.createNewFile());
        // Status 0 is returned straight away, but the files stay until the dialog is confirmed.
        assertEquals(0, status("appcall://cacheClear"));
        assertTrue(resource.exists());

        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(resource.exists());
        // After the positive button, the resource files are gone and a dialog titled "Completed"
        // follows.
        assertEquals("Completed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void locationRegisterReachesTheServer() throws Exception {
        List<URI> sent = new CopyOnWriteArrayList<URI>();
        List<URI> failed = new CopyOnWriteArrayList<URI>();
        ProxySelector system = ProxySelector.getDefault();
        // HttpURLConnection asks the default ProxySelector for each URI it connects to, so this
        // selector records every request the app makes. It answers with a direct connection.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                sent.add(uri);
                return List.of(Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
                // Records any connection that failed, so the request is shown to have reached the
                // server as well as having been attempted.
                failed.add(uri);
            }
        });
        try {
            assertNull(call(webView, PAGE, "appcall://locationRegister"));
            waitUntil(() -> sent.stream().anyMatch(u -> u.getPath().equals("/site/location/register")));
        } finally {
            // Restores the default selector so later tests in the same JVM connect normally.
            ProxySelector.setDefault(system);
        }
        URI uri = sent.stream().filter(u -> u.getPath().equals("/site/location/register")).findFirst().get();
        // The query must contain device_time, locale, country_code and timestamp, in that order,
        // each with a value.
        assertTrue(uri.getQuery(), uri.getQuery().matches(".*device_time=.+&locale=.+&country_code=.+&timestamp=.+"));
        assertTrue(failed.isEmpty());
    }

    @Test
    public void unknownCallsAndOtherSitesGetNothing() throws Exception {
        // Unknown call names, pages from another origin and a non-appcall scheme all get no reply.
        assertNull(call(webView, PAGE, "appcall://noSuchCall?volume=0.5"));
        assertNull(call(webView, "http://localhost:18081/site/game/top", "appcall://bgmSetVolume?volume=0.5"));
        assertNull(call(webView, PAGE, "nativeapp://bgmSetVolume?volume=0.5&appcall"));
        // Still 1: neither of the rejected bgmSetVolume messages changed the volume.
        assertEquals(1f, (Float) bgm("volume"), 0);
    }

    // job 19
    @Test
    public void installIsTrackedOnceAndAppStartOnEachStart() throws Exception {
        // A second game screen on top of the one from the setup, so together they show how often
        // each event fires per screen.
        ActivityController<WebviewActivity> second = Robolectric.buildActivity(WebviewActivity.class).setup();
        waitUntil(() -> count("app_start") == 2);
        // Pausing and resuming counts as another start, giving three app_start events, while
        // install stays at one.
        second.pause().resume();
        waitUntil(() -> count("app_start") == 3);
        assertEquals(1, count("install"));
    }

    /** Events of that name both Adjust and Firebase kept; fails when they differ. */
    private static int count(String name) {
        int adjust = 0;
        for (AdjustEvent e : Adjust.getTrackedEvents()) {
            adjust += e.getEventToken().equals(name) ? 1 : 0;
        }
        int firebase = 0;
        for (android.util.Pair<String, android.os.Bundle> e : FirebaseAnalytics.getLoggedEvents()) {
            firebase += e.first.equals(name) ? 1 : 0;
        }
        // Both trackers must have received the same number of events with that name; otherwise the
        // count fails here.
        assertEquals(adjust, firebase);
        return adjust;
    }
}
