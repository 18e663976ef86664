/*
 * Deprecated static helpers for moving data between Java and the Lua stack; most forward to the
 * LuaState method of the same name. Two of them build TPNRuntimeTask objects that run on the
 * runtime's Lua state. One sends a map as an event through the tplove.Runtime module. The other
 * calls a proxied Lua function with Java arguments.
 */
package br.com.draderex.tpnlibrary;

import android.os.Bundle;

import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;
import com.naef.jnlua.LuaValueProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

@Deprecated
public class LuaTools {

    @Deprecated
    public static <T> ArrayList<T> checkArray(LuaState L, int index, Class<T> tClass) {
        L.checkType(index, LuaType.TABLE);
        int size = L.length(index);
        ArrayList<T> array = new ArrayList<>(size);

        // Lua arrays are 1-based, so Java index i reads Lua element i+1. The finally pop keeps the
        // stack balanced even when a conversion throws.
        for (int i = 0; i < size; ++i) {
            L.rawGet(index, i + 1);
            try {
                array.add(L.toJavaObject(-1, tClass));
            }
            finally {
                L.pop(1);
            }
        }

        return array;
    }

    @Deprecated
    public static Bundle checkBundle(LuaState L, int index) {
        return L.checkBundle(index);
    }

    @Deprecated
    public static <T> HashMap<String, T> checkStringKeysMap(LuaState L, int index, Class<T> tClass) {
        return L.checkStringKeysMap(index, tClass);
    }

    @Deprecated
    public static TPNRuntimeTask createRuntimeEventDispatchTask(final Map<Object, Object> map) {
        return new TPNRuntimeTask() {
            @Override
            public void executeUsing(TPNRuntime runtime) {
                LuaState luaState = runtime.getLuaState();
                luaState.getGlobal("require");
                luaState.pushString("tplove.Runtime");
                luaState.call(1, 1);
                luaState.getField(-1, "dispatchEvent");
                // Stack goes from module, dispatchEvent to dispatchEvent, module, so the module
                // becomes the first argument, as in a colon call. With the event table pushed
                // next, that gives the two arguments for call(2, 0).
                luaState.insert(-2);
                LuaTools.pushMapAsTable(luaState, map);
                luaState.call(2, 0);
            }
        };
    }

    @Deprecated
    public static void dispatchInvokeCallbackTask(final LuaValueProxy proxy, final Object... arguments) {
        // A null proxy dispatches nothing.
        if (proxy != null) {
            TPNEnvironment.dispatchTask(new TPNRuntimeTask() {
                @Override
                public void executeUsing(TPNRuntime runtime) {
                    LuaState luaState = runtime.getLuaState();
                    luaState.pushJavaObject(proxy);
                    for (Object argument : arguments) {
                        luaState.pushJavaObject(argument);
                    }
                    // The proxy was pushed first, so it is the function called, with every
                    // argument pushed after it.
                    luaState.call(arguments.length, 0);
                }
            });
        }
    }

    @Deprecated
    public static void newEvent(LuaState L, String name) {
        L.newTable();
        L.pushString(name);
        L.setField(-2, "name");
    }

    @Deprecated
    public static int normalizeIndex(LuaState L, int index) {
        return L.normalizeIndex(index);
    }

    @Deprecated
    public static void pushMapAsTable(LuaState L, Map<Object, Object> map) {
        L.pushMapAsTable(map);
    }

    @Deprecated
    public static <T> void pushSetAsTable(LuaState L, Set<T> set) {
        L.pushSetAsTable(set);
    }

}
