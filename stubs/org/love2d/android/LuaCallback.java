// Stand-in for the LÖVE engine's org.love2d.android.LuaCallback (a host part, not rebuilt here).
// Holds a Lua function in the registry and calls it on the Lua thread, which in the LÖVE
// stand-in is the main thread.
package org.love2d.android;

import android.os.Handler;
import android.os.Looper;

import com.naef.jnlua.LuaState;

public class LuaCallback {

    private final LuaState luaState;
    private final int reference;

    private LuaCallback(LuaState luaState, int reference) {
        this.luaState = luaState;
        this.reference = reference;
    }

    public static LuaCallback fromLua(LuaState luaState, int index) {
        luaState.pushValue(index);
        return new LuaCallback(luaState, luaState.ref(LuaState.REGISTRYINDEX));
    }

    public void invokeWith(Object... arguments) {
        invokeWithArray(arguments);
    }

    public void invokeWithArray(final Object[] arguments) {
        Runnable call = new Runnable() {
            @Override
            public void run() {
                luaState.rawGet(LuaState.REGISTRYINDEX, reference);
                for (Object argument : arguments) {
                    luaState.pushJavaObject(argument);
                }
                luaState.call(arguments.length, 0);
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            call.run();
        } else {
            new Handler(Looper.getMainLooper()).post(call);
        }
    }
}
