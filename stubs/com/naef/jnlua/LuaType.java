// Stand-in for JNLua's com.naef.jnlua (outside code that can't be had here), on LuaJ.
package com.naef.jnlua;

/** Lua types, in the order of Lua's (and LuaJ's) type numbers. */
public enum LuaType {
    NIL, BOOLEAN, LIGHTUSERDATA, NUMBER, STRING, TABLE, FUNCTION, USERDATA, THREAD;

    public String displayText() {
        return this == LIGHTUSERDATA ? "userdata" : name().toLowerCase(java.util.Locale.ROOT);
    }
}
