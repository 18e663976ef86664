/*
 * Exposes banner control to Lua and sends banner events back to it. addFunctions contributes three
 * functions that forward straight to the network. It also adds two CallbackFunction entries,
 * through which Lua registers its handlers for availability changes and clicks. The notify methods
 * call those handlers, and discardReferences releases them when the Lua side goes away.
 */
package br.com.draderex.tpnads;

import android.support.annotation.NonNull;

import br.com.draderex.tpnlibrary.CallbackFunction;

import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import java.util.ArrayList;

public final class BannerWrapper implements WrapperBase, AvailabilityListener {
  @NonNull
  private TPNBannerNetwork network;
  /**
   * The string is the name of the Lua function that scripts call to register their handler. It
   * receives the placement id and a boolean.
   */
  private CallbackFunction availabilityChangedCallback =
      new CallbackFunction("registerBannerAvailabilityChanged");
  /**
   * The handler registered here is called with no arguments.
   */
  private CallbackFunction clickedCallback =
      new CallbackFunction("registerBannerClicked");

  public BannerWrapper(@NonNull TPNBannerNetwork network) {
    this.network = network;
  }

  @Override
  public void addFunctions(ArrayList<NamedJavaFunction> functions) {
    functions.add(new prepareBannerFunction());
    functions.add(new showBannerFunction());
    functions.add(new destroyBannerFunction());
    functions.add(availabilityChangedCallback);
    functions.add(clickedCallback);
  }

  @Override
  public void discardReferences() {
    availabilityChangedCallback.discard();
    clickedCallback.discard();
  }

  @Override
  public void notifyAvailabilityChanged(@NonNull String placementId, boolean available) {
    availabilityChangedCallback.callFunctionWith(placementId, available);
  }

  public void notifyClicked() {
    clickedCallback.callFunctionWith();
  }

  private class destroyBannerFunction implements NamedJavaFunction {
    @Override
    public String getName() {
      return "destroyShownBanner";
    }

    @Override
    public int invoke(LuaState luaState) {
      // Returning 0 tells Lua the call produced no results.
      network.destroyShownBanner();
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
      // Lua passes the location string first and an integer position second. The check calls raise
      // a Lua error if either argument has the wrong type.
      network.showBanner(luaState.checkString(1), luaState.checkInteger(2));
      return 0;
    }
  }

  private class prepareBannerFunction implements NamedJavaFunction {
    @Override
    public String getName() {
      return "prepareBanner";
    }

    @Override public int invoke(LuaState luaState) {
      // The location is required, so calling it with no string raises a Lua error before the
      // network is reached.
      network.prepareBanner(luaState.checkString(1));
      return 0;
    }
  }
}
