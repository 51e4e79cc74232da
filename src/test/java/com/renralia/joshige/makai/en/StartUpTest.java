/*
 * Tests jobs 1 to 3 of the launch path. They cover where LogoActivity goes next from stored member
 * data, the API level and the app version that StandInServer reports, then the update dialogs, the
 * agreement screen and the attention screen's OK button. Tests change the shared state up front
 * (SDK_INT, stored preferences, StandInServer settings), launch a screen, and read the next
 * started intent. SDK_INT is a static field, so restoreSdk puts it back after every test.
 */
package com.renralia.joshige.makai.en;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.renralia.joshige.makai.en.util.JsgCommonHelper;
import com.renralia.joshige.makai.en.util.Preference;
import com.renralia.joshige.stub.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1-3: the logo screen's checks, the update prompt and the attention screen. */
public class StartUpTest extends AppTestCase {

    /**
     * JUnit makes a new instance for each test, so this holds the level as it was before that test
     * changed it.
     */
    private final int sdk = Build.VERSION.SDK_INT;

    @After
    public void restoreSdk() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }

    /** Before API 29 the app asks for storage access: a device of that age, where it is not granted yet. */
    private static void olderDevice() {
        // 28 is below 29, so the storage request path is taken.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
    }

    private static String started(Intent intent) {
        // An explicit intent gives its class name; an implicit one, such as the store link, gives
        // its data URI.
        return intent.getComponent() == null ? intent.getDataString() : intent.getComponent().getClassName();
    }

    /**
     * Stores a member as the app keeps one: an sns id, a start time of now and the agreed version.
     */
    private static void saveMember(String snsId, String agreementVersion) {
        JsgCommonHelper helper = new JsgCommonHelper(app());
        helper.setAppSnsId(snsId);
        helper.setAppStartTime(helper.getTimeStamp());
        Preference.saveAppStartData(helper);
        Preference.saveAgreementVersion(agreementVersion);
    }

    @Test
    public void firstLaunchGoesFromTheLogoToTheAgreement() throws Exception {
        LogoActivity logo = launch(LogoActivity.class);
        Intent next = nextStarted();
        FrameLayout content = logo.findViewById(android.R.id.content);
        // The logo layout's first child is expected to be an ImageView.
        assertTrue(((FrameLayout) content.getChildAt(0)).getChildAt(0) instanceof ImageView);
        // With no stored member, at the test's default API level, the logo goes straight to the
        // agreement.
        assertEquals(AgreementWebviewActivity.class.getName(), started(next));
        assertTrue(logo.isFinishing());
    }

    @Test
    public void firstLaunchWithoutThePermissionGoesToTheAttentionScreen() throws Exception {
        olderDevice();
        LogoActivity logo = launch(LogoActivity.class);
        assertEquals(AttentionActivity.class.getName(), started(nextStarted()));
        assertTrue(logo.isFinishing());
    }

    @Test
    public void memberWithTheCurrentAgreementGoesToTheTitle() throws Exception {
        saveMember("100", "1");
        launch(LogoActivity.class);
        assertEquals(AppTopActivity.class.getName(), started(nextStarted()));
        assertTrue(BaseActivity.isMember);
    }

    @Test
    public void goneSessionClearsTheStoredDataAndAsksForTheAgreementAgain() throws Exception {
        // A member's app, still running, starts again from the logo (as a notification tap does).
        saveMember("100", "1");
        launch(LogoActivity.class);
        assertEquals(AppTopActivity.class.getName(), started(nextStarted()));
        // The next launch must see the session as gone: the stored id is cleared, first login
        // holds again and the membership flag drops.
        StandInServer.setSessionGone(true);
        launch(LogoActivity.class);
        Intent agreement = nextStarted();
        assertEquals(AgreementWebviewActivity.class.getName(), started(agreement));
        assertEquals("", Preference.getSavedAppSnsId());
        assertTrue(Preference.checkFirstLogin());
        assertFalse(BaseActivity.isMember);

        // Agreed again: a new player's start, the opening movie on its way to the title.
        shadowOf(app()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        AgreementWebviewActivity screen = launch(AgreementWebviewActivity.class, agreement);
        WebView webView = screen.findViewById(R.id.agreementWebView);
        // The page reports its agreement through a JS confirm with an appcall URL; the JsResult's
        // listener does nothing.
        shadowOf(webView).getWebChromeClient().onJsConfirm(webView, shadowOf(webView).getLastLoadedUrl(),
                "appcall://agreementStatus?version=1", new JsResult(r -> { }));
        assertTrue(nextStarted().getBooleanExtra("launch_nonmember", false));
        assertFalse(BaseActivity.isMember);
    }

    private static AlertDialog updateDialog(int updateType) throws Exception {
        // Version 46 is reported with the given update type. The dialog appears after an
        // asynchronous check, so the test waits for it.
        StandInServer.setAppVersion(46, updateType);
        launch(LogoActivity.class);
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void forcedUpdateOffersOnlyTheStore() throws Exception {
        // Type 1 hides the negative button, so the store is the only way on.
        AlertDialog dialog = updateDialog(1);
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button opens the store page for this package.
        assertEquals("market://details?id=" + app().getPackageName(), started(nextStarted()));
    }

    @Test
    public void optionalUpdateCanBeLeftForLater() throws Exception {
        // Type 3 keeps both buttons, and the negative one goes on to the agreement.
        AlertDialog dialog = updateDialog(3);
        assertEquals(View.VISIBLE, dialog.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(AgreementWebviewActivity.class.getName(), started(nextStarted()));
    }

    @Test
    public void newerVersionOfAnUnknownUpdateTypeMovesOnWithoutAPrompt() throws Exception {
        // Type 5 matches neither case above: no dialog, and the launch goes on.
        StandInServer.setAppVersion(46, 5);
        launch(LogoActivity.class);
        assertEquals(AgreementWebviewActivity.class.getName(), started(nextStarted()));
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void attentionOkChecksTheRecoveryDataAndOpensTheAgreement() throws Exception {
        AttentionActivity attention = launch(AttentionActivity.class);
        attention.findViewById(R.id.pop_permission).performClick();
        assertEquals(AgreementWebviewActivity.class.getName(), started(nextStarted()));
        // The terminal key is made on the way, so the server knows the device: no data to recover.
        JsgCommonHelper helper = new JsgCommonHelper(app());
        // Status "0" with confirm status "1" maps to NODATA, as in RulesTest.
        Preference.loadRecoveryData(helper);
        assertEquals("0", helper.getStatus());
        assertEquals("1", helper.getConfirmStatus());
    }

    @Test
    public void attentionOkAsksForStorageAndARefusalStillMovesOn() throws Exception {
        olderDevice();
        AttentionActivity attention = launch(AttentionActivity.class);
        attention.findViewById(R.id.pop_permission).performClick();
        // The first requested permission is the storage write.
        String[] asked = shadowOf(attention).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0]);
        // The request started the platform's screen; clearing it leaves the agreement as the next
        // start.
        shadowOf(app()).clearNextStartedActivities(); // the platform's permission screen
        // The result is delivered directly, with request code 1 and a refusal.
        attention.onRequestPermissionsResult(1, asked, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(AgreementWebviewActivity.class.getName(), started(nextStarted()));
    }
}
