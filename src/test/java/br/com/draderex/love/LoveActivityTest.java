/*
 * Robolectric tests of LoveActivity. They cover service startup, Lua events for the opening URL
 * and for notifications, the splash shown when there is no script, and the forwarding of lifecycle
 * calls and results to TPNEnvironment listeners. They also cover pausing on screen-off, immersive
 * mode and back-press handling. Tests that need Lua load EVENTS_SCRIPT through GameScripts, whose
 * probe records each event as a line in lua. noScript clears the script after every test.
 */
package br.com.draderex.love;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import br.com.draderex.notifications.DataNotification;
import br.com.draderex.tpnlibrary.TPNActivityListener;
import br.com.draderex.tpnlibrary.TPNEnvironment;

import com.google.firebase.FirebaseApp;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import io.fabric.sdk.android.Fabric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.libsdl.app.SDLActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LoveActivityTest {

    /**
     * Records the type and url of each system event, and the type, message id and game data of
     * each launchNotification. love.update calls _flushNativeCallbacks every frame, so events
     * queued from Java reach these listeners while the looper runs. A missing field is recorded as
     * nil, as in "applicationStart nil".
     */
    private static final String EVENTS_SCRIPT = "local probe = require('plugin.probe')\n"
            + "local Runtime = require('tplove.Runtime')\n"
            + "Runtime:addEventListener('system', function(e) probe.record(e.type, e.url) end)\n"
            + "Runtime:addEventListener('launchNotification', { launchNotification = function(self, e)\n"
            + "  probe.record(e.notificationType, e.messageId, e.gameData) end })\n"
            + "function love.update(dt) _flushNativeCallbacks() end\n";

    /**
     * The same list that the probe fills and GameScripts clears, so it holds only this test's
     * records.
     */
    private final List<String> lua = plugin.probe.LuaLoader.records;

    @After
    public void noScript() {
        // Clears the script property so that later tests, including those that never call use,
        // start without a script.
        GameScripts.none();
    }

    private static void runFrames() {
        // Advances the main looper 100 ms so scheduled frames run and Lua handles queued events
        // before the assertions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void startsServicesAndTellsLuaOfTheStartAndTheOpeningUrl() {
        GameScripts.use(EVENTS_SCRIPT);
        // The URL of this VIEW intent is what the script's system listener should receive with
        // applicationOpen.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("epicparty://open"));

        LoveActivity activity = Robolectric.buildActivity(LoveActivity.class, intent).setup().get();
        runFrames();

        assertTrue(Fabric.isInitialized());
        List<String> apps = new ArrayList<>();
        for (FirebaseApp app : FirebaseApp.getApps(activity)) {
            apps.add(app.getName());
        }
        // The activity must create exactly these three apps, in this order.
        assertEquals(List.of("[DEFAULT]", "devAuthServer", "prodAuthServer"), apps);
        assertTrue(FirebasePerformance.getInstance().isPerformanceCollectionEnabled());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertSame(activity, TPNEnvironment.getActivity());
        // applicationOpen with the URL must come before applicationStart, whose url is nil.
        assertEquals(List.of("applicationOpen epicparty://open", "applicationStart nil"), lua);
    }

    @Test
    public void remoteConfigFlagTurnsPerformanceCollectionOff() {
        // Setting the flag as a Remote Config default lets the activity read it without a fetch;
        // its value is the string "true".
        FirebaseRemoteConfig.getInstance().setDefaults(
                Collections.singletonMap("DisableFirebasePerformanceMonitoring", (Object) "true"));
        try {
            Robolectric.buildActivity(LoveActivity.class).setup();
            assertFalse(FirebasePerformance.getInstance().isPerformanceCollectionEnabled());
        } finally {
            // The defaults are restored in finally so the flag does not carry into other tests
            // through the shared singleton.
            FirebaseRemoteConfig.getInstance().setDefaults(Collections.emptyMap());
        }
    }

    @Test
    public void notificationExtrasSendTheLaunchNotificationEvent() {
        GameScripts.use(EVENTS_SCRIPT);
        ActivityController<LoveActivity> game = Robolectric.buildActivity(LoveActivity.class).setup();
        Intent tap = new Intent();
        // populateIntent puts type 7, the game data JSON and message id m-9 into the intent. The
        // recorded line lists them in the script's order: type, message id, game data.
        new DataNotification(7, "{\"gift\":1}", "m-9").populateIntent(tap);

        // The intent is delivered to the activity that is already running, so the notification
        // event is recorded after the first applicationStart.
        game.newIntent(tap);
        runFrames();

        assertEquals(List.of("applicationStart nil", "7 m-9 {\"gift\":1}"), lua);
    }

    @Test
    public void withoutAScriptTheSplashShowsOverTheGame() {
        LoveActivity activity = Robolectric.buildActivity(LoveActivity.class).setup().get();
        runFrames();

        // With no script property set, the first child of the content view must be a visible
        // ImageView.
        View splash = activity.getContentView().getChildAt(0);
        assertTrue(splash instanceof ImageView);
        assertEquals(View.VISIBLE, splash.getVisibility());
    }

    @Test
    public void lifecycleAndResultsReachTheActivityListeners() {
        final List<String> calls = new ArrayList<>();
        // Only create runs before the listener is registered, so the listener misses onCreate and
        // the expected list starts at "start".
        ActivityController<LoveActivity> game = Robolectric.buildActivity(LoveActivity.class).create();
        TPNEnvironment.registerActivityListeners(new TPNActivityListener() {
            @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
                calls.add("result " + requestCode + " " + resultCode);
            }
            @Override public void onCreate() { calls.add("create"); }
            @Override public void onDestroy() { calls.add("destroy"); }
            @Override public void onPause() { calls.add("pause"); }
            @Override public void onResume() { calls.add("resume"); }
            @Override public void onStart() { calls.add("start"); }
            @Override public void onStop() { calls.add("stop"); }
            @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                calls.add("permission " + requestCode + " " + permissions[0] + " " + grantResults[0]);
            }
        });

        game.start().resume();
        // The shadow keeps request code 4 and matches it when receiveResult delivers result code
        // 5.
        game.get().startActivityForResult(new Intent("x"), 4);
        shadowOf(game.get()).receiveResult(new Intent("x"), 5, null);
        // Called directly, as the system would after a permission prompt; a grant result of 0 is
        // PERMISSION_GRANTED.
        game.get().onRequestPermissionsResult(3, new String[]{"android.permission.CAMERA"}, new int[]{0});
        game.pause().stop().destroy();

        assertEquals(List.of("start", "resume", "result 4 5", "permission 3 android.permission.CAMERA 0",
                "pause", "stop", "destroy"), calls);
    }

    @Test
    public void screenOffPausesSdlAndDestroyUnregisters() {
        ActivityController<LoveActivity> game = Robolectric.buildActivity(LoveActivity.class).setup();

        // The screen-off broadcast goes to the receiver the activity registered; idle runs that
        // receiver on the main looper.
        game.get().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SDLActivity.NativeState.PAUSED, SDLActivity.mCurrentNativeState);

        // Counted before teardown so the check proves destroy removes exactly one receiver.
        int receivers = shadowOf(game.get().getApplication()).getRegisteredReceivers().size();
        game.pause().stop().destroy();
        assertEquals(receivers - 1, shadowOf(game.get().getApplication()).getRegisteredReceivers().size());
        // Destroy also clears the activity that TPNEnvironment holds.
        assertNull(TPNEnvironment.getActivity());
    }

    @Test
    public void immersiveModeOnFocusAndWhenTheBarsComeBack() {
        LoveActivity activity = Robolectric.buildActivity(LoveActivity.class).setup().get();
        View decor = activity.getWindow().getDecorView();

        // Gaining window focus must set the fullscreen flag.
        activity.onWindowFocusChanged(true);
        assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);

        // Imitates the system bars coming back; the activity's visibility listener must set the
        // immersive-sticky flags again.
        decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        decor.dispatchSystemUiVisibilityChanged(View.SYSTEM_UI_FLAG_VISIBLE);
        assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) != 0);
    }

    @Test
    public void backPressIsTakenByAVisibleFocusedWebViewOnly() {
        LoveActivity activity = Robolectric.buildActivity(LoveActivity.class).setup().get();
        WebView webView = new WebView(activity);
        activity.getContentView().addView(webView);
        // Makes the WebView the focused child of the content view.
        activity.getContentView().requestChildFocus(webView, webView);

        // While the WebView is visible and focused, back goes to it and the activity stays open.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        webView.setVisibility(View.INVISIBLE);
        // Once the WebView is invisible, back goes to the default handling, which finishes the
        // activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
