/*
 * Bridges a TPNMoreGamesNetwork and Lua. registerModule publishes showMoreGames and
 * enableMoreGamesCache, which hand the raw LuaState to the network, together with registrars for a
 * closed callback and a failed callback. notifyMoreGamesClosed and notifyMoreGamesFailed queue
 * runtime tasks through TPNTaskDispatcher that call those callbacks with no arguments.
 */
package br.com.draderex.tpnlibrary;

import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeTask;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

public final class MoreGamesWrapper implements WrapperBase {
    /**
     * Registered into the Lua module and also called by the notify methods below.
     */
    private CallbackFunction closedCallback = new CallbackFunction("registerMoreGamesClosedCallback");
    private CallbackFunction failCallback = new CallbackFunction("registerMoreGamesFailCallback");
    private TPNMoreGamesNetwork network;

    public MoreGamesWrapper(TPNMoreGamesNetwork network){
        this.network = network;
    }

    public void notifyMoreGamesClosed(){
        TPNTaskDispatcher.dispatchTask(new CoronaRuntimeTask() {
            @Override
            public void executeUsing(CoronaRuntime runtime) {
                closedCallback.callFunction(runtime);
            }
        });
    }

    public void notifyMoreGamesFailed(){
        TPNTaskDispatcher.dispatchTask(new CoronaRuntimeTask() {
            @Override
            public void executeUsing(CoronaRuntime runtime) {
                failCallback.callFunction(runtime);
            }
        });
    }

    @Override
    public void registerModule(String moduleName, LuaState luaState) {
        final NamedJavaFunction[] nativeFunctions = new NamedJavaFunction[]{new showMoreGamesFunction(), new enableMoreGamesCacheFunction(),
                closedCallback, failCallback};

        luaState.register(moduleName, nativeFunctions);
        // Removes the module table that register leaves on the stack.
        luaState.pop(1);
    }

    private class enableMoreGamesCacheFunction implements NamedJavaFunction {
        @Override
        public String getName() {
            return "enableMoreGamesCache";
        }

        @Override
        public int invoke(LuaState luaState) {
            // The whole LuaState is handed over, so the network decides which stack arguments it
            // reads. Nothing is pushed, hence return 0.
            network.enableMoreGamesCache(luaState);
            return 0;
        }
    }

    private class showMoreGamesFunction implements NamedJavaFunction {
        @Override
        public String getName() {
            return "showMoreGames";
        }

        @Override
        public int invoke(LuaState luaState) {
            network.showMoreGames(luaState);
            return 0;
        }
    }
}
