/*
 * Tests the agreement screen's agreementStatus call and the opening movie by driving the screens
 * step by step. Each test launches an activity and hands it a page's confirm message through the
 * WebView's chrome client. It then follows the intents the app starts, using nextStartedOf, and
 * launches the next screen from the intent it finds. The end of a movie is simulated by calling
 * the VideoView's completion listener directly. Preference values saved by one step stay in place
 * for the later steps of the same test.
 */
package com.renralia.joshige.makai.en;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.VideoView;

import com.renralia.joshige.makai.en.adv.VLinkHelper;
import com.renralia.joshige.makai.en.movie.PlayMovieManager;
import com.renralia.joshige.makai.en.util.Preference;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 4-5: the agreement page's agreementStatus call and the opening movie. */
public class AgreementMovieTest extends AppTestCase {

    private static final String SITE = "http://localhost:18080/site";
    /**
     * The URI the movie player is expected to receive for the bundled opening movie, made from the
     * package name and the raw resource id.
     */
    private static final String MOVIE = "android.resource://com.renralia.joshige.makai.en/" + R.raw.opening_movie;

    @Before
    public void resetScreens() {
        // Static fields keep their values between tests, so each test starts with no top-URL mode,
        // no transfer and startNotify set.
        BaseActivity.urlMode = BaseActivity.TopUrlMode.None;
        BaseActivity.transfer = false;
        WebviewActivity.startNotify = true;
    }

    /** The page's confirm("appcall://...") as the WebView hands it to the app. */
    private static void confirm(WebView webView, String pageUrl, String message) {
        // Calls onJsConfirm directly with a JsResult whose callback does nothing, the way the
        // WebView would for a page's confirm(); the handler's return value is not checked here.
        shadowOf(webView).getWebChromeClient().onJsConfirm(webView, pageUrl, message, new JsResult(r -> { }));
    }

    private static Intent nextStartedOf(Class<?> type) throws InterruptedException {
        Intent next;
        do {
            // nextStarted waits up to 10 seconds for each intent, so a type that is never started
            // makes the test fail with a timeout.
            next = nextStarted();
        } while (next.getComponent() == null || !next.getComponent().getClassName().equals(type.getName()));
        return next;
    }

    private static AgreementWebviewActivity agree(String message) {
        AgreementWebviewActivity agreement = launch(AgreementWebviewActivity.class);
        WebView webView = agreement.findViewById(R.id.agreementWebView);
        // The call comes from the URL the agreement screen itself loaded, so it counts as coming
        // from that page.
        confirm(webView, shadowOf(webView).getLastLoadedUrl(), message);
        return agreement;
    }

