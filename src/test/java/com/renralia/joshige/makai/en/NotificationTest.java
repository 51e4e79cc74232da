/*
 * Tests local notifications set through the game page's bridge calls, remote pushes handled by the
 * messaging service, the tag-to-channel mapping and the date rule of local entries. Bridge calls
 * share one game-screen WebView per test and read the "status" of each answer. Pending alarms are
 * looked up in the singleton's alarm manager by request code, which the tests expect to equal the
 * notification type. Posted notifications come from the shadow NotificationManager. Local push is
 * switched on before and after every test, so a test that turns it off leaves no trace.
 */
package com.renralia.joshige.makai.en;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Resources;
import android.webkit.WebView;

import com.google.firebase.messaging.RemoteMessage;
import com.renralia.joshige.makai.en.notification.LocalNotificationSetEntity;
import com.renralia.joshige.makai.en.notification.LocalNotificationSetting;
import com.renralia.joshige.makai.en.notification.LocalPushSingleton;
import com.renralia.joshige.makai.en.notification.NotificationSettings;
import com.renralia.joshige.makai.en.notification.RemoteNotificationReceiver;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static com.renralia.joshige.makai.en.BridgeTest.PAGE;
import static com.renralia.joshige.makai.en.BridgeTest.enc;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Local and remote notifications (jobs 14, 18) and the rules they rest on. */
public class NotificationTest extends AppTestCase {

    /**
     * Opened by the first call of a test and reused by the later calls of that test.
     */
    private WebView webView;

    /**
     * Runs both before and after each test, because the setting lives in a singleton and one test
     * turns notifications off with enable=0.
     */
    @Before
    @After
    public void enableLocalPush() {
        LocalNotificationSetting.getInstance().setAppSetting(true);
    }

    private JSONObject call(String message) throws Exception {
        // The game screen is opened only once a test makes a bridge call, so tests that never call
        // open no screen.
        if (webView == null) {
            webView = BridgeTest.openGame().findViewById(R.id.webView);
        }
        return BridgeTest.call(webView, PAGE, message);
    }

    private int status(String message) throws Exception {
        // The tests expect 0 for an accepted call and 1 for a refused one.
        return call(message).getInt("status");
    }

    /** The pending alarm of that tag (the app's alarm manager is made once per process). */
    private static ShadowAlarmManager.ScheduledAlarm alarm(int tag) {
        for (ShadowAlarmManager.ScheduledAlarm a : alarms().getScheduledAlarms()) {
            // The request code of the alarm's PendingIntent is the tag; for example, type=5 is
            // expected to be found as alarm(5).
            if (shadowOf(a.operation).getRequestCode() == tag) {
                return a;
            }
        }
        // Null means nothing is pending for the tag, as after a cancel or a refused entry.
        return null;
    }

    private static ShadowAlarmManager alarms() {
        // Reads the singleton's own alarmManager field, so the shadow is the one the app schedules
        // on.
        return shadowOf(LocalPushSingleton.getInstance().alarmManager);
    }

