// Stand-in for the Corona engine's com.ansca.corona.CoronaActivity (a host: the engine is not
// rebuilt here). It creates a CoronaRuntime and then, on the main thread (the runtime's Lua thread
// here), tells the runtime listeners it loaded, runs the script named by the system property
// "game.script" as main.lua and tells them it started. Then, as in Corona, Runtime gets an
// "enterFrame" event every frame while the runtime runs. Pausing and resuming the activity suspend
// and resume the runtime; destroying the activity exits it.
package com.ansca.corona;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.naef.jnlua.LuaState;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.function.BiConsumer;

public class CoronaActivity extends Activity {

    public static final String SCRIPT_PROPERTY = "game.script";
    /**
     * A fixed 16 ms frame, about 60 per second. Corona uses the fps set in config.lua, which is 30
     * by default.
     */
    public static final long FRAME_MILLIS = 16;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private CoronaRuntime runtime;
    private CoronaRuntimeTaskDispatcher dispatcher;
    private boolean started;
    private boolean suspended;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CoronaEnvironment.activity = this;
        CoronaEnvironment.applicationContext = getApplicationContext();
        runtime = new CoronaRuntime(this);
        dispatcher = new CoronaRuntimeTaskDispatcher(runtime);
        handler.post(this::start);
    }

    private void start() {
        tellListeners(CoronaRuntimeListener::onLoaded);
        String script = System.getProperty(SCRIPT_PROPERTY);
        if (script != null && !script.isEmpty()) {
            LuaState luaState = runtime.getLuaState();
            try (InputStream in = new FileInputStream(script)) {
                luaState.load(in, "main.lua", "t");
            } catch (IOException e) {
                throw new RuntimeException("Cannot read the script " + script, e);
            }
            luaState.call(0, 0);
        }
        started = true;
        tellListeners(CoronaRuntimeListener::onStarted);
        handler.postDelayed(this::enterFrame, FRAME_MILLIS);
    }

    private void enterFrame() {
        if (!suspended) {
            LuaState luaState = runtime.getLuaState();
            luaState.getGlobal("Runtime");
            luaState.getField(-1, "dispatchEvent");
            luaState.insert(-2);
            CoronaLua.newEvent(luaState, "enterFrame");
            luaState.call(2, 0);
        }
        handler.postDelayed(this::enterFrame, FRAME_MILLIS);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (started) {
            suspended = true;
            tellListeners(CoronaRuntimeListener::onSuspended);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (suspended) {
            suspended = false;
            tellListeners(CoronaRuntimeListener::onResumed);
        }
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        tellListeners(CoronaRuntimeListener::onExiting);
        runtime.getLuaState().close();
        if (CoronaEnvironment.activity == this) {
            CoronaEnvironment.activity = null;
        }
        super.onDestroy();
    }

    public CoronaRuntimeTaskDispatcher getRuntimeTaskDispatcher() {
        return dispatcher;
    }

    private void tellListeners(BiConsumer<CoronaRuntimeListener, CoronaRuntime> event) {
        for (CoronaRuntimeListener listener : CoronaEnvironment.runtimeListeners) {
            event.accept(listener, runtime);
        }
    }
}
