/*
 * prepareBanner loads ahead by location, showBanner displays one at an int position, and
 * destroyShownBanner removes whichever banner is showing.
 */
package br.com.draderex.tpnads;

import android.support.annotation.NonNull;

/**
 * A network that prepares banners by location and shows one at a time at a position.
 */
public interface TPNBannerNetwork {
  void prepareBanner(@NonNull String location);

  void showBanner(@NonNull String location, int position);

  void destroyShownBanner();
}
