/*
 * getModuleName supplies a name; registerModule receives a name and installs the module's Lua
 * functions under it.
 */
package br.com.draderex.tpnlibrary;

import com.naef.jnlua.LuaState;

/**
 * A native module that CoronaApplication creates from res/raw/native_modules and registers into
 * each Corona runtime under its module name.
 */
public interface TPNLuaModule {
    void registerModule(String moduleName, LuaState luaState);

    String getModuleName();
}
