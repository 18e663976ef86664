/*
 * Bridges a TPNIncentivizedInterstitialNetwork and Lua. registerModule exposes three control
 * functions and five callback registrars, and the control functions pass the whole LuaState to the
 * network so it reads its own arguments. The notify methods come from the network side. Each
 * queues a Corona runtime task through TPNTaskDispatcher that invokes one callback with arguments
 * captured at call time. notifyClicked also records the click in persistent storage before
 * queueing its task.
 */
package br.com.draderex.tpnlibrary;

import android.content.SharedPreferences;

import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeTask;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

public final class IncentivizedInterstitialWrapper implements WrapperBase {

    /**
     * Every callback object here is both registered in the Lua module and invoked by its notify
     * method.
     */
    private CallbackFunction loadedCallback = new CallbackFunction("registerIncentivizedInterstitialLoadedCallback");
    private CallbackFunction closedCallback = new CallbackFunction("registerIncentivizedInterstitialClosedCallback");
    private CallbackFunction invalidatedCallback = new CallbackFunction("registerIncentivizedInterstitialInvalidatedCallback");
    private CallbackFunction availabilityChangedCallback = new CallbackFunction("registerIncentivizedInterstitialAvailabilityChangedCallback");
    private CallbackFunction clickedCallback = new CallbackFunction("registerIncentivizedInterstitialClickedCallback");
    private TPNIncentivizedInterstitialNetwork network;

    public IncentivizedInterstitialWrapper(TPNIncentivizedInterstitialNetwork network){
        this.network = network;
    }

    /**
     * success is captured at call time and passed as the callback's only argument.
     */
    public void notifyLoaded(final boolean success){
        TPNTaskDispatcher.dispatchTask(new CoronaRuntimeTask() {
            @Override
            public void executeUsing(CoronaRuntime runtime) {
                loadedCallback.callFunction(runtime, success);
            }
        });
    }

    public void notifyFailed(){
        TPNTaskDispatcher.dispatchTask(new CoronaRuntimeTask() {
            @Override
            public void executeUsing(CoronaRuntime runtime) {
                // The closed callback gets two booleans, and the second is false only when it
                // comes through notifyFailed. A failure arrives as (false, false), while
                // notifyClosed sends (complete, true), so (false, true) can be told apart from a
                // failure.
                closedCallback.callFunction(runtime, false, false);
            }
        });
    }

    public void notifyClosed(final boolean complete){
        TPNTaskDispatcher.dispatchTask(new CoronaRuntimeTask() {
            @Override
            public void executeUsing(CoronaRuntime runtime) {
                closedCallback.callFunction(runtime, complete, true);
            }
        });
    }

    public void notifyClicked(){
        // The flag is committed synchronously on the calling thread before the callback task is
        // queued.
        SharedPreferences.Editor persistenceEditor = new TPNPersistence().getEditor();
        persistenceEditor.putBoolean("impressionClicked", true);
        persistenceEditor.commit();

        TPNTaskDispatcher.dispatchTask(new CoronaRuntimeTask() {
            @Override
            public void executeUsing(CoronaRuntime runtime) {
                clickedCallback.callFunction(runtime);
            }
        });
    }

    public void notifyInvalidated(){
        TPNTaskDispatcher.dispatchTask(new CoronaRuntimeTask() {
            @Override
            public void executeUsing(CoronaRuntime runtime) {
                // Always passes true, and the callback receives no other argument.
                invalidatedCallback.callFunction(runtime, true);
            }
        });
    }

    public void notifyAvailabilityChanged(final boolean new_availability){
        TPNTaskDispatcher.dispatchTask(new CoronaRuntimeTask() {
            @Override
            public void executeUsing(CoronaRuntime runtime) {
                availabilityChangedCallback.callFunction(runtime, new_availability);
            }
        });
    }

    @Override
    public void registerModule(String moduleName, LuaState luaState) {
        final NamedJavaFunction[] nativeFunctions = new NamedJavaFunction[]{new cacheIncentivizedInterstitialFunction(), new showIncentivizedInterstitialFunction(),
                new hasIncentivizedInterstitialReadyFunction(), loadedCallback, closedCallback, clickedCallback, invalidatedCallback, availabilityChangedCallback};

        luaState.register(moduleName, nativeFunctions);
        // Pops the module table that register leaves on the stack.
        luaState.pop(1);
    }

    private class hasIncentivizedInterstitialReadyFunction implements NamedJavaFunction {
        @Override
        public String getName() {
            return "hasIncentivizedInterstitialReady";
        }

        @Override
        public int invoke(LuaState luaState) {
            // The network gets the whole LuaState and reads any arguments itself. Its answer is
            // pushed as the function's single return value, hence return 1.
            boolean hasIncentivizedInterstitialReady = network.hasIncentivizedInterstitialReady(luaState);

            luaState.pushBoolean(hasIncentivizedInterstitialReady);
            return 1;
        }
    }

    private class showIncentivizedInterstitialFunction implements NamedJavaFunction {
        @Override
        public String getName() {
            return "showIncentivizedInterstitial";
        }

        @Override
        public int invoke(LuaState luaState) {
            network.showIncentivizedInterstitial(luaState);
            return 0;
        }
    }

    private class cacheIncentivizedInterstitialFunction implements NamedJavaFunction {
        @Override
        public String getName() {
            return "cacheIncentivizedInterstitial";
        }

        @Override
        public int invoke(LuaState luaState) {
            network.cacheIncentivizedInterstitial(luaState);
            return 0;
        }
    }
}
