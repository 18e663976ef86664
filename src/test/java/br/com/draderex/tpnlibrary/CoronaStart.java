package br.com.draderex.tpnlibrary;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;

import com.ansca.corona.CoronaActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.love2d.android.GameActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The Corona build's start (README): launches the Corona stand-in's CoronaActivity in the
 * CoronaApplication, which registers the native modules as the runtime loads; the script of
 * -Dgame.script then runs as main.lua. The main looper runs for -Dgame.frames frames (default 600),
 * giving network replies a moment of real time each frame and firing alarms as they fall due; then
 * the activity closes and the notifications shown are printed.
 */
@RunWith(RobolectricTestRunner.class)
public class CoronaStart {

    @Test
    public void start() throws InterruptedException {
        ShadowAlarmManager.setAutoSchedule(true);
        ActivityController<CoronaActivity> corona = Robolectric.buildActivity(CoronaActivity.class).setup();
        int frames = Integer.getInteger(GameActivity.FRAMES_PROPERTY, 600);
        for (int i = 0; i < frames; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(GameActivity.FRAME_MILLIS));
            Thread.sleep(1);
        }
        corona.pause().stop().destroy();
        NotificationManager notifications = corona.get().getSystemService(NotificationManager.class);
        for (Notification notification : shadowOf(notifications).getAllNotifications()) {
            System.out.println("notification: " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
    }
}
