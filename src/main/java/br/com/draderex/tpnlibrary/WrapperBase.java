/*
 * TPNAdNetwork calls registerModule on each wrapper after registering its own init and
 * registerVideoCallbacks.
 */
package br.com.draderex.tpnlibrary;

import com.naef.jnlua.LuaState;

/**
 * A wrapper's Lua functions, registered into its ad network's module table.
 */
public interface WrapperBase {
    void registerModule(String moduleName, LuaState luaState);
}
