/*
 * Runs the swrve Lua plugin in a LoveActivity and checks what reaches the SwrveSDK class's static
 * records. It also checks what the in-app message callback hands back to Lua. startGame prefixes
 * the script with the requires and lets the main looper run so the script finishes. The SDK's
 * button presses are then simulated and the looper is idled again so that Lua callbacks run.
 */
package plugin.swrve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import br.com.draderex.love.GameScripts;
import br.com.draderex.love.LoveActivity;

import com.swrve.sdk.SwrveSDK;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LuaLoaderTest {

    private final List<String> lua = plugin.probe.LuaLoader.records;

    @After
    public void reset() {
        GameScripts.none();
        SwrveSDK.userId = null;
        SwrveSDK.events.clear();
        SwrveSDK.userUpdates.clear();
        SwrveSDK.setCustomButtonListener(null);
    }

    private static LoveActivity startGame(String script) {
        GameScripts.use("local probe = require('plugin.probe')\nlocal swrve = require('plugin.swrve')\n" + script);
        LoveActivity game = Robolectric.buildActivity(LoveActivity.class).setup().get();
        // Idling through 100 ms of clock lets the game run its script before the test continues.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return game;
    }

    @Test
    public void gameLuaIdentifiesTracksUpdatesAndGetsInAppActions() {
        LoveActivity game = startGame("swrve.init()\nswrve.setUserId('player-1')\n"
                + "swrve.track('level_up', { level = 3 })\nswrve.setUserProperty('vip', 'gold')\n"
                + "swrve.setInAppMessageCallback(function(action) probe.record(action) end)\n");

        SwrveSDK.pressCustomButton("{\"gift\":1}");
        SwrveSDK.pressCustomButton("epicparty://shop");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("player-1", SwrveSDK.userId);
        // The parameter table reaches the SDK written as {level=3}.
        assertEquals(List.of("level_up {level=3}"), SwrveSDK.events);
        assertEquals(List.of(Collections.singletonMap("vip", "gold")), SwrveSDK.userUpdates);
        // Both button actions reach Lua, the JSON payload as well as the URI.
        assertEquals(List.of("{\"gift\":1}", "epicparty://shop"), lua);
        Intent opened = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("epicparty://shop", opened.getDataString());
        // Only the URI action opens a view intent; the JSON payload starts nothing.
        assertEquals(null, shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void anActionNoAppCanOpenStillReachesLua() {
        startGame("swrve.setInAppMessageCallback(function(action) probe.record(action) end)\n");
        // With checking on, starting an activity that nothing can handle throws, yet the action
        // must still be recorded.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        SwrveSDK.pressCustomButton("nosuchapp://x");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("nosuchapp://x"), lua);
    }

    @Test
    public void nilPropertyIsSentAsNullAndTrackNeedsParameters() {
        // pcall keeps the script running when track rejects its missing parameter table.
        startGame("swrve.setUserProperty('vip', nil)\nprobe.record(pcall(swrve.track, 'level_up'))\n");

        // A nil value is passed on as a null map entry, not dropped.
        assertEquals(Arrays.asList(Collections.singletonMap("vip", null)), SwrveSDK.userUpdates);
        assertTrue(lua.get(0), lua.get(0).startsWith("false bad argument"));
        // The rejected call records no event.
        assertEquals(List.of(), SwrveSDK.events);
    }
}
