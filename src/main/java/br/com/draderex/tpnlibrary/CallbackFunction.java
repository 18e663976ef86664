/*
 * Lets Lua hand over a function, which is stored so Java code can later call it with any
 * arguments. Lua must call invoke first; until then, or after discard, callFunctionWith and
 * callFunction do nothing.
 */
package br.com.draderex.tpnlibrary;

import com.ansca.corona.CoronaRuntime;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;
import com.naef.jnlua.NamedJavaFunction;

import org.love2d.android.LuaCallback;

public class CallbackFunction implements NamedJavaFunction {

    private LuaCallback callback;

    protected String name;

    public CallbackFunction(final String name) {
        this.name = name;
    }

    private void invokeWith(Object[] arguments) {
        if (callback != null) {
            callback.invokeWithArray(arguments);
        }
    }

    @Deprecated
    public void callFunction(CoronaRuntime runtime, final Object... arguments) {
        this.invokeWith(arguments);
    }

    public void callFunctionWith(final Object... arguments) {
        this.invokeWith(arguments);
    }

    public void discard() {
        callback = null;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int invoke(LuaState luaState) {
        // Drops any extra arguments so the function is at index 1 before the type check.
        luaState.setTop(1);
        luaState.checkType(1, LuaType.FUNCTION);

        callback = LuaCallback.fromLua(luaState, 1);

        return 0;
    }

}
