/*
 * Lets tests boot a CoronaActivity on a chosen main.lua, run more Lua inside its runtime
 * afterwards, and reset the static CoronaEnvironment state between tests. fresh must be applied as
 * a @Rule so that its reset happens before start builds the activity. lua only works after start,
 * because it reaches the runtime through the activity that start leaves in CoronaEnvironment.
 */
package com.ansca.corona;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import br.com.draderex.love.GameScripts;

import com.naef.jnlua.LuaState;

import java.util.List;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Test helper for the Corona stand-in, whose statics outlive Robolectric's application of each test.
 */
public final class CoronaTestEnvironment {

    /** Lua: rec(name) makes a callback that records name and its arguments through plugin.probe. */
    public static final String REC = "probe = require('plugin.probe')\n"
            + "function rec(name) return function(...) probe.record(name, ...) end end\n";

    private CoronaTestEnvironment() {
    }

    /**
     * A rule: before each test it forgets earlier tests' runtime listeners and activity (this test's
     * application then registers again); after it, no script is set.
     */
    public static TestRule fresh() {
        return new ExternalResource() {
            @Override
            protected void before() {
                CoronaEnvironment.runtimeListeners.clear();
                CoronaEnvironment.activity = null;
                // Runs after the clear, so the list holds only the registrations of the
                // application under test.
                RuntimeEnvironment.getApplication().onCreate();
            }

            @Override
            protected void after() {
                // Without this, an activity built by a later test would boot with this test's
                // script.
                GameScripts.none();
            }
        };
    }

    public static List<CoronaRuntimeListener> listeners() {
        return CoronaEnvironment.runtimeListeners;
    }

    /** Starts a CoronaActivity with the given main.lua (plugin.probe records, as in GameScripts). */
    public static ActivityController<CoronaActivity> start(String script) {
        GameScripts.use(script);
        // setup drives the activity through create, start and resume, so main.lua has run when
        // this returns; the tests read its effects straight away.
        return Robolectric.buildActivity(CoronaActivity.class).setup();
    }

    /** Runs Lua in the running runtime as a runtime task, then idles the main looper. */
    public static void lua(final String chunk) {
        // CoronaEnvironment.activity is null unless start ran first in this test, since fresh sets
        // it to null.
        CoronaEnvironment.activity.getRuntimeTaskDispatcher().send(runtime -> {
            LuaState luaState = runtime.getLuaState();
            // The chunk name "=test" labels this code in Lua error messages. The call takes no
            // arguments and keeps no results.
            luaState.load(chunk, "=test");
            luaState.call(0, 0);
        });
        // send only queues the task, so idling the main looper is what runs the chunk before this
        // method returns.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