    @Test
    public void firstAgreementSavesTheVersionAndPlaysTheOpeningMovie() throws Exception {
        AgreementWebviewActivity agreement = agree("appcall://agreementStatus?version=1");
        // With no agreement version stored, the screen loads the agreement top page without the
        // continue flag.
        assertEquals(SITE + "/agreement_page/top",
                shadowOf((WebView) agreement.findViewById(R.id.agreementWebView)).getLastLoadedUrl());
        // The version in the call's query is the value that gets saved.
        assertEquals("1", Preference.getAgreementVersionCode());
        // Notifications are asked for first; a refusal moves on as well.
        ShadowActivity.PermissionsRequest asked = shadowOf(agreement).getLastRequestedPermission();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, asked.requestedPermissions[0]);
        // Answering the notification request with a denial still leads on to the movie.
        agreement.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        Intent movie = nextStartedOf(MoviePlayerActivity.class);
        assertEquals(MOVIE, movie.getStringExtra("movie_path"));
        // The movie intent is marked as a non-member launch, and the agreement screen finishes
        // after starting it.
        assertTrue(movie.getBooleanExtra("launch_nonmember", false));
        assertTrue(agreement.isFinishing());
    }

    @Test
    public void returningAgreementOpensTheBannersOrTheTitle() throws Exception {
        // Notifications are granted beforehand, so no permission answer is needed before the next
        // screen starts.
        shadowOf(app()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        Preference.saveAgreementVersion("1");
        // One who never started a game agrees as a new player and reaches the title as a non-member.
        AgreementWebviewActivity agreement = agree("appcall://agreementStatus?version=1");
        assertEquals(SITE + "/agreement_page/top",
                shadowOf((WebView) agreement.findViewById(R.id.agreementWebView)).getLastLoadedUrl());
        // The player is launched from the very intent the agreement screen started, so its extras
        // are the ones under test.
        MoviePlayerActivity player = launch(MoviePlayerActivity.class, nextStartedOf(MoviePlayerActivity.class));
        shadowOf((VideoView) player.findViewById(R.id.videoView)).getOnCompletionListener().onCompletion(null);
        AppTopActivity title = launch(AppTopActivity.class, nextStartedOf(AppTopActivity.class));
        assertFalse(BaseActivity.isMember);
        VLinkHelper.accessGetUniqueID();
        title.findViewById(R.id.game_start_images).performClick();
        // Game start on the title opens the game screen with activity_name "nonmember" while
        // isMember is false.
        assertEquals("nonmember", nextStartedOf(WebviewActivity.class).getStringExtra("activity_name"));

        // Now a player (an SNS id saved): the banners, or the title as a member.
        Preference.savePopupIds("1,2");
        // Without a version nothing is saved, and the screen still moves on.
        agreement = agree("appcall://agreementStatus");
        // After the title's game start, the agreement page is loaded with continue_user_flag=1.
        assertEquals(SITE + "/agreement_page/top?continue_user_flag=1",
                shadowOf((WebView) agreement.findViewById(R.id.agreementWebView)).getLastLoadedUrl());
        // With popup ids saved, the next screen is the banner screen, told it comes from
        // "attention".
        assertEquals("attention", nextStartedOf(PopupbannerActivity.class).getStringExtra("activity_name"));
        // Still "1": the call without a version left the saved value unchanged.
        assertEquals("1", Preference.getAgreementVersionCode());

        Preference.savePopupIds("");
        agree("appcall://agreementStatus?version=2");
        // With the popup ids emptied, the title screen is started instead of the banners.
        nextStartedOf(AppTopActivity.class);
        assertEquals("2", Preference.getAgreementVersionCode());
        // This path sets isMember, unlike the non-member path earlier in the test.
        assertTrue(BaseActivity.isMember);
    }

    @Test
    public void openingMovieOfANonMemberLaunchEndsOnTheTitle() throws Exception {
        // A plain Activity acts as the host, so PlayMovieManager is exercised without any of the
        // app's screens.
        Activity host = Robolectric.buildActivity(Activity.class).create().get();
        new PlayMovieManager(host, true).playMovie(R.raw.opening_movie, false);
        MoviePlayerActivity player = launch(MoviePlayerActivity.class, nextStartedOf(MoviePlayerActivity.class));
        VideoView video = player.findViewById(R.id.videoView);
        // Playing by raw id gives the player the same URI that the agreement path passes as
        // movie_path.
        assertEquals(MOVIE, shadowOf(video).getVideoURIString());
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        nextStartedOf(AppTopActivity.class);
        assertTrue(player.isFinishing());
    }

    private static WebView gameScreen() {
        // Saved before launch so that the game screen opens game/top, the page that sends the
        // moviePlay call.
        Preference.saveCallbackUrl(SITE + "/game/top");
        WebView webView = launch(WebviewActivity.class).findViewById(R.id.webView);
        confirm(webView, SITE + "/game/top", "appcall://moviePlay?movie_type=1");
        return webView;
    }

    @Test
    public void moviePlayCallGetsItsReplyWhenTheMovieEnds() throws Exception {
        WebView webView = gameScreen();
        MoviePlayerActivity player = launch(MoviePlayerActivity.class, nextStartedOf(MoviePlayerActivity.class));
        // Nothing is evaluated before the movie ends; the reply waits for completion.
        assertNull(shadowOf(webView).getLastEvaluatedJavascript());
        shadowOf((VideoView) player.findViewById(R.id.videoView)).getOnCompletionListener().onCompletion(null);
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(String.valueOf(js), js != null && js.startsWith("appCallback(") && js.endsWith(");"));
        // Removes the leading "appCallback(" and the trailing ");" so that only the JSON argument
        // is parsed, for example appCallback({"name":"moviePlay"}); becomes {"name":"moviePlay"}.
        JSONObject reply = new JSONObject(js.substring("appCallback(".length(), js.length() - 2));
        assertEquals("moviePlay", reply.getString("name"));
        assertEquals(0, reply.getInt("status"));
        // The first entry of params echoes the movie_type of the call.
        assertEquals(1, reply.getJSONArray("params").getJSONObject(0).getInt("movie_type"));
        assertTrue(player.isFinishing());
    }

    @Test
    public void moviePlayCallGetsNoReplyWhenPlaybackFails() throws Exception {
        WebView webView = gameScreen();
        MoviePlayerActivity player = launch(MoviePlayerActivity.class, nextStartedOf(MoviePlayerActivity.class));
        VideoView video = player.findViewById(R.id.videoView);
        // A false answer to the error makes the player report completion next.
        assertEquals(false, shadowOf(video).getOnErrorListener().onError(null, 1, 0));
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        // A completion that follows a playback error sends no reply to the page, although the
        // player still finishes.
        assertNull(shadowOf(webView).getLastEvaluatedJavascript());
        assertTrue(player.isFinishing());
    }
}
