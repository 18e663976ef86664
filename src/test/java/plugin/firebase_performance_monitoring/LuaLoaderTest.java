/*
 * Checks the Firebase performance plugin's Lua functions on a bare LuaState. A trace started from
 * Java before Lua loads can be stopped from Lua. Repeated or unknown stops log nothing, and
 * collection can be switched off from Lua with a boolean argument only. Stopped traces are
 * observed through log lines under the FirebasePerformance tag.
 */
package plugin.firebase_performance_monitoring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.firebase.perf.FirebasePerformance;
import com.naef.jnlua.LuaState;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LuaLoaderTest {

    @Test
    public void luaSwitchesCollectionAndStopsTheTraceJavaStarted() {
        LuaLoader.startNewTrace("boot_until_before_lua_loading");
        LuaState luaState = new LuaState();
        luaState.openLibs();
        luaState.load("local perf = require('plugin.firebase_performance_monitoring')\n"
                + "perf.stopTrace('boot_until_before_lua_loading')\n"
                + "perf.stopTrace('boot_until_before_lua_loading')\n"
                + "perf.stopTrace('never_started')\n"
                + "perf.startTrace('level')\n"
                + "perf.setPerformanceCollectionEnabled(false)\n"
                + "return pcall(perf.setPerformanceCollectionEnabled, 'no')", "main.lua");
        try {
            // The chunk returns pcall's two results, which land at stack indexes 1 and 2.
            luaState.call(0, 2);
            assertFalse(FirebasePerformance.getInstance().isPerformanceCollectionEnabled());
            assertFalse(luaState.toBoolean(1));
            // A string where a boolean is expected raises an argument error, which pcall turns
            // into false plus its message.
            assertTrue(luaState.toString(2).contains("bad argument #1"));
            List<String> stopped = new ArrayList<>();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebasePerformance")) {
                // Stripping the ": N ms" duration makes the comparison independent of timing.
                stopped.add(item.msg.replaceAll(": \\d+ ms", ""));
            }
            // One entry only: the second stop and the stop of never_started log nothing, and
            // 'level' is still running.
            assertEquals(List.of("Trace boot_until_before_lua_loading"), stopped);
        } finally {
            // FirebasePerformance.getInstance is shared, so collection is switched back on for
            // later tests.
            LuaLoader.setPerformanceCollectionEnabled(true);
        }
    }
}