    private static List<Notification> posted() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * Gives a yyyyMMdd date in the default time zone; for example, day(1) is tomorrow and day(-1)
     * is yesterday.
     */
    private static String day(int daysFromToday) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, daysFromToday);
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(c.getTime());
    }

    // job 14
    @Test
    public void localNotificationIsSetCancelledAndPostedOnItsMappedChannel() throws Exception {
        // Taken before the call, so a 1000 ms tolerance covers the time the call itself takes.
        long now = System.currentTimeMillis();
        assertEquals(0, status("appcall://localNotificationSet?message=" + enc("Come back!") + "&type=5&delay=60"));
        ShadowAlarmManager.ScheduledAlarm alarm = alarm(5);
        // The delay is in seconds: delay=60 is expected to trigger at now + 60 000 ms.
        assertEquals(now + 60_000, alarm.triggerAtTime, 1000);
        alarms().fireAlarm(alarm);
        // Firing the alarm alone does not post; idling the main looper lets the posted
        // notification appear before the last one is read.
        ShadowLooper.idleMainLooper();
        Notification n = posted().get(posted().size() - 1);
        assertEquals("event", n.getChannelId());
        assertEquals("Come back!", n.extras.getString(Notification.EXTRA_TEXT));

        // An entry with only a date is expected to fall due at 10:00:00 on that day.
        assertEquals(0, status("appcall://localNotificationSet?message=Later&type=150&date=" + day(1)));
        Calendar tenTomorrow = Calendar.getInstance();
        tenTomorrow.add(Calendar.DATE, 1);
        tenTomorrow.set(Calendar.HOUR_OF_DAY, 10);
        tenTomorrow.set(Calendar.MINUTE, 0);
        tenTomorrow.set(Calendar.SECOND, 0);
        assertEquals(tenTomorrow.getTimeInMillis(), alarm(150).triggerAtTime, 1000);
        assertEquals(0, status("appcall://localNotificationCancel?type=150"));
        assertNull(alarm(150));

        assertEquals(0, status("appcall://notificationSettingChange?enable=0"));
        // Once notifications are disabled, the set call gives no JSON answer at all and schedules
        // nothing.
        assertNull(call("appcall://localNotificationSet?message=Off&type=7&delay=60"));
        assertNull(alarm(7));
    }

    @Test
    public void invalidEntriesAreRefused() throws Exception {
        // Refused in turn: an empty message, a negative type, a zero delay, neither delay nor
        // date, and a cancel with a negative type.
        assertEquals(1, status("appcall://localNotificationSet?message=&type=8&delay=60"));
        assertEquals(1, status("appcall://localNotificationSet?message=m&type=-1&delay=60"));
        assertEquals(1, status("appcall://localNotificationSet?message=m&type=8&delay=0"));
        assertEquals(1, status("appcall://localNotificationSet?message=m&type=8"));
        assertEquals(1, status("appcall://localNotificationCancel?type=-1"));
        assertNull(alarm(8));
    }

    @Test
    public void messageListSetsEachEntryUpToAnInvalidOne() throws Exception {
        // The second entry has delay 0, so the whole call reports 1; the first entry stays set and
        // the third is never reached.
        String list = "{\"message_list\":[{\"message\":\"a\",\"type\":21,\"delay\":30},"
                + "{\"message\":\"b\",\"type\":22,\"delay\":0},{\"message\":\"c\",\"type\":23,\"delay\":30}]}";
        assertEquals(1, status("appcall://localNotificationSet?params=" + enc(list)));
        assertNotNull(alarm(21));
        assertNull(alarm(23));
    }

    // job 18
    @Test
    public void remotePushBecomesANotification() {
        RemoteNotificationReceiver service = Robolectric.setupService(RemoteNotificationReceiver.class);
        // One push carries its text under the data key "message", the other only as its second
        // constructor argument; both texts must end up in posted notifications.
        service.onMessageReceived(new RemoteMessage(Collections.singletonMap("message", "Event starts"), null));
        assertTrue(texts().contains("Event starts"));
        service.onMessageReceived(new RemoteMessage(null, "Maintenance"));
        assertTrue(texts().contains("Maintenance"));
    }

    private static List<String> texts() {
        List<String> texts = new ArrayList<String>();
        for (Notification n : posted()) {
            // String.valueOf turns a notification without text into "null" rather than failing.
            texts.add(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        }
        return texts;
    }

    @Test
    public void tagsMapToChannelsByRangeAndOpenEndElseDefault() {
        // With the app's own mapping, 1 to 100 go to event, 101 and up to news, and 0 matches no
        // range and gets default.
        assertEquals("event", NotificationSettings.getChannelIdByTag(1));
        assertEquals("event", NotificationSettings.getChannelIdByTag(100));
        assertEquals("news", NotificationSettings.getChannelIdByTag(101));
        assertEquals("news", NotificationSettings.getChannelIdByTag(100000));
        assertEquals("default", NotificationSettings.getChannelIdByTag(0));

        // The same app with an open lower bound in its mapping.
        final Resources res = app().getResources();
        // Creating this App is expected to make it the instance NotificationSettings reads; its
        // mapping string has an open lower bound, so 0 now falls in the event range.
        new App() {
            @Override
            public Resources getResources() {
                return new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
                    @Override
                    public String getString(int id) {
                        // Every other string comes from the real resources.
                        return id == R.string.notification_group_mapping ? "-100:event,101-:news" : res.getString(id);
                    }
                };
            }
        };
        try {
            assertEquals("event", NotificationSettings.getChannelIdByTag(0));
            assertEquals("news", NotificationSettings.getChannelIdByTag(101));
        } finally {
            // Puts the real app back as App.instance even when an assertion fails, so later tests
            // read the real mapping.
            ReflectionHelpers.setStaticField(App.class, "instance", app());
        }
    }

    @Test
    public void dateIsDueAt10OnlyWithinTheWeekBefore() throws Exception {
        // A date six days ahead is valid; eight days ahead, yesterday and an empty date all give a
        // delay of 0.
        assertTrue(new LocalNotificationSetEntity("m", 1, day(6)).isValid());
        assertEquals(0, new LocalNotificationSetEntity("m", 1, day(8)).getDelay());
        assertEquals(0, new LocalNotificationSetEntity("m", 1, day(-1)).getDelay());
        assertEquals(0, new LocalNotificationSetEntity("m", 1, "").getDelay());
    }
}
