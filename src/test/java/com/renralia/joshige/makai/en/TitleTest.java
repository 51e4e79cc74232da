/*
 * Tests the title screen's play and restore paths. Each test resets the statics that
 * AppTopActivity, BaseActivity and WebviewActivity share, then taps the title's buttons and works
 * through dialogs with click, which presses a button on the latest dialog and then runs the main
 * looper's queued work. Some tests first call VLinkHelper.accessGetUniqueID; the tests without it
 * expect the server to refuse the recovery check. TransferMenuTest reuses START_PAGE, resetTitle,
 * message, click and lastLoadedUrl.
 */
package com.renralia.joshige.makai.en;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.renralia.joshige.makai.en.adv.VLinkHelper;
import com.renralia.joshige.makai.en.dialog.alert.BaseAlertDialogs;
import com.renralia.joshige.makai.en.dialog.alert.NewGameDialog;
import com.renralia.joshige.makai.en.dialog.alert.NoDataDialog;
import com.renralia.joshige.makai.en.dialog.alert.RecoveryErrorDialog;
import com.renralia.joshige.makai.en.dialog.alert.RecoverySuccessDialog;
import com.renralia.joshige.makai.en.dialog.alert.ResetCheckDialog;
import com.renralia.joshige.makai.en.task.GameStartTask;
import com.renralia.joshige.makai.en.util.JsgCommonHelper;
import com.renralia.joshige.makai.en.util.Preference;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The title screen's play button: new game, member start, and the restore of stored data. */
public class TitleTest extends AppTestCase {

    /**
     * The game screen is expected to load this page with "?app_id=makai_en" added, and it is
     * stored as the start URL after a new game.
     */
    static final String START_PAGE = "http://localhost:18080/site/game/top";

    /**
     * restore keeps reusing this title, so that its second call taps the same screen.
     */
    private AppTopActivity title;

    @Before
    public void resetTitleState() {
        resetTitle();
    }

    /** The statics the title and game screens share. */
    static void resetTitle() {
        // Statics outlive a test in the same JVM, so a dialog or lock left by one test would
        // change the next.
        AppTopActivity.alertDialog = null;
        AppTopActivity.dialog = null;
        AppTopActivity.isDisplayLock = false;
        BaseActivity.urlMode = BaseActivity.TopUrlMode.None;
        BaseActivity.transfer = false;
        WebviewActivity.startNotify = true;
    }

    @Test
    public void playAsANonMemberStartsANewGameOnTheGameScreen() throws Exception {
        AppTopActivity title = launch(AppTopActivity.class);
        // Without this key, the tests expect the recovery check to be refused.
        VLinkHelper.accessGetUniqueID(); // the terminal key, as the logo screen has it issued
        title.findViewById(R.id.game_start_images).performClick();
        // The first tap has locked the title, so this tap must leave urlMode at None.
        title.findViewById(R.id.transfer_data).performClick(); // locked out by the first tap
        assertEquals(BaseActivity.TopUrlMode.None, BaseActivity.urlMode);

        Intent game = nextStarted();
        assertEquals(WebviewActivity.class.getName(), game.getComponent().getClassName());
        assertEquals("nonmember", game.getStringExtra("activity_name"));
        assertTrue(title.isFinishing());
        assertFalse(Preference.getSavedAppSnsId().isEmpty());
        // The nonmember intent, once launched, loads START_PAGE with the app id.
        assertEquals(START_PAGE + "?app_id=makai_en", lastLoadedUrl(launch(WebviewActivity.class, game)));
    }

