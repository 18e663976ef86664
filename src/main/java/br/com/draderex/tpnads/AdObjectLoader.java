/*
 * loadAd takes an activity and a placement id, and reports its result through the given
 * AdObjectLoadedListener.
 */
package br.com.draderex.tpnads;

import android.app.Activity;
import android.support.annotation.NonNull;

/**
 * Loads an ad for a placement and reports it to the listener.
 */
public interface AdObjectLoader {
  void loadAd(@NonNull Activity activity, @NonNull String placementId,
              @NonNull AdObjectLoadedListener listener);
}
