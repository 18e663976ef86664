// Stand-in for JNLua's com.naef.jnlua (outside code that can't be had here), on LuaJ.
package com.naef.jnlua;

public interface JavaFunction {
    /** Returns how many values on top of the stack are the results. */
    int invoke(LuaState luaState);
}
