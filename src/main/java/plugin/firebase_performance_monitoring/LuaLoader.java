/*
 * Makes Firebase Performance usable from both Java and Lua through one static map of running
 * traces, keyed by name. Java code calls the static methods directly. Requiring the Lua module
 * builds a table of three functions that check their argument and call the same static methods, so
 * both sides see the same traces. startNewTrace and stopTrace are synchronized on the class, so
 * changes to the map from different threads do not interleave.
 */
package plugin.firebase_performance_monitoring;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.ModuleFunction;

import java.util.HashMap;
import java.util.Map;

/**
 * Firebase Performance for Java and Lua: the collection switch and traces kept by name. A trace
 * started from Java before Lua loads (TPFirebase) is stopped from Lua by the same name.
 */
public class LuaLoader implements JavaFunction {

    /**
     * Holds only traces that are still running, because stopTrace removes an entry before stopping
     * it.
     */
    private static final Map<String, Trace> traces = new HashMap<>();

    public static void setPerformanceCollectionEnabled(boolean enabled) {
        FirebasePerformance.getInstance().setPerformanceCollectionEnabled(enabled);
    }

    /**
     * A trace started under a name already running replaces it.
     */
    public static synchronized void startNewTrace(String name) {
        Trace trace = FirebasePerformance.getInstance().newTrace(name);
        trace.start();
        traces.put(name, trace);
    }

    public static synchronized void stopTrace(String name) {
        Trace trace = traces.remove(name);
        // Stopping a name that is not running, or stopping the same name twice, does nothing.
        if (trace != null) {
            trace.stop();
        }
    }

    // [Lua] require("plugin.firebase_performance_monitoring")
    @Override
    public int invoke(LuaState luaState) {
        return luaState.pushModuleTable(new ModuleFunction[]{
                new ModuleFunction("setPerformanceCollectionEnabled", new JavaFunction() {
                    @Override
                    public int invoke(LuaState state) {
                        // checkBoolean raises a Lua error when the first argument is not a
                        // boolean. Returning 0 gives the Lua caller no results.
                        setPerformanceCollectionEnabled(state.checkBoolean(1));
                        return 0;
                    }
                }),
                new ModuleFunction("startTrace", new JavaFunction() {
                    @Override
                    public int invoke(LuaState state) {
                        // The name given here must match the one passed to stopTrace, whether that
                        // call comes from Lua or from Java.
                        startNewTrace(state.checkString(1));
                        return 0;
                    }
                }),
                new ModuleFunction("stopTrace", new JavaFunction() {
                    @Override
                    public int invoke(LuaState state) {
                        stopTrace(state.checkString(1));
                        return 0;
                    }
                })});
    }
}
