/*
 * A runnable start of the game in the Corona setup under Robolectric rather than an assertion
 * test. It is configured by system properties and ends by printing the tray notifications.
 */
package br.com.draderex.tpnlibrary;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.ansca.corona.CoronaActivity;
import com.google.android.gms.common.GoogleApiAvailability;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.love2d.android.GameActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The Corona build's start (README): launches the Corona stand-in's CoronaActivity in the
 * CoronaApplication, which registers the native modules as the runtime loads; the script of
 * -Dgame.script then runs as main.lua. The main looper runs for -Dgame.frames frames (default 600),
 * giving network replies a moment of real time each frame and firing alarms as they fall due; then
 * the activity closes and the notifications shown are printed.
 * Each frame runs the services the app started (Robolectric only records them). -Dgame.referrer
 * first sends the install-referrer broadcast with that referrer; -Dgame.playServices sets the Play
 * Services availability result (a ConnectionResult code; 0 is available).
 * External storage is mounted, as on a device (the pelmevex ad screen needs it).
 */
@RunWith(RobolectricTestRunner.class)
public class CoronaStart {

    @Test
    public void start() throws Exception {
        // Alarms then fire as the looper idles past their trigger time.
        ShadowAlarmManager.setAutoSchedule(true);
        Application app = RuntimeEnvironment.getApplication();
        String referrer = System.getProperty("game.referrer");
        // The broadcast is sent before the activity is built, so receivers have the referrer
        // before the game starts.
        if (referrer != null) {
            app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                    .putExtra("referrer", referrer));
        }
        // Integer.getInteger returns 0 when the property is unset or not a number, so the default
        // is the available result.
        GoogleApiAvailability.setResult(Integer.getInteger("game.playServices", 0));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ActivityController<CoronaActivity> corona = Robolectric.buildActivity(CoronaActivity.class).setup();
        int frames = Integer.getInteger(GameActivity.FRAMES_PROPERTY, 600);
        for (int i = 0; i < frames; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(GameActivity.FRAME_MILLIS));
            Thread.sleep(1);
            // Each started service is built from its component class name and taken through create
            // and one start command with flags 0 and start id 1. The loop repeats until none is
            // left, which also covers services started by the ones it runs.
            for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
                Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(Service.class),
                        service).create().startCommand(0, 1);
            }
        }
        // The activity is closed before the tray is read, so the printout shows what remains after
        // shutdown.
        corona.pause().stop().destroy();
        // A notification with no text prints as "notification: null".
        NotificationManager notifications = corona.get().getSystemService(NotificationManager.class);
        for (Notification notification : shadowOf(notifications).getAllNotifications()) {
            System.out.println("notification: " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
    }
}
