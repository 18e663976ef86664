package plugin.firebase_performance_monitoring;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.firebase.perf.FirebasePerformance;
import com.naef.jnlua.LuaState;

import org.junit.Test;

public class LuaLoaderTest {

    @Test
    public void luaSwitchesCollectionAndStopsTheTraceJavaStarted() {
        LuaLoader.startNewTrace("boot_until_before_lua_loading");
        LuaState luaState = new LuaState();
        luaState.openLibs();
        luaState.load("local perf = require('plugin.firebase_performance_monitoring')\n"
                + "perf.stopTrace('boot_until_before_lua_loading')\n"
                + "perf.stopTrace('never_started')\n"
                + "perf.startTrace('level')\n"
                + "perf.setPerformanceCollectionEnabled(false)\n"
                + "return pcall(perf.setPerformanceCollectionEnabled, 'no')", "main.lua");
        try {
            luaState.call(0, 2);
            assertFalse(FirebasePerformance.getInstance().isPerformanceCollectionEnabled());
            assertFalse(luaState.toBoolean(1));
            assertTrue(luaState.toString(2).contains("bad argument #1"));
        } finally {
            LuaLoader.setPerformanceCollectionEnabled(true);
        }
    }
}
