// Stand-in for JNLua's com.naef.jnlua (outside code that can't be had here), on LuaJ.
package com.naef.jnlua;

public interface LuaValueProxy {
    LuaState getLuaState();

    void pushValue();
}
