package br.com.draderex.tpnlibrary;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.ansca.corona.CoronaActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.love2d.android.GameActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The Corona build's start (README): launches the Corona stand-in's CoronaActivity in the
 * CoronaApplication, which registers the native modules as the runtime loads; the script of
 * -Dgame.script then runs as main.lua. The main looper runs for -Dgame.frames frames (default 600),
 * giving network replies a moment of real time each frame, then the activity closes.
 * External storage is mounted, as on a device (the pelmevex ad screen needs it).
 */
@RunWith(RobolectricTestRunner.class)
public class CoronaStart {

    @Test
    public void start() throws InterruptedException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ActivityController<CoronaActivity> corona = Robolectric.buildActivity(CoronaActivity.class).setup();
        int frames = Integer.getInteger(GameActivity.FRAMES_PROPERTY, 600);
        for (int i = 0; i < frames; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(GameActivity.FRAME_MILLIS));
            Thread.sleep(1);
        }
        corona.pause().stop().destroy();
    }
}
