/*
 * A load ends in onAdObjectLoaded with the ad, or in onAdObjectFailedToLoad, which carries no
 * reason.
 */
package br.com.draderex.tpnads;

import android.support.annotation.NonNull;

/**
 * Receives the result of one AdObjectLoader load.
 */
public interface AdObjectLoadedListener {
  void onAdObjectLoaded(@NonNull AdObject adObject);

  void onAdObjectFailedToLoad();
}
