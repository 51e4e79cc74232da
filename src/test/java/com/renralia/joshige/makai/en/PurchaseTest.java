/*
 * Drives purchases through the game screen's WebViewClient. The charge link is read from the
 * served shop page and handed to shouldOverrideUrlLoading. Each test then waits for an outcome: a
 * cancel toast, a POST of the receipt, a redirect back to the shop, or a dialog.
 * BillingClient.testPurchaseAnswer decides whether the store reports the item as paid, and the
 * PostingWebView shadow records what the screen posts. Every test starts on a new screen, with
 * stored start data and the purchase service cleared; afterwards the paid flag and the service are
 * reset.
 */
package com.renralia.joshige.makai.en;

import android.app.AlertDialog;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.android.billingclient.api.BillingClient;
import com.renralia.joshige.makai.en.util.JsgChargeHelper;
import com.renralia.joshige.makai.en.util.JsgCommonHelper;
import com.renralia.joshige.makai.en.util.Preference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 17: purchases on the game screen, from the shop page's charge link. */
@Config(shadows = PurchaseTest.PostingWebView.class)
public class PurchaseTest extends AppTestCase {

    private static final String SHOP = "http://localhost:18080/site/shop";

    /** The Robolectric WebView keeps no POST; this one keeps the last, as a page load would send it. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        /**
         * Stays null until postUrl is called, so the tests read null as nothing posted.
         */
        String postedUrl;
        byte[] postedBody;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            postedUrl = url;
            postedBody = postData;
        }
    }

    private ActivityController<WebviewActivity> screen;
    private WebviewActivity activity;
    private WebView webView;
    private WebViewClient client;

    @Before
    public void openGameScreen() {
        // Clears the app-wide purchase service so none carries over from an earlier test.
        App.setPurchaseService(null);
        // These flags are static and outlive every activity, so each test sets them back first.
        BaseActivity.urlMode = BaseActivity.TopUrlMode.None;
        BaseActivity.transfer = false;
        WebviewActivity.startNotify = true;
        WebviewActivity.incompleteSettlementing = false;
        WebviewActivity.chargeErrorReponseCode = 0;
        // Start page and sns id the screen reads when it launches.
        Preference.saveCallbackUrl("http://localhost:18080/site/game/top");
        JsgCommonHelper common = new JsgCommonHelper(app());
        common.setAppSnsId("100");
        Preference.saveAppStartData(common);
        open();
    }

    private void open() {
        // setup() drives the activity through create, start and resume, so the WebView and its
        // client exist afterwards.
        screen = Robolectric.buildActivity(WebviewActivity.class).setup();
        activity = screen.get();
        webView = activity.findViewById(R.id.webView);
        client = shadowOf(webView).getWebViewClient();
    }

    @After
    public void resetCharge() {
        // Returns the store to its unpaid answer for the next test.
        BillingClient.testPurchaseAnswer = false;
        App.setPurchaseService(null);
        WebviewActivity.startNotify = true;
    }

    @Test
    public void unpaidEndsInTheCancelToastOnTheShopPage() throws Exception {
        // The shop is loaded first, so after the cancel the last loaded URL must still be the shop
        // and nothing may have been posted.
        webView.loadUrl(SHOP);
        assertTrue(client.shouldOverrideUrlLoading(webView, shopChargeLink()));
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("The process has been canceled.", ShadowToast.getTextOfLatestToast());
        assertEquals(SHOP, shadowOf(webView).getLastLoadedUrl());
        assertEquals(null, ((PostingWebView) Shadow.extract(webView)).postedUrl);
    }

    @Test
    public void paidPostsTheReceiptGetsTheGrantAndReturnsToTheCallBack() throws Exception {
        // On a second game screen of the process: the first is gone.
        screen.destroy();
        open();
        // Makes the store report the item as paid.
        BillingClient.testPurchaseAnswer = true;
        PostingWebView posting = Shadow.extract(webView);
        assertTrue(client.shouldOverrideUrlLoading(webView, shopChargeLink()));
        waitUntil(() -> posting.postedUrl != null);
        assertEquals("http://localhost:18080/jsg/charge/callback", posting.postedUrl);
        String body = new String(posting.postedBody, StandardCharsets.UTF_8);
        // The body must name the product and carry signature_data; "signature_data=&" appears only
        // when that field is empty and another follows it.
        assertTrue(body, body.contains("product_id=makai_en_item_01") && !body.contains("signature_data=&"));
        // Counted before the redirect, so only events tracked afterwards are searched.
        int events = Adjust.getTrackedEvents().size();

        // The platform answers the receipt with a redirect to the call_back; the WebView asks the client first.
        assertTrue(client.shouldOverrideUrlLoading(webView, postForLocation(posting.postedUrl, body)));
        waitUntil(() -> SHOP.equals(shadowOf(webView).getLastLoadedUrl()));
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        // Consumed: the purchase event carries the store's order id.
        assertTrue(Adjust.getTrackedEvents().subList(events, Adjust.getTrackedEvents().size()).stream()
                .anyMatch(e -> String.valueOf(e.getOrderId()).startsWith("ORDER.")));
    }

    @Test
    public void anUnknownPaymentIsRefusedByTheSiteWithTheErrorDialog() throws Exception {
        webView.loadUrl(SHOP);
        // The site does not know this payment, so the dialog's message ends with the
        // charge_info_id 4321 and a closing parenthesis.
        String result = SHOP + "?paymentStatus=0&charge_info_id=4321&payment_id=pay-unknown";
        assertTrue(client.shouldOverrideUrlLoading(webView, result));
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        String message = message(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(message, message.startsWith("An error occurred.") && message.endsWith("4321)"));
    }

    @Test
    public void aStoreErrorShowsTheBillingErrorDialogOnTheCallBackPage() throws Exception {
        // The same link for another item, which makes the store answer with an error.
        String link = shopChargeLink().replace("makai_en_item_01", "makai_en_item_99");
        assertTrue(client.shouldOverrideUrlLoading(webView, link));
        waitUntil(() -> SHOP.equals(shadowOf(webView).getLastLoadedUrl()));
        // The billing error dialog is expected only once the call-back page has finished loading.
        client.onPageFinished(webView, SHOP);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Billing Error", shadowOf(dialog).getTitle().toString());
    }

    @Test
    public void aPendingPurchaseIsOfferedWhenTheShopOpens() throws Exception {
        // Marks a purchase as pending, so opening the shop must offer to complete it.
        new JsgChargeHelper(activity, "makai_en", "", "").setPending(true);
        client.onPageStarted(webView, SHOP, null);
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("There is an item on hold to be purchased.\nDo you want to complete the process?",
                message(ShadowAlertDialog.getLatestAlertDialog()));
    }

    private static String message(AlertDialog dialog) {
        // Reads the message view's own text.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    // The charge link of the stand-in shop page.
    private static String shopChargeLink() throws Exception {
        // The "\\A" delimiter reads the whole page as one token, and the first href containing
        // /jsg/charge/start is taken.
        try (Scanner in = new Scanner(new URL(SHOP).openStream(), "UTF-8")) {
            Matcher m = Pattern.compile("href=\"([^\"]*/jsg/charge/start[^\"]*)\"").matcher(in.useDelimiter("\\A").next());
            assertTrue(m.find());
            // The page escapes & as &amp; inside attributes; it is unescaped so the link's query
            // reads as it would when clicked.
            return m.group(1).replace("&amp;", "&");
        }
    }

    private static String postForLocation(String url, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Redirects are not followed, so the 302 and its Location header can be read.
        c.setInstanceFollowRedirects(false);
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(302, c.getResponseCode());
        return c.getHeaderField("Location");
    }
}
