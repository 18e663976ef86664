/*
 * Answers require by handing the Lua state to a new TPNAdX and returning the count of Lua values
 * its invoke reports.
 */
package plugin.tpnadxfactory;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;

/**
 * require("plugin.tpnadxfactory"): creates the AdX network, which registers the library.
 */
public class LuaLoader implements JavaFunction
{
	@Override
	public int invoke(LuaState luaState)
	{
		return new TPNAdX().invoke(luaState);
	}
}
