// Stand-in for JNLua's com.naef.jnlua (outside code that can't be had here), on LuaJ.
package com.naef.jnlua;

/** A Lua error seen from Java; thrown back into Lua it becomes a Lua error with its message. */
public class LuaRuntimeException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public LuaRuntimeException(String message) {
        super(message);
    }

    public LuaRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }
}
