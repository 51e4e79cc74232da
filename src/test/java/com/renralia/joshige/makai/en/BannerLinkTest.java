package com.renralia.joshige.makai.en;

import android.content.ContentUris;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renralia.joshige.makai.en.util.Preference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The popup banner screen, and the link commands and mail links of the game screen's pages. */
public class BannerLinkTest extends AppTestCase {

    @Before
    @After
    public void resetScreens() {
        GameScreenTest.resetStatics();
    }

    private static PopupbannerActivity banners(String ids, String from) throws Exception {
        Preference.savePopupIds(ids);
        PopupbannerActivity activity = launch(PopupbannerActivity.class,
                new Intent(app(), PopupbannerActivity.class).putExtra("activity_name", from));
        waitUntil(() -> shown(activity));
        return activity;
    }

    private static boolean shown(PopupbannerActivity activity) {
        return activity.findViewById(R.id.popupbannerLayout).getVisibility() == View.VISIBLE;
    }

    /** Closes the banner on screen and waits until the close animation has ended. */
    private static void close(PopupbannerActivity activity) throws Exception {
        activity.findViewById(R.id.popupBannerCloseButton).performClick();
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    private static WebviewActivity gameScreen() {
        GameScreenTest.storeStart("s20", GameScreenTest.TOP);
        return launch(WebviewActivity.class);
    }

    /** The page's link as the game screen's WebViewClient gets it; true when it was handled. */
    private static boolean follow(WebviewActivity activity, String url) {
        WebView webView = GameScreenTest.webView(activity);
        shadowOf(app()).clearNextStartedActivities();
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    private static String link(String key, String value) {
        return "applink://" + key + "=" + URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    // Job 12: one banner per close; the last close saves the read date and empties the ids.
    @Test
    public void bannersShowOnePerCloseAndTheLastSavesTheReadDate() throws Exception {
        PopupbannerActivity activity = banners("1,2", "webview");
        close(activity);
        assertTrue(shown(activity));
        assertFalse(activity.isFinishing());
        assertEquals("", Preference.getPopupReadDate());

        close(activity);
        assertTrue(activity.isFinishing());
        assertEquals("", Preference.getPopupIds());
        assertFalse(Preference.getPopupReadDate().equals(""));
        // Back in the game screen the app start is not sent again.
        assertFalse(WebviewActivity.startNotify);
    }

    // Opened from the attention screen, the banners end in the game screen.
    @Test
    public void bannersFromTheAttentionScreenEndInTheGameScreen() throws Exception {
        PopupbannerActivity activity = banners("5", "attention");
        WebviewActivity.startNotify = false;
        close(activity);
        Intent next = shadowOf(app()).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("popupBanner", next.getStringExtra("activity_name"));
        assertTrue(WebviewActivity.startNotify);
        assertTrue(activity.isFinishing());
    }

    // A banner that can't load hides and offers only App Exit.
    @Test
    public void bannerConnectionErrorHidesItAndExits() throws Exception {
        PopupbannerActivity activity = banners("1", "webview");
        WebView webView = activity.findViewById(R.id.popupBannerWebView);
        shadowOf(webView).getWebViewClient().onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "", "");
        assertEquals(View.GONE, activity.findViewById(R.id.popupWebViewLayout).getVisibility());
        GameScreenTest.clickOk(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(activity.isFinishing());
    }

    // Job 16: a link command runs each of its keys: url scheme, web and play movie.
    @Test
    public void linkCommandOpensItsSchemeWebPageAndMovie() {
        WebviewActivity activity = gameScreen();
        assertTrue(follow(activity, link("url_scheme", "otherapp://open?x=1")
                + "&web=" + URLEncoder.encode(GameScreenTest.SITE + "/mypage", StandardCharsets.UTF_8) + "&play_movie=1"));
        // The last one started comes first.
        Intent movie = shadowOf(app()).getNextStartedActivity();
        assertEquals(MoviePlayerActivity.class.getName(), movie.getComponent().getClassName());
        assertEquals("android.resource://com.renralia.joshige.makai.en/" + R.raw.opening_movie,
                movie.getStringExtra("movie_path"));
        assertEquals(GameScreenTest.SITE + "/mypage", shadowOf(app()).getNextStartedActivity().getDataString());
        Intent scheme = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, scheme.getAction());
        assertEquals("otherapp://open?x=1", scheme.getDataString());
    }

    // app_start opens an installed app's logo screen, else the app's store page.
    @Test
    public void appStartOpensAnInstalledAppElseTheStore() {
        WebviewActivity activity = gameScreen();
        assertTrue(follow(activity, link("app_start", "com.renralia.joshige.makai.en")));
        assertEquals(LogoActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());

        assertTrue(follow(activity, link("app_start", "org.example.othergame")));
        assertEquals("market://details?id=org.example.othergame", shadowOf(app()).getNextStartedActivity().getDataString());
    }

    // save_image saves the download to the pictures and says so; a failed download says that.
    @Test
    public void saveImageSavesTheDownloadAndSaysSo() throws Exception {
        WebviewActivity activity = gameScreen();
        // The pictures' first entry is written here.
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        shadowOf(activity.getContentResolver()).registerOutputStream(
                ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), saved);
        // The stand-in server has no images: this test serves one on a free loopback port.
        HttpServer images = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        images.createContext("/banner.png", ex -> {
            ex.getResponseHeaders().set("Content-Type", "image/png");
            ex.sendResponseHeaders(200, 4);
            ex.getResponseBody().write("PNG!".getBytes(StandardCharsets.UTF_8));
            ex.close();
        });
        images.start();
        try {
            assertTrue(follow(activity, link("save_image", "http://localhost:" + images.getAddress().getPort() + "/banner.png")));
            waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        } finally {
            images.stop(0);
        }
        assertEquals(activity.getString(R.string.save_image_success_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals("PNG!", saved.toString(StandardCharsets.UTF_8));

        GameScreenTest.clickOk(ShadowAlertDialog.getLatestAlertDialog());
        follow(activity, link("save_image", GameScreenTest.SITE + "/no_such_image.png"));
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(activity.getString(R.string.save_image_failure_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    // A mailto link opens the mail app instead of loading; other links load in the WebView.
    @Test
    public void mailLinkOpensTheMailApp() {
        WebviewActivity activity = gameScreen();
        assertTrue(follow(activity, "mailto:support@example.com"));
        Intent mail = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@example.com", mail.getDataString());
        assertFalse(follow(activity, GameScreenTest.SITE + "/shop"));
    }
}
