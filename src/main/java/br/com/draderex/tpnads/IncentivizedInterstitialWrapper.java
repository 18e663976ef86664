/*
 * Bridges a rewarded interstitial network that has no placement ids to Lua. Three functions
 * forward caching, showing and the readiness check to the network. Five callback entries let Lua
 * register handlers, which the notify methods call. notifyClosed and notifyFailed share the closed
 * callback and differ in its second argument. notifyClicked also stores a click flag in the
 * persistence plugin's preferences.
 */
package br.com.draderex.tpnads;

import android.content.SharedPreferences;

import br.com.draderex.tpnlibrary.CallbackFunction;

import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import java.util.ArrayList;

import plugin.tpnpersistence.LuaLoader;

@Deprecated
public final class IncentivizedInterstitialWrapper implements WrapperBase {
  private TPNIncentivizedInterstitialNetwork network;
  /**
   * Each string names the Lua registration function for that callback, and discardReferences
   * releases all five handlers.
   */
  private CallbackFunction loadedCallback =
      new CallbackFunction("registerIncentivizedInterstitialLoadedCallback");
  private CallbackFunction closedCallback =
      new CallbackFunction("registerIncentivizedInterstitialClosedCallback");
  private CallbackFunction invalidatedCallback =
      new CallbackFunction("registerIncentivizedInterstitialInvalidatedCallback");
  private CallbackFunction availabilityChangedCallback =
      new CallbackFunction("registerIncentivizedInterstitialAvailabilityChangedCallback");
  private CallbackFunction clickedCallback =
      new CallbackFunction("registerIncentivizedInterstitialClickedCallback");

  public IncentivizedInterstitialWrapper(TPNIncentivizedInterstitialNetwork network) {
    this.network = network;
  }

  @Override
  public void addFunctions(ArrayList<NamedJavaFunction> functions) {
    functions.add(new cacheIncentivizedInterstitialFunction());
    functions.add(new showIncentivizedInterstitialFunction());
    functions.add(new hasIncentivizedInterstitialReadyFunction());
    functions.add(loadedCallback);
    functions.add(closedCallback);
    functions.add(clickedCallback);
    functions.add(invalidatedCallback);
    functions.add(availabilityChangedCallback);
  }

  @Override
  public void discardReferences() {
    loadedCallback.discard();
    closedCallback.discard();
    clickedCallback.discard();
    invalidatedCallback.discard();
    availabilityChangedCallback.discard();
  }

  public void notifyAvailabilityChanged(boolean available) {
    availabilityChangedCallback.callFunctionWith(available);
  }

  public void notifyClicked() {
    // The "impressionClicked" flag is written before Lua is told. apply writes the flag to the
    // in-memory preferences at once and to disk in the background.
    SharedPreferences.Editor editor = LuaLoader.getPreferences().edit();
    editor.putBoolean("impressionClicked", true);
    editor.apply();

    clickedCallback.callFunctionWith();
  }

  public void notifyClosed(boolean rewarded) {
    // The first argument says whether a reward was earned. The second argument, true, marks an ad
    // that was shown and closed.
    closedCallback.callFunctionWith(rewarded, true);
  }

  public void notifyFailed() {
    // Sending (false, false) lets Lua tell a failure apart from an ad that closed without a
    // reward, which arrives as (false, true).
    closedCallback.callFunctionWith(false, false);
  }

  public void notifyInvalidated() {
    // The handler always receives true.
    invalidatedCallback.callFunctionWith(true);
  }

  public void notifyLoaded(boolean success) {
    // The handler receives only the success flag.
    loadedCallback.callFunctionWith(success);
  }

  private class hasIncentivizedInterstitialReadyFunction implements NamedJavaFunction {
    @Override
    public String getName() {
      return "hasIncentivizedInterstitialReady";
    }

    @Override
    public int invoke(LuaState luaState) {
      boolean ready = network.hasIncentivizedInterstitialReady();
      // The network's answer is pushed as one boolean, and returning 1 tells Lua one result is on
      // the stack.
      luaState.pushBoolean(ready);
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
      network.showIncentivizedInterstitial();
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
      // No Lua arguments are read, because this network works without placement ids.
      network.cacheIncentivizedInterstitial();
      return 0;
    }
  }
}
