package com.ansca.corona;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import br.com.draderex.love.GameScripts;

import com.naef.jnlua.LuaState;

import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Test helper for the Corona stand-in, whose statics outlive Robolectric's application of each test.
 */
public final class CoronaTestEnvironment {

    private CoronaTestEnvironment() {
    }

    /** Forgets earlier tests' runtime listeners and activity; this test's application registers again. */
    public static void reset() {
        CoronaEnvironment.runtimeListeners.clear();
        CoronaEnvironment.activity = null;
        RuntimeEnvironment.getApplication().onCreate();
    }

    public static List<CoronaRuntimeListener> listeners() {
        return CoronaEnvironment.runtimeListeners;
    }

    /** Starts a CoronaActivity with the given main.lua (plugin.probe records, as in GameScripts). */
    public static ActivityController<CoronaActivity> start(String script) {
        GameScripts.use(script);
        return Robolectric.buildActivity(CoronaActivity.class).setup();
    }

    /** Runs Lua in the running runtime as a runtime task, then idles the main looper. */
    public static void lua(final String chunk) {
        CoronaEnvironment.activity.getRuntimeTaskDispatcher().send(runtime -> {
            LuaState luaState = runtime.getLuaState();
            luaState.load(chunk, "=test");
            luaState.call(0, 0);
        });
        shadowOf(Looper.getMainLooper()).idle();
    }
}
