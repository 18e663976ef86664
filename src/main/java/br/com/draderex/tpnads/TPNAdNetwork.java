/*
 * Base for an ad network that is loaded into Lua as a library. invoke receives a library name from
 * Lua and builds the function list. That list starts with init, the block-interface callback, the
 * video callbacks and the back key. It then resets the wrappers, lets the subclass fill them
 * through addWrappers, and has each wrapper append its own functions before registering everything
 * under that name. Lua's init call registers this object for activity lifecycle events and passes
 * the config table to the subclass as a Bundle. onDestroy releases every Lua reference held here
 * and in the wrappers.
 */
package br.com.draderex.tpnads;

import android.content.Intent;
import android.os.Bundle;

import br.com.draderex.tpnlibrary.CallbackFunction;
import br.com.draderex.tpnlibrary.TPNActivityListener;
import br.com.draderex.tpnlibrary.TPNEnvironment;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;
import com.naef.jnlua.NamedJavaFunction;

import java.util.ArrayList;

import org.love2d.android.LuaCallback;

public abstract class TPNAdNetwork implements JavaFunction, TPNActivityListener {
  /**
   * The list is replaced on each getLuaMethods call, so subclasses add their wrappers to it inside
   * addWrappers.
   */
  protected ArrayList<WrapperBase> wrappers;
  private CallbackFunction blockInterfaceCallback =
      new CallbackFunction("registerBlockInterface");
  /**
   * Both video callbacks are null until Lua calls registerVideoCallbacks, and they become null
   * again after discardReferences.
   */
  private LuaCallback videoStartedCallback;
  private LuaCallback videoEndedCallback;

  protected abstract void addWrappers();

  protected void backKeyPressed() {
    // empty to be overridden
  }

  // no-op lifecycle hooks, subclasses override as needed
  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) { }
  @Override public void onCreate() { }
  @Override public void onPause() { }
  @Override public void onResume() { }
  @Override public void onStart() { }
  @Override public void onStop() { }

  @Override
  public void onDestroy() {
    discardReferences();
  }

  /**
   * This clears this class's own callbacks before asking each wrapper to drop its handlers.
   */
  protected void discardReferences() {
    blockInterfaceCallback.discard();
    videoStartedCallback = null;
    videoEndedCallback = null;

    for (WrapperBase wrapper : wrappers) {
      wrapper.discardReferences();
    }
  }

  protected ArrayList<NamedJavaFunction> getLuaMethods() {
    ArrayList<NamedJavaFunction> functions = new ArrayList<>();
    functions.add(new initFunction());
    functions.add(blockInterfaceCallback);
    functions.add(new registerVideoCallbacksFunction());
    functions.add(new backKeyPressedFunction());
    // The list is reset before addWrappers, so a second invoke does not keep the wrappers from the
    // earlier call.
    wrappers = new ArrayList<>();
    addWrappers();
    for (WrapperBase wrapper : wrappers) {
      wrapper.addFunctions(functions);
    }
    return functions;
  }

  protected abstract void init(Bundle bundle);

  @Override
  public int invoke(final LuaState luaState) {
    // The library name is the first Lua argument, and a non-string raises a Lua error.
    String libName = luaState.checkString(1);
    ArrayList<NamedJavaFunction> functions = getLuaMethods();
    NamedJavaFunction[] arr = new NamedJavaFunction[functions.size()];
    arr = functions.toArray(arr);
    luaState.register(libName, arr);
    // register leaves the library table on the stack, and returning 1 hands that table back to the
    // Lua caller.
    return 1;
  }

  protected void notifyBlockInterface() {
    blockInterfaceCallback.callFunctionWith();
  }

  protected void notifyVideoEnded() {
    // While no callback is registered, or after the references have been discarded, the event is
    // silently dropped.
    if (videoEndedCallback != null) {
      videoEndedCallback.invokeWith();
    }
  }

  protected void notifyVideoStarted() {
    if (videoStartedCallback != null) {
      videoStartedCallback.invokeWith();
    }
  }

  private class backKeyPressedFunction implements NamedJavaFunction {
    @Override
    public String getName() {
      return "backKeyPressed";
    }

    @Override
    public int invoke(LuaState luaState) {
      backKeyPressed();
      return 0;
    }
  }

  private class initFunction implements NamedJavaFunction {
    @Override
    public String getName() {
      return "init";
    }

    @Override
    public int invoke(LuaState luaState) {
      // The type check runs first, so a non-table argument fails with a clear Lua type error
      // before the Bundle conversion.
      luaState.checkType(1, LuaType.TABLE);
      Bundle bundle = luaState.checkBundle(1);
      // Lifecycle listeners are registered here and not in the constructor, so the activity hooks
      // fire only after Lua has called init.
      TPNEnvironment.registerActivityListeners(TPNAdNetwork.this);
      init(bundle);
      return 0;
    }
  }

  // Lua registers optional callbacks run before and after a video ad
  private class registerVideoCallbacksFunction implements NamedJavaFunction {

    @Override
    public String getName() {
      return "registerVideoCallbacks";
    }

    @Override
    public int invoke(LuaState luaState) {
      // setTop(2) drops extra arguments and fills missing ones with nil. Passing only one function
      // therefore fails the second check instead of reading past the stack.
      luaState.setTop(2);
      luaState.checkType(1, LuaType.FUNCTION);
      luaState.checkType(2, LuaType.FUNCTION);
      // LuaCallback.fromLua keeps references to both functions, and discardReferences clears them.
      videoStartedCallback = LuaCallback.fromLua(luaState, 1);
      videoEndedCallback = LuaCallback.fromLua(luaState, 2);
      return 0;
    }
  }
}
