/*
 * A concrete network supplies addWrappers and init. registerModule puts init and
 * registerVideoCallbacks into the Lua module table, then fills wrappers and has each wrapper
 * register into the same module name. Lua's registerVideoCallbacks stores two callbacks, and the
 * subclass's notifyVideoStarted and notifyVideoEnded queue them on the Corona runtime through
 * TPNTaskDispatcher.
 */
package br.com.draderex.tpnlibrary;

import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeTask;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;
import com.naef.jnlua.NamedJavaFunction;

import java.util.ArrayList;

import org.love2d.android.LuaCallback;

/**
 * Base of the Corona build's ad network modules: registers init and registerVideoCallbacks under
 * the module name, then each wrapper's functions into the same table.
 */
public abstract class TPNAdNetwork implements TPNLuaModule {
    /**
     * Protected so that subclasses add their wrappers in addWrappers; registerModule iterates the
     * list right after that call.
     */
    protected ArrayList<WrapperBase> wrappers = new ArrayList<>();
    private LuaCallback videoStartedCallback;
    private LuaCallback videoEndedCallback;

    /** Adds the network's wrappers to wrappers; runs once, when the module is registered. */
    protected abstract void addWrappers();

    /** Lua's init call; the arguments are on the Lua stack. */
    protected abstract void init(LuaState L);

    @Override
    public void registerModule(String moduleName, LuaState luaState) {
        luaState.register(moduleName, new NamedJavaFunction[]{new initFunction(), new registerVideoCallbacksFunction()});
        // JNLua's register leaves the module table on the stack; popping it keeps the stack
        // balanced for the wrappers' registrations that follow.
        luaState.pop(1);
        addWrappers();
        for (WrapperBase wrapper : wrappers) {
            wrapper.registerModule(moduleName, luaState);
        }
    }

    protected void notifyVideoStarted() {
        notifyVideo(videoStartedCallback);
    }

    protected void notifyVideoEnded() {
        notifyVideo(videoEndedCallback);
    }

    // Does nothing until Lua has registered the video callbacks.
    private void notifyVideo(final LuaCallback callback) {
        if (callback != null) {
            // The callback runs inside a CoronaRuntimeTask, when the dispatcher's runtime executes
            // it, not on the thread that called notifyVideo.
            TPNTaskDispatcher.dispatchTask(new CoronaRuntimeTask() {
                @Override
                public void executeUsing(CoronaRuntime runtime) {
                    callback.invokeWith();
                }
            });
        }
    }

    private class initFunction implements NamedJavaFunction {
        @Override
        public String getName() {
            return "init";
        }

        @Override
        public int invoke(LuaState luaState) {
            init(luaState);
            // Returns no values to Lua.
            return 0;
        }
    }

    // Lua registers the functions run before and after a video ad.
    private class registerVideoCallbacksFunction implements NamedJavaFunction {
        @Override
        public String getName() {
            return "registerVideoCallbacks";
        }

        @Override
        public int invoke(LuaState luaState) {
            // Extra arguments are dropped and missing ones become nil, so a missing function fails
            // checkType with a Lua error.
            luaState.setTop(2);
            luaState.checkType(1, LuaType.FUNCTION);
            luaState.checkType(2, LuaType.FUNCTION);
            // A later call replaces both stored callbacks.
            videoStartedCallback = LuaCallback.fromLua(luaState, 1);
            videoEndedCallback = LuaCallback.fromLua(luaState, 2);
            return 0;
        }
    }
}
