// Stand-in for the Corona engine's com.ansca.corona.CoronaLua (a host, not rebuilt here): event
// tables, listener references and dispatch on a runtime's Lua state.
package com.ansca.corona;

import com.naef.jnlua.LuaState;

public final class CoronaLua {

    private CoronaLua() {
    }

    /** Pushes a new event table {name = name}. */
    public static void newEvent(LuaState L, String name) {
        L.newTable();
        L.pushString(name);
        L.setField(-2, "name");
    }

    /** A function, or a table with a function named after the event. */
    public static boolean isListener(LuaState L, int index, String eventName) {
        if (L.isFunction(index)) {
            return true;
        }
        if (!L.isTable(index)) {
            return false;
        }
        L.getField(index, eventName);
        boolean listener = L.isFunction(-1);
        L.pop(1);
        return listener;
    }

    /** A registry reference to the value at the index; -1 for nil. */
    public static int newRef(LuaState L, int index) {
        L.pushValue(index);
        return L.ref(LuaState.REGISTRYINDEX);
    }

    public static void deleteRef(LuaState L, int ref) {
        L.unref(LuaState.REGISTRYINDEX, ref);
    }

    /**
     * Pops the event on top and gives it to the listener held by ref: a function gets the event, a
     * table's method named after the event gets the table and the event. Leaves nresults results.
     */
    public static void dispatchEvent(LuaState L, int ref, int nresults) {
        L.rawGet(LuaState.REGISTRYINDEX, ref);
        if (L.isTable(-1)) {
            L.getField(-2, "name");
            String name = L.toString(-1);
            L.pop(1);
            L.getField(-1, name);
            L.insert(-3);
            L.insert(-2);
            L.call(2, nresults);
        } else {
            L.insert(-2);
            L.call(1, nresults);
        }
    }

    /** Pops the event on top and calls Runtime:dispatchEvent(event). Leaves nresults results. */
    public static void dispatchRuntimeEvent(LuaState L, int nresults) {
        L.getGlobal("Runtime");
        L.getField(-1, "dispatchEvent");
        L.insert(-3);
        L.insert(-2);
        L.call(2, nresults);
    }
}
