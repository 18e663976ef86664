/*
 * Bridges a TPNBannerNetwork and Lua. registerModule publishes three control functions and two
 * callback registrars under one module name, and the control functions forward straight to the
 * network given at construction. In the other direction, each notify method queues a task through
 * TPNTaskDispatcher that calls the matching callback inside the Corona runtime.
 */
package br.com.draderex.tpnlibrary;

import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeTask;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

public final class BannerWrapper implements WrapperBase {
    /**
     * Each CallbackFunction does two jobs: it is registered into the Lua module, and a notify
     * method calls it. The same instance therefore links the Lua side to the native event.
     */
    private CallbackFunction loadedCallback = new CallbackFunction("registerBannerLoadedCallback");
    private CallbackFunction clickedCallback = new CallbackFunction("registerBannerClickedCallback");
    private TPNBannerNetwork network;

    /**
     * Package-private, so only code in this package can build a banner wrapper.
     */
    BannerWrapper(TPNBannerNetwork network){
        this.network = network;
    }

    public void notifyBannerLoaded(final boolean success){
        TPNTaskDispatcher.dispatchTask(new CoronaRuntimeTask() {
            @Override
            public void executeUsing(CoronaRuntime runtime) {
                loadedCallback.callFunction(runtime, success);
            }
        });
    }

    public void notifyClicked(){
        TPNTaskDispatcher.dispatchTask(new CoronaRuntimeTask() {
            @Override
            public void executeUsing(CoronaRuntime runtime) {
                clickedCallback.callFunction(runtime);
            }
        });
    }

    @Override
    public void registerModule(String moduleName, LuaState luaState) {
        final NamedJavaFunction[] nativeFunctions = new NamedJavaFunction[]{new setAutorefreshFunction(), new showBannerFunction(), new hideBannerFunction(),
                loadedCallback, clickedCallback};

        luaState.register(moduleName, nativeFunctions);
        // register leaves the module table on the Lua stack, and this pop removes it so the stack
        // returns to its size before the call.
        luaState.pop(1);
    }

    private class setAutorefreshFunction implements NamedJavaFunction {
        @Override
        public String getName() {
            return "setAutorefresh";
        }

        @Override
        public int invoke(LuaState luaState) {
            // checkBoolean raises a Lua error when argument 1 is not a boolean, so setAutorefresh
            // is only called with a real true or false.
            network.setAutorefresh(luaState.checkBoolean(1));

            return 0;
        }
    }

    private class showBannerFunction implements NamedJavaFunction {
        @Override
        public String getName() {
            return "showBanner";
        }

        @Override
        public int invoke(LuaState luaState) {
            network.showBanner(luaState);

            return 0;
        }
    }

    private class hideBannerFunction implements NamedJavaFunction {
        @Override
        public String getName() {
            return "hideBanner";
        }

        @Override
        public int invoke(LuaState luaState) {
            network.hideBanner();

            return 0;
        }
    }
}
