/*
 * Bridges a TPNInterstitialNetwork and Lua. registerModule exposes show, cache and readiness
 * functions that forward the LuaState to the network, plus four callback registrars. Network
 * events arrive through the notify methods, which queue runtime tasks via TPNTaskDispatcher. The
 * loaded and invalidated events can carry a screen string, and the overloads without one pass
 * null.
 */
package br.com.draderex.tpnlibrary;

import android.content.SharedPreferences;

import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeTask;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

public final class InterstitialWrapper implements WrapperBase {
    private CallbackFunction loadedCallback = new CallbackFunction("registerInterstitialLoadedCallback");
    private CallbackFunction closedCallback = new CallbackFunction("registerInterstitialClosedCallback");
    private CallbackFunction invalidatedCallback = new CallbackFunction("registerInterstitialInvalidatedCallback");
    private CallbackFunction clickedCallback = new CallbackFunction("registerInterstitialClickedCallback");
    private TPNInterstitialNetwork network;

    public InterstitialWrapper(TPNInterstitialNetwork network){
        this.network = network;
    }

    public void notifyInterstitialLoaded(final boolean success, final String screen){
        TPNTaskDispatcher.dispatchTask(new CoronaRuntimeTask() {
            @Override
            public void executeUsing(CoronaRuntime runtime) {
                // screen is forwarded only on success. notifyInterstitialLoaded(false, "menu")
                // reaches the callback as (false, null), while (true, "menu") arrives unchanged.
                loadedCallback.callFunction(runtime, success, (success) ? screen : null);
            }
        });
    }

    public void notifyInterstitialLoaded(final boolean success){
        // A load with no screen, so on success the callback's second argument is null.
        notifyInterstitialLoaded(success, null);
    }

    public void notifyInterstitialClosed(){
        TPNTaskDispatcher.dispatchTask(new CoronaRuntimeTask() {
            @Override
            public void executeUsing(CoronaRuntime runtime) {
                closedCallback.callFunction(runtime);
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

        // The click is also recorded as "impressionClicked" in TPNPersistence, and commit writes
        // it synchronously on the calling thread.
        SharedPreferences.Editor persistenceEditor = new TPNPersistence().getEditor();
        persistenceEditor.putBoolean("impressionClicked", true);
        persistenceEditor.commit();
    }

    public void notifyInterstitialInvalidated(final String screen){
        TPNTaskDispatcher.dispatchTask(new CoronaRuntimeTask() {
            @Override
            public void executeUsing(CoronaRuntime runtime) {
                // screen is passed as given, including the null from the no-argument overload.
                invalidatedCallback.callFunction(runtime, screen);
            }
        });
    }

    public void notifyInterstitialInvalidated(){
        notifyInterstitialInvalidated(null);
    }

    @Override
    public void registerModule(String moduleName, LuaState luaState) {
        final NamedJavaFunction[] nativeFunctions = new NamedJavaFunction[]{new showInterstitialFunction(), new cacheInterstitialFunction(),
                new hasInterstitialReadyFunction(), loadedCallback, closedCallback, clickedCallback, invalidatedCallback};

        luaState.register(moduleName, nativeFunctions);
        // register leaves the new module table on the stack, so it is popped here.
        luaState.pop(1);
    }

    private class hasInterstitialReadyFunction implements NamedJavaFunction {
        @Override
        public String getName() {
            return "hasInterstitialReady";
        }

        @Override
        public int invoke(LuaState luaState) {
            boolean hasInterstitialReady = network.hasInterstitialReady(luaState);

            // One boolean is pushed, so invoke returns 1 to tell Lua how many values it left.
            luaState.pushBoolean(hasInterstitialReady);
            return 1;
        }
    }

    private class cacheInterstitialFunction implements NamedJavaFunction {
        @Override
        public String getName() {
            return "cacheInterstitial";
        }

        @Override
        public int invoke(LuaState luaState) {
            network.cacheInterstitial(luaState);
            return 0;
        }
    }

    private class showInterstitialFunction implements NamedJavaFunction {
        @Override
        public String getName() {
            return "showInterstitial";
        }

        @Override
        public int invoke(LuaState luaState) {
            // Returns no Lua values, and the network reads its own arguments from the state it is
            // given.
            network.showInterstitial(luaState);
            return 0;
        }
    }
}
