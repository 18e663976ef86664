/*
 * Exposes the more-games screen to Lua. Two functions take no arguments and forward straight to
 * the network. Two callback entries let Lua register handlers for the screen closing and for a
 * failure. The notify methods call those handlers with no arguments, and discardReferences
 * releases both of them.
 */
package br.com.draderex.tpnads;

import br.com.draderex.tpnlibrary.CallbackFunction;

import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import java.util.ArrayList;

@Deprecated
public final class MoreGamesWrapper implements WrapperBase {
  private TPNMoreGamesNetwork network;
  /**
   * The strings name the Lua functions that scripts call to register these handlers.
   */
  private CallbackFunction closedCallback =
      new CallbackFunction("registerMoreGamesClosedCallback");
  private CallbackFunction failCallback =
      new CallbackFunction("registerMoreGamesFailCallback");

  public MoreGamesWrapper(TPNMoreGamesNetwork network) {
    this.network = network;
  }

  @Override
  public void addFunctions(ArrayList<NamedJavaFunction> functions) {
    functions.add(new showMoreGamesFunction());
    functions.add(new enableMoreGamesCacheFunction());
    functions.add(closedCallback);
    functions.add(failCallback);
  }

  @Override
  public void discardReferences() {
    closedCallback.discard();
    failCallback.discard();
  }

  public void notifyMoreGamesClosed() {
    // Closing and failing use separate handlers, so Lua needs no argument to tell them apart.
    closedCallback.callFunctionWith();
  }

  public void notifyMoreGamesFailed() {
    failCallback.callFunctionWith();
  }

  private class enableMoreGamesCacheFunction implements NamedJavaFunction {
    @Override
    public String getName() {
      return "enableMoreGamesCache";
    }

    @Override
    public int invoke(LuaState luaState) {
      // Any Lua arguments are ignored.
      network.enableMoreGamesCache();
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
      // The outcome reaches Lua only later, through notifyMoreGamesClosed or
      // notifyMoreGamesFailed.
      network.showMoreGames();
      return 0;
    }
  }
}
