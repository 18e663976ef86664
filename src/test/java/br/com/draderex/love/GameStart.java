/*
 * Runs the full launch path under Robolectric. It builds SplashActivity, takes the intent that
 * activity started, and builds LoveActivity from it. It then advances the main looper by the
 * configured number of frames and takes the game through pause, stop and destroy.
 */
package br.com.draderex.love;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.love2d.android.GameActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The game's start (README): launches SplashActivity as the launcher does (with the data URL of
 * -Dgame.url, if given), follows it to LoveActivity, lets the LÖVE stand-in run the script of
 * -Dgame.script for its frames (-Dgame.frames, default 600), then closes the game.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {

    @Test
    public void start() {
        Intent launch = new Intent(Intent.ACTION_MAIN);
        String url = System.getProperty("game.url");
        // An empty game.url counts as no URL, so the launch intent then carries no data.
        if (url != null && !url.isEmpty()) {
            launch.setData(Uri.parse(url));
        }
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // Takes the intent that SplashActivity started, so the test follows the same step from
        // splash to game that a real launch does.
        Intent next = shadowOf(splash).getNextStartedActivity();
        ActivityController<LoveActivity> game = Robolectric.buildActivity(LoveActivity.class, next).setup();
        int frames = Integer.getInteger(GameActivity.FRAMES_PROPERTY, 600);
        // Idles for one frame more than asked; by default that is 601 × FRAME_MILLIS, which leaves
        // time after the last frame.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(GameActivity.FRAME_MILLIS * (frames + 1)));
        game.pause().stop().destroy();
    }
}
