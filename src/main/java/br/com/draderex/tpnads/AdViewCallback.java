/*
 * The loaded view comes back with its location, so one callback can serve several locations.
 */
package br.com.draderex.tpnads;

import android.support.annotation.NonNull;
import android.view.View;

/**
 * Receives a banner view once it has loaded for its location.
 */
public interface AdViewCallback {
  void onAdViewLoaded(@NonNull String location, @NonNull View view);
}
