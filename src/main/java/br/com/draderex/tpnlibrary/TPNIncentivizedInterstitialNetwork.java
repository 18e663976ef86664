/*
 * Every call gets the calling Lua state to read its arguments, and readiness comes back as a Java
 * boolean.
 */
package br.com.draderex.tpnlibrary;

import com.naef.jnlua.LuaState;

/**
 * A network that IncentivizedInterstitialWrapper drives.
 */
public interface TPNIncentivizedInterstitialNetwork {
    void cacheIncentivizedInterstitial(LuaState L);

    void showIncentivizedInterstitial(LuaState L);

    boolean hasIncentivizedInterstitialReady(LuaState L);
}