    @Test
    public void playAsAMemberOpensTheGameScreenOrTheBanners() throws Exception {
        BaseActivity.isMember = true;
        launch(AppTopActivity.class).findViewById(R.id.game_start_images).performClick();
        assertEquals(WebviewActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(WebviewActivity.startNotify);

        // With popup ids stored, play goes to the banner screen first, not to the game.
        Preference.savePopupIds("1,2");
        launch(AppTopActivity.class).findViewById(R.id.game_start_images).performClick();
        Intent banners = nextStarted();
        assertEquals(PopupbannerActivity.class.getName(), banners.getComponent().getClassName());
        assertEquals("attention", banners.getStringExtra("activity_name"));
    }

    @Test
    public void aStoredRecoveryStateAsksBeforeANewGame() throws Exception {
        AppTopActivity title = launch(AppTopActivity.class);
        VLinkHelper.accessGetUniqueID();
        // Confirm status "0" means RECOVERY, so play asks before starting over. The message ends
        // with the stored id.
        storeRecoveryState("0", "100777");
        title.findViewById(R.id.game_start_images).performClick();
        waitUntil(() -> AppTopActivity.alertDialog instanceof NewGameDialog);
        assertTrue(message().endsWith("100777)"));

        // New Game, then No: nothing starts and the title takes taps again.
        click(AlertDialog.BUTTON_POSITIVE);
        assertTrue(AppTopActivity.alertDialog instanceof ResetCheckDialog);
        click(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(AppTopActivity.isDisplayLock);
        assertEquals(null, shadowOf(app()).getNextStartedActivity());

        title.findViewById(R.id.game_start_images).performClick();
        waitUntil(() -> AppTopActivity.alertDialog instanceof NewGameDialog);
        // New Game, then Yes: a fresh id replaces 100777, and the start URL goes back to
        // START_PAGE.
        click(AlertDialog.BUTTON_POSITIVE);
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals("nonmember", nextStarted().getStringExtra("activity_name"));
        assertNotEquals("100777", Preference.getSavedAppSnsId());
        assertEquals(START_PAGE, Preference.getStartUrl());
    }

    @Test
    public void aFailedRecoveryCheckOffersARetryThatStartsTheGame() throws Exception {
        // No terminal key: the check that play retries is refused.
        launch(AppTopActivity.class).findViewById(R.id.game_start_images).performClick();
        // The test waits until the latest dialog has the confirm-error message, not just any
        // dialog.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message().equals(app().getString(R.string.data_cofirm_error_message)));
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals("nonmember", nextStarted().getStringExtra("activity_name"));
        assertEquals(START_PAGE, Preference.getStartUrl());
    }

    @Test
    public void restoreEndsInErrorNoDataOrSuccess() throws Exception {
        // No terminal key: the server refuses the check. No, and Play on the same title answers again.
        assertTrue(restore() instanceof RecoveryErrorDialog);
        assertEquals(app().getString(R.string.recovery_error_message), message());
        click(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(restore() instanceof RecoveryErrorDialog);

        // Yes tries again; the server knows no data for this terminal key.
        VLinkHelper.accessGetUniqueID();
        click(AlertDialog.BUTTON_POSITIVE);
        waitUntil(() -> AppTopActivity.alertDialog instanceof NoDataDialog);
        // The progress dialog must be closed when the answer's dialog shows.
        assertFalse(AppTopActivity.dialog.isShowing());
        assertEquals(app().getString(R.string.nodata_message), message());
        click(AlertDialog.BUTTON_POSITIVE);

        // A game started on this terminal, then the app's data lost (only the terminal key kept).
        String[] issued = new String[1];
        new GameStartTask(title).execute(r -> issued[0] = Preference.getSavedAppSnsId());
        waitUntil(() -> issued[0] != null);
        // commit writes the app-start data synchronously, so the next restore already sees it
        // gone.
        app().getSharedPreferences(app().getString(R.string.preference_name_app_start_data), Context.MODE_PRIVATE)
                .edit().clear().commit();

        // The restore must bring back the same id that the game start issued.
        assertTrue(restore() instanceof RecoverySuccessDialog);
        assertEquals(issued[0], Preference.getSavedAppSnsId());
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals("nonmember", nextStarted().getStringExtra("activity_name"));
        assertTrue(title.isFinishing());
        assertTrue(WebviewActivity.startNotify);
    }

    /** Restore Data on the new-game dialog of the title, with a stored recovery state: the dialog that ends it. */
    private BaseAlertDialogs restore() throws Exception {
        // The title is launched once, on the first call, and reused on later ones.
        if (title == null) {
            title = launch(AppTopActivity.class);
        }
        storeRecoveryState("0", "100777");
        title.findViewById(R.id.game_start_images).performClick();
        waitUntil(() -> AppTopActivity.alertDialog instanceof NewGameDialog);
        click(AlertDialog.BUTTON_NEGATIVE);
        // The result dialog replaces NewGameDialog, so the test waits for that change.
        waitUntil(() -> !(AppTopActivity.alertDialog instanceof NewGameDialog));
        assertFalse(AppTopActivity.dialog.isShowing());
        return AppTopActivity.alertDialog;
    }

    /** The recovery check's answer as the attention screen stores it. */
    private static void storeRecoveryState(String confirmStatus, String recoverySnsId) {
        // Status "0" is stored with the confirm status, as the attention screen stores them.
        JsgCommonHelper helper = new JsgCommonHelper(App.getInstance());
        helper.setStatus("0");
        helper.setConfirmStatus(confirmStatus);
        helper.setRecoverySnsId(recoverySnsId);
        Preference.saveRecoveryData(helper);
    }

    static String message() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    static void click(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Running the main looper makes the work posted by the click finish before the next
        // assertion.
        ShadowLooper.idleMainLooper();
    }

    static String lastLoadedUrl(WebviewActivity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl();
    }
}
