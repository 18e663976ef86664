/*
 * showBanner reads its options from the Lua stack, while autorefresh and hiding take no Lua state.
 */
package br.com.draderex.tpnlibrary;

import com.naef.jnlua.LuaState;

/**
 * A network that BannerWrapper drives.
 */
public interface TPNBannerNetwork {
    void setAutorefresh(boolean enabled);

    void showBanner(LuaState L);

    void hideBanner();
}
