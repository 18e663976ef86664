/*
 * Bridges an interstitial network to Lua, with optional placement ids. The three Lua functions
 * pass null to the network when Lua gives no first argument. Five callback entries let Lua
 * register handlers that the notify methods call. The deprecated notify methods map older
 * signatures onto these callbacks. Loads go to the loaded callback, closes to the closed callback,
 * and invalidation is reported as availability false.
 */
package br.com.draderex.tpnads;

import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import br.com.draderex.tpnlibrary.CallbackFunction;

import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import java.util.ArrayList;

import plugin.tpnpersistence.LuaLoader;

public final class InterstitialWrapper implements WrapperBase, AvailabilityListener {
  private TPNInterstitialNetwork network;
  /**
   * The loaded handler receives (success, placementId), and the placement id may be null.
   */
  private CallbackFunction loadedCallback =
      new CallbackFunction("registerInterstitialLoadedCallback");
  private CallbackFunction closedCallback =
      new CallbackFunction("registerInterstitialClosedCallback");
  private CallbackFunction invalidatedCallback =
      new CallbackFunction("registerInterstitialInvalidatedCallback");
  private CallbackFunction clickedCallback =
      new CallbackFunction("registerInterstitialClickedCallback");
  private CallbackFunction availabilityChangedCallback =
      new CallbackFunction("registerInterstitialAvailabilityChanged");

  public InterstitialWrapper(TPNInterstitialNetwork network) {
    this.network = network;
  }

  @Override
  public void addFunctions(ArrayList<NamedJavaFunction> functions) {
    functions.add(new showInterstitialFunction());
    functions.add(new cacheInterstitialFunction());
    functions.add(new hasInterstitialReadyFunction());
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

  @Override
  public void notifyAvailabilityChanged(@NonNull String placementId, boolean available) {
    availabilityChangedCallback.callFunctionWith(placementId, available);
  }

  public void notifyClicked() {
    // The shared "impressionClicked" flag is set before Lua is told. The click handler itself
    // receives no placement id.
    SharedPreferences.Editor editor = LuaLoader.getPreferences().edit();
    editor.putBoolean("impressionClicked", true);
    editor.apply();

    clickedCallback.callFunctionWith();
  }

  public void notifyClosed(String placementId) {
    // placementId may be null when called through notifyInterstitialClosed.
    closedCallback.callFunctionWith(placementId);
  }

  @Deprecated
  public void notifyInterstitialClosed() {
    notifyClosed(null);
  }

  @Deprecated
  public void notifyInterstitialInvalidated() {
    // This delegates with a null id, so Lua sees (nil, false) on the availability callback.
    notifyInterstitialInvalidated(null);
  }

  @Deprecated
  public void notifyInterstitialInvalidated(String placementId) {
    // Invalidation is reported as a loss of availability, with false as the second argument.
    availabilityChangedCallback.callFunctionWith(placementId, false);
  }

  @Deprecated
  public void notifyInterstitialLoaded(boolean success) {
    notifyLoaded(null, success);
  }

  @Deprecated
  public void notifyInterstitialLoaded(boolean success, String placementId) {
    // On failure the id is dropped. For example, (false, "home") reaches Lua as (false, nil),
    // while (true, "home") passes "home" through.
    placementId = success ? placementId : null;
    notifyLoaded(placementId, success);
  }

  @Deprecated
  public void notifyLoaded(String placementId, boolean success) {
    // The argument order is success first and then placementId, which is the reverse of this
    // method's parameter order.
    loadedCallback.callFunctionWith(success, placementId);
  }

  private class hasInterstitialReadyFunction implements NamedJavaFunction {
    @Override
    public String getName() {
      return "hasInterstitialReady";
    }

    @Override
    public int invoke(LuaState luaState) {
      // isNone is true only when Lua gave no first argument. An explicit nil still counts as
      // present, so checkString raises a Lua error for it.
      String placementId = luaState.isNone(1) ? null : luaState.checkString(1);
      boolean ready = network.hasInterstitialReady(placementId);
      // Exactly one boolean is pushed, which matches the result count of 1.
      luaState.pushBoolean(ready);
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
      // With no argument the network receives null, which stands for its default placement.
      String placementId = luaState.isNone(1) ? null : luaState.checkString(1);
      network.cacheInterstitial(placementId);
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
      String placementId = luaState.isNone(1) ? null : luaState.checkString(1);
      network.showInterstitial(placementId);
      return 0;
    }
  }
}
