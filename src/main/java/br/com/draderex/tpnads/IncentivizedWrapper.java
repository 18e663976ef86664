/*
 * Bridges a rewarded-video network that uses placement ids to Lua. cacheIncentivized and
 * showIncentivized forward a required placement id to the network. Three callback entries let Lua
 * register handlers for closed, clicked and availability events, and the notify methods call them
 * with the placement id first. Closing and failing share one handler and are told apart by its
 * last argument.
 */
package br.com.draderex.tpnads;

import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import br.com.draderex.tpnlibrary.CallbackFunction;

import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import java.util.ArrayList;

import plugin.tpnpersistence.LuaLoader;

public final class IncentivizedWrapper implements WrapperBase, AvailabilityListener {
  private TPNIncentivizedNetwork network;
  /**
   * The closed handler receives (placementId, rewarded, shown); see notifyClosed and notifyFailed.
   */
  private CallbackFunction closedCallback =
      new CallbackFunction("registerIncentivizedClosed");
  private CallbackFunction clickedCallback =
      new CallbackFunction("registerIncentivizedClicked");
  private CallbackFunction availabilityChangedCallback =
      new CallbackFunction("registerIncentivizedAvailabilityChanged");

  public IncentivizedWrapper(TPNIncentivizedNetwork network) {
    this.network = network;
  }

  @Override
  public void addFunctions(ArrayList<NamedJavaFunction> functions) {
    functions.add(new cacheIncentivizedFunction());
    functions.add(new showIncentivizedFunction());
    functions.add(closedCallback);
    functions.add(clickedCallback);
    functions.add(availabilityChangedCallback);
  }

  @Override
  public void discardReferences() {
    closedCallback.discard();
    clickedCallback.discard();
    availabilityChangedCallback.discard();
  }

  @Override
  public void notifyAvailabilityChanged(@NonNull String placementId, boolean available) {
    availabilityChangedCallback.callFunctionWith(placementId, available);
  }

  public void notifyClicked(@NonNull String placementId) {
    // The shared "impressionClicked" preference is set before Lua is notified. It uses the same
    // key as the other wrappers, so the flag does not record which ad type or placement was
    // clicked.
    SharedPreferences.Editor editor = LuaLoader.getPreferences().edit();
    editor.putBoolean("impressionClicked", true);
    editor.apply();

    clickedCallback.callFunctionWith(placementId);
  }

  public void notifyClosed(@NonNull String placementId, boolean rewarded) {
    // For example, a video that was watched but not rewarded on "menu" sends ("menu", false,
    // true).
    closedCallback.callFunctionWith(placementId, rewarded, true);
  }

  public void notifyFailed(@NonNull String placementId) {
    // A failure sends ("menu", false, false), so the last argument is the only thing that
    // separates it from an unrewarded close.
    closedCallback.callFunctionWith(placementId, false, false);
  }

  private class showIncentivizedFunction implements NamedJavaFunction {
    @Override
    public String getName() {
      return "showIncentivized";
    }

    @Override
    public int invoke(LuaState luaState) {
      // The placement id is required, and a call with no string raises a Lua error.
      network.showIncentivized(luaState.checkString(1));
      return 0;
    }
  }

  private class cacheIncentivizedFunction implements NamedJavaFunction {
    @Override
    public String getName() {
      return "cacheIncentivized";
    }

    @Override
    public int invoke(LuaState luaState) {
      // The id is forwarded as given; this class does not check it for duplicates.
      network.cacheIncentivized(luaState.checkString(1));
      return 0;
    }
  }
}
