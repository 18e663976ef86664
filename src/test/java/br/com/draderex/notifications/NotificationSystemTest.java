/*
 * Drives the notification scheduler through simulated time, with alarms firing when they fall due,
 * and reads back the alarm manager and the notification tray. Only one alarm is ever armed, for
 * the earliest pending time. Each delivery posts to the tray and arms the next one. Deliveries
 * after the first replace the tray entry with a grouped summary that lists every body so far. The
 * singleton keeps its state across tests, so each test cancels and leaves the foreground
 * afterwards, and all times are offsets from the clock reading taken when the test instance is
 * created.
 */
package br.com.draderex.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class NotificationSystemTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same instance is shared by every test, which is why reset clears it.
     */
    private final NotificationSystem system = NotificationSystem.getInstance();
    /**
     * Base for all scheduled times; alarms() reports trigger times relative to it.
     */
    private final long now = SystemClock.elapsedRealtime();

    @Before
    public void alarmsFireOnTime() {
        // With auto-schedule on, idling the main looper past an alarm's trigger time fires that
        // alarm, so wait() is what moves deliveries forward.
        ShadowAlarmManager.setAutoSchedule(true);
    }

    @After
    public void reset() {
        // Cancels pending alarms and tray entries so the next test starts with no chain.
        system.cancelNotification(app);
        system.setInForeground(false);
    }

    /**
     * Schedules a notification of type 3 whose message id and text are both body, with title "T"
     * and the remaining options null or false.
     */
    private void schedule(long delay, String body) {
        system.scheduleNewNotification(app, now + delay,
                new TrayNotification(new DataNotification(3, "{}", body), "T", body, null, null, false, null));
    }

    private static void wait(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private List<Long> alarms() {
        List<Long> times = new ArrayList<>();
        for (ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            // Stored as offsets from now so assertions read as delays, e.g. 3000 for a
            // notification scheduled three seconds ahead.
            times.add(alarm.getTriggerAtMs() - now);
        }
        return times;
    }

    private List<Notification> tray() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    @Test
    public void aScheduledNotificationIsDeliveredThroughTheReceiverAndItsTapCarriesItsDataNotTheNextOnes() {
        system.createDefaultChannel(app);
        DataNotification data = new DataNotification(7, "{\"gift\":1}", "m-9");
        system.scheduleNewNotification(app, now + 1000, new TrayNotification(data, null, "Come back!", null,
                Arrays.asList(255, 0, 0, 255), true, Arrays.asList(100, 200)));
        schedule(2000, "next");

        // One millisecond before the trigger the tray is still empty, and the next millisecond
        // fires the alarm, so delivery is exact to the millisecond.
        wait(999);
        assertTrue(tray().isEmpty());
        wait(1);

        assertEquals(1, tray().size());
        Notification shown = tray().get(0);
        // The null title passed in is replaced by the app's own fixed title.
        assertEquals("Epic Party Clicker", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come back!", shown.extras.getString(Notification.EXTRA_TEXT));
        // The color list 255, 0, 0, 255 arrives as 0xffff0000, opaque red.
        assertEquals(0xffff0000, shown.color);
        assertEquals("default", shown.getChannelId());
        NotificationChannel channel = app.getSystemService(NotificationManager.class).getNotificationChannel("default");
        assertEquals("Alerts", channel.getName());
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, channel.getImportance());
        // The tap intent opens the splash activity and carries the first notification's data, not
        // that of "next", which is still pending.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals("br.com.draderex.love.SplashActivity", tap.getComponent().getClassName());
        DataNotification carried = DataNotification.fromIntent(tap);
        assertEquals("7 m-9 {\"gift\":1}", carried.getNotificationType() + " " + carried.getMessageId()
                + " " + carried.getGameData());
    }

    @Test
    public void oneAlarmAtATimeInTimeOrderAndLaterDeliveriesBecomeAGroupSummary() {
        schedule(3000, "c");
        // An earlier time replaces the armed alarm instead of adding a second one, so the list
        // never holds more than one entry.
        assertEquals(Arrays.asList(3000L), alarms());
        schedule(2000, "a");
        assertEquals(Arrays.asList(2000L), alarms());
        schedule(2000, "b");
        // A time equal to the armed one still leaves a single alarm at 2000.
        assertEquals(Arrays.asList(2000L), alarms());

        wait(2000);
        Notification first = tray().get(0);
        assertEquals("a", first.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(0, first.flags & Notification.FLAG_GROUP_SUMMARY);
        // "b" was also due at 2000, but the alarm re-armed after delivering "a" is at 2001, one
        // millisecond after that delivery.
        assertEquals(Arrays.asList(2001L), alarms());

        wait(1000);
        assertEquals(1, tray().size());
        Notification summary = tray().get(0);
        // By the third delivery the tray holds one summary that counts all three and lists the
        // bodies in delivery order.
        assertEquals("You have 3 new alerts", summary.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("3 new alerts.", summary.extras.getString(Notification.EXTRA_SUMMARY_TEXT));
        assertEquals("[a, b, c]", Arrays.toString(summary.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)));
        assertTrue((summary.flags & Notification.FLAG_GROUP_SUMMARY) != 0);
        assertEquals("draderexNotification", summary.getGroup());
        // With no pending notification left, no alarm is armed.
        assertTrue(alarms().isEmpty());
    }

    @Test
    public void aTimeBeforeTheArmedOneOrAfterTheChainEndedIsArmedInItsTurn() {
        schedule(1000, "a");
        schedule(3000, "c");
        wait(1000);
        // At 1000, with c armed for 3000, scheduling b for 2000 moves the alarm earlier.
        schedule(2000, "b");
        assertEquals(Arrays.asList(2000L), alarms());

        wait(2000);
        assertEquals("[a, b, c]", Arrays.toString(tray().get(0).extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)));
        assertTrue(alarms().isEmpty());

        // After the chain has ended, a new schedule arms its own alarm again. Its delivery raises
        // the summary count to 4, because earlier deliveries are still counted.
        schedule(4000, "d");
        assertEquals(Arrays.asList(4000L), alarms());
        wait(1000);
        assertEquals("You have 4 new alerts", tray().get(0).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void inTheForegroundDeliveriesAreDroppedButTheChainGoesOnAndCancelStartsOver() {
        system.setInForeground(true);
        schedule(1000, "a");
        schedule(2000, "b");

        // In the foreground, a's delivery posts nothing, but b's alarm is still armed.
        wait(1000);
        assertTrue(tray().isEmpty());
        assertEquals(Arrays.asList(2000L), alarms());

        system.setInForeground(false);
        wait(1000);
        assertNotNull(tray().get(0));

        // Cancel empties both the tray and the alarm list, and the next delivery shows d alone
        // rather than a summary, so the delivered count starts over.
        system.cancelNotification(app);
        assertTrue(tray().isEmpty());
        assertTrue(alarms().isEmpty());

        schedule(4000, "d");
        wait(2000);
        Notification fresh = tray().get(0);
        assertEquals("d", fresh.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(0, fresh.flags & Notification.FLAG_GROUP_SUMMARY);
    }
}
