/*
 * The callback receives the location that was passed in, together with the view made for it.
 */
package br.com.draderex.tpnads;

import android.support.annotation.NonNull;

/**
 * Creates and loads the banner view for a location, on the UI thread, handing it to the callback.
 */
public interface BannerProvider {
  void prepareBannerView(@NonNull String location, @NonNull AdViewCallback callback);
}
