/*
 * LuaTPNRuntimeDispatcher builds one per flush around the calling state, and tasks reach Lua
 * through getLuaState.
 */
package br.com.draderex.tpnlibrary;

import com.naef.jnlua.LuaState;

/**
 * The Lua runtime a queued task runs in.
 */
public class TPNRuntime {

    private final LuaState luaState;

    public TPNRuntime(LuaState luaState) {
        this.luaState = luaState;
    }

    public LuaState getLuaState() {
        return luaState;
    }
}
