/*
 * Tests the transfer page opened from the title and the support menu inside WebviewActivity. They
 * reuse TitleTest's reset and dialog helpers. A non-member's transfer button opens the transfer
 * start page; a member's opens the transfer top. The page's result is fed in as a transfer-result
 * URL through the WebView's client, as if the page were loading it, and the test then checks the
 * stored id, the start URL and the dialog shown.
 */
package com.renralia.joshige.makai.en;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.renralia.joshige.makai.en.adv.VLinkHelper;
import com.renralia.joshige.makai.en.util.Preference;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.renralia.joshige.makai.en.TitleTest.START_PAGE;
import static com.renralia.joshige.makai.en.TitleTest.click;
import static com.renralia.joshige.makai.en.TitleTest.lastLoadedUrl;
import static com.renralia.joshige.makai.en.TitleTest.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The data transfer page from the title, and the support menu. */
public class TransferMenuTest extends AppTestCase {

    /**
     * Base of the pages that the menu and the transfer open, each ending with "/makai_en" except
     * purchase history.
     */
    private static final String JSG = "http://localhost:18080/jsg";

    @Before
    public void resetTitleState() {
        TitleTest.resetTitle();
    }

    @Test
    public void theTransferButtonOpensTheTransferPageAndKeepsTheTransferredId() throws Exception {
        WebviewActivity page = openTransferPage();
        assertEquals(JSG + "/transfer/start/makai_en", lastLoadedUrl(page));

        // Status 0 must be handled: the transferred id is kept, and the encoded call_back is
        // stored decoded as the start URL.
        assertTrue(answer(page, "0&sns_id=100555&call_back=" + "http%3A%2F%2Flocalhost%3A18080%2Fsite%2Fgame%2Ftop"));
        assertEquals("100555", Preference.getSavedAppSnsId());
        assertEquals(START_PAGE, Preference.getStartUrl());
        assertEquals("Data Transfer Complete", message());
        // The transfer flag is cleared once the transfer is done.
        assertFalse(BaseActivity.getTransfer());
        click(AlertDialog.BUTTON_POSITIVE);
        // OK on the done dialog loads the game page with the app id.
        assertEquals(START_PAGE + "?app_id=makai_en", lastLoadedUrl(page));
    }

    @Test
    public void anotherTransferStatusAsksToRetryOrGoesBackToTheTitle() throws Exception {
        WebviewActivity page = openTransferPage();
        // Any status other than 0 asks to retry, and the id is not kept.
        assertTrue(answer(page, "1&sns_id=100555&call_back=x"));
        assertEquals("Incorrect ID or Password. Retry?", message());
        assertEquals("", Preference.getSavedAppSnsId());

        // No goes back to the title and closes the page.
        click(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(AppTopActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(page.isFinishing());
    }

    @Test
    public void aRefusedCheckShowsTheConnectionErrorAndOkFreesTheTitle() throws Exception {
        // No terminal key: the recovery check that the transfer retries is refused.
        launch(AppTopActivity.class).findViewById(R.id.transfer_data).performClick();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Connection Error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // The title stays locked while the error dialog shows; OK unlocks it without starting
        // anything.
        assertTrue(AppTopActivity.isDisplayLock);
        click(AlertDialog.BUTTON_POSITIVE);
        assertFalse(AppTopActivity.isDisplayLock);
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void aMembersTransferButtonOpensTheRegistrationPage() throws Exception {
        BaseActivity.isMember = true;
        AppTopActivity title = launch(AppTopActivity.class);
        VLinkHelper.accessGetUniqueID();
        title.findViewById(R.id.transfer_data).performClick();
        WebviewActivity page = launch(WebviewActivity.class, nextStarted());
        // A member gets the transfer top page, not the start page.
        assertEquals(JSG + "/transfer/top/makai_en", lastLoadedUrl(page));
    }

    @Test
    public void duringATransferTheMenusTransferAndHistoryButtonsAreRefused() throws Exception {
        WebviewActivity page = openTransferPage();
        // The menu is reopened from the footer each turn; both buttons must show the refusal
        // message and leave the transfer page loaded.
        for (int button : new int[] {R.id.transferButton, R.id.purchasehistoryButton}) {
            page.findViewById(R.id.footerButton6).performClick();
            page.findViewById(button).performClick();
            assertEquals("現在このボタンはご利用できません。", message());
            click(AlertDialog.BUTTON_POSITIVE);
            assertEquals(JSG + "/transfer/start/makai_en", lastLoadedUrl(page));
        }
    }

    @Test
    public void theSupportMenuOpensFromTheTitleAndClosesBackToIt() throws Exception {
        BaseActivity.isMember = true;
        Preference.saveCallbackUrl(START_PAGE);
        AppTopActivity title = launch(AppTopActivity.class);
        title.findViewById(R.id.support_menu).performClick();
        Intent intent = nextStarted();
        assertTrue(title.isFinishing());

        WebviewActivity menu = launch(WebviewActivity.class, intent);
        // Opened from the title, the menu shows without a page loaded, and its rules and purchase
        // history buttons are hidden.
        assertEquals(View.VISIBLE, menu.findViewById(R.id.menupopupLayout).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.rulesButton).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.purchasehistoryButton).getVisibility());
        assertNull(lastLoadedUrl(menu));

        // Close returns to the title.
        menu.findViewById(R.id.closeButton).performClick();
        assertEquals(AppTopActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void eachMenuButtonLoadsItsPage() {
        Preference.saveCallbackUrl(START_PAGE);
        WebviewActivity.startNotify = false; // as the title leaves it
        WebviewActivity game = launch(WebviewActivity.class);
        int[] buttons = {R.id.contactButton, R.id.transferButton, R.id.deviceavailableButton, R.id.rulesButton,
                R.id.commercialtransactionButton, R.id.privacypolicyButton, R.id.purchasehistoryButton};
        // This array runs parallel to buttons: pages[i] is the URL expected after tapping
        // buttons[i].
        String[] pages = {JSG + "/contact/makai_en", JSG + "/transfer/top/makai_en", JSG + "/device_available/makai_en",
                JSG + "/rules/makai_en", JSG + "/commercial_transaction/makai_en", JSG + "/privacy_policy/makai_en",
                "http://localhost:18080/site/purchase_history"};
        for (int i = 0; i < buttons.length; i++) {
            // Each tap of a menu button is expected to load a page, so the menu is opened again
            // each turn.
            game.findViewById(R.id.footerButton6).performClick(); // the footer's support button
            assertEquals(View.VISIBLE, game.findViewById(R.id.menupopupLayout).getVisibility());
            game.findViewById(buttons[i]).performClick();
            assertEquals(pages[i], lastLoadedUrl(game));
        }
    }

    /** A non-member taps the title's transfer button; the page it opens. */
    private static WebviewActivity openTransferPage() throws Exception {
        AppTopActivity title = launch(AppTopActivity.class);
        VLinkHelper.accessGetUniqueID();
        title.findViewById(R.id.transfer_data).performClick();
        Intent intent = nextStarted();
        assertEquals(WebviewActivity.class.getName(), intent.getComponent().getClassName());
        return launch(WebviewActivity.class, intent);
    }

    /** The transfer page's answer, as the WebView is about to load it. */
    private static boolean answer(WebviewActivity page, String statusAndRest) {
        // shouldOverrideUrlLoading is called directly with the page's result URL; true means the
        // app handled it.
        WebView webView = page.findViewById(R.id.webView);
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                "transfer-result://complete?status=" + statusAndRest);
    }
}
