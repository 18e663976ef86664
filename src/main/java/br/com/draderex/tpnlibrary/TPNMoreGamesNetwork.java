/*
 * Both calls take the calling Lua state so they can read their arguments.
 */
package br.com.draderex.tpnlibrary;

import com.naef.jnlua.LuaState;

/**
 * A network that MoreGamesWrapper drives.
 */
public interface TPNMoreGamesNetwork {
    void showMoreGames(LuaState L);

    void enableMoreGamesCache(LuaState L);
}
