/*
 * Show, cache and readiness each read their arguments from the calling Lua state.
 */
package br.com.draderex.tpnlibrary;

import com.naef.jnlua.LuaState;

/**
 * A network that InterstitialWrapper drives.
 */
public interface TPNInterstitialNetwork {
    void showInterstitial(LuaState L);

    void cacheInterstitial(LuaState L);

    boolean hasInterstitialReady(LuaState L);
}
