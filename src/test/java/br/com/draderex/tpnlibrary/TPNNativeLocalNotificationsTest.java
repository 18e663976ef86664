/*
 * Exercises TPNNativeLocalNotifications from Lua. scheduleNotification keeps only the earliest
 * pending notification armed in AlarmManager. Firing that alarm posts it as notification 1 and
 * arms the next pending one. Each test boots the runtime with CoronaTestEnvironment.start, then
 * calls deliverNextAlarm again and again, reading trigger times from the shadow alarm list between
 * calls.
 */
package br.com.draderex.tpnlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Color;
import android.os.Looper;

import com.ansca.corona.CoronaTestEnvironment;

import java.util.Arrays;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class TPNNativeLocalNotificationsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Records alarms without firing them. peekNextScheduledAlarm leaves the alarm listed, while
     * getNextScheduledAlarm removes it.
     */
    private final ShadowAlarmManager alarms = shadowOf(context.getSystemService(AlarmManager.class));
    /**
     * Every delivery is read back under id 1, so each posted notification is expected to replace
     * the one before it.
     */
    private final ShadowNotificationManager shown = shadowOf(context.getSystemService(NotificationManager.class));

    @Rule
    public final TestRule corona = CoronaTestEnvironment.fresh();

    @After
    public void cancelAll() {
        // Runs even when an assertion fails, so alarms armed by this test's script do not outlive
        // it.
        new TPNNativeLocalNotifications().cancelNotification();
    }

    private Notification deliverNextAlarm() throws PendingIntent.CanceledException {
        // Removes the alarm from the shadow list, so a later peek sees only what the receiver
        // armed in response. With no alarm armed, the next line throws a NullPointerException.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        alarm.operation.send();
        // The broadcast is handled on the main looper, and idling runs the receiver before the
        // notification is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shown.getNotification(1);
    }

    @Test
    public void aScheduledNotificationIsPostedByTheReceiverWhichArmsTheNext() throws Exception {
        CoronaTestEnvironment.start("local N = TPNNativeLocalNotifications\n"
                + "N.scheduleNotification(60, {alert = 'later'})\n"
                + "N.scheduleNotification(30, {alert = 'sooner', iconColor = {1, 0, 0, 1}, useLargeIcon = true,\n"
                + "  led = {timeOn = 500, timeOff = 250}})");
        long sooner = alarms.peekNextScheduledAlarm().triggerAtTime;
        // Two schedules give one alarm: the 60 s notification waits until the 30 s one has been
        // delivered.
        assertEquals(1, alarms.getScheduledAlarms().size());

        Notification first = deliverNextAlarm();
        assertEquals("sooner", first.extras.getString(Notification.EXTRA_TEXT));
        // iconColor components run from 0 to 1, so {1, 0, 0, 1} is opaque red.
        assertEquals(Color.RED, first.color);
        assertEquals(500, first.ledOnMS);
        // Delays count in seconds from the scheduling call: 60 - 30 leaves the later alarm 30000
        // ms after the first.
        assertEquals(sooner + 30000, alarms.peekNextScheduledAlarm().triggerAtTime);

        Notification second = deliverNextAlarm();
        // A second notification arriving while the first is shown becomes a group summary that
        // counts both.
        assertEquals("You have 2 new alerts", second.extras.getString(Notification.EXTRA_TEXT));
        assertTrue((second.flags & Notification.FLAG_GROUP_SUMMARY) != 0);
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void aTimeBeforeTheArmedOneOrAfterTheChainEndedIsArmedAndATableMeansThreeMinutes() throws Exception {
        CoronaTestEnvironment.start("local N = TPNNativeLocalNotifications\n"
                + "N.scheduleNotification(10, {alert = 'a'})\n"
                + "N.scheduleNotification(30, {alert = 'c'})");
        // The clock does not move here, so every delay counts from the same start: a + 10000 is
        // the 20 s mark and a - 10000 is the start itself.
        long a = alarms.peekNextScheduledAlarm().triggerAtTime;
        deliverNextAlarm();
        CoronaTestEnvironment.lua("TPNNativeLocalNotifications.scheduleNotification(20, {alert = 'b'})");
        assertEquals(1, alarms.getScheduledAlarms().size());
        // b is due before the armed c, so it replaces c as the single armed alarm.
        assertEquals(a + 10000, alarms.peekNextScheduledAlarm().triggerAtTime);

        deliverNextAlarm();
        Notification c = deliverNextAlarm();
        assertEquals("[a, b, c]", Arrays.toString(c.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)));
        assertNull(alarms.peekNextScheduledAlarm());

        CoronaTestEnvironment.lua("TPNNativeLocalNotifications.scheduleNotification({}, {alert = 'd'})");
        // A table in place of a number means 180 s. The chain had ended, so this notification is
        // armed at once.
        assertEquals(a - 10000 + 180000, alarms.peekNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void needsAnAlertKeepsEqualTimesApartFallsBackToTheDefaultColourAndCancelsAll() throws Exception {
        CoronaTestEnvironment.start("local N = TPNNativeLocalNotifications\n"
                + "N.scheduleNotification(10, {sound = 'ding.ogg'})\n"
                + "N.scheduleNotification(10, {alert = 'a', iconColor = {'red'}})\n"
                + "N.scheduleNotification(10, {alert = 'b'})");
        // Only the alerts 'a' and 'b' are kept; the first call, which has a sound but no alert, is
        // dropped.
        long first = alarms.peekNextScheduledAlarm().triggerAtTime;
        assertEquals(1, alarms.getScheduledAlarms().size());

        Notification a = deliverNextAlarm();
        assertEquals("a", a.extras.getString(Notification.EXTRA_TEXT));
        // {'red'} is not numeric components, so the default colour is used.
        assertEquals(Color.argb(255, 26, 179, 255), a.color);
        // Equal times are kept apart by one millisecond, so 'b' fires just after 'a'.
        assertEquals(first + 1, alarms.peekNextScheduledAlarm().triggerAtTime);

        CoronaTestEnvironment.lua("TPNNativeLocalNotifications.cancelNotification()");
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        // Cancelling also removes the notification already posted, not only the armed alarm.
        assertEquals(0, shown.size());
    }
}
