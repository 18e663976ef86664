/*
 * Keeps at most one loaded ad per placement id, loading it in the background and handing it out
 * once for showing. load rejects a placement that already holds an ad, then runs the loader on
 * AsyncTask's shared executor. On success the ad is stored and the listener hears true; on failure
 * it only hears false. removeForShow takes the ad out of the map, so the same placement can then
 * be loaded again. Every access to the map goes through the instance lock.
 */
package br.com.draderex.tpnads;

import android.app.Activity;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import java.util.HashMap;

public class AdObjectStorage {
  @NonNull
  private final HashMap<String, AdObject> loadedAds = new HashMap<>();
  @NonNull
  private final AvailabilityListener availabilityListener;

  public AdObjectStorage(@NonNull AvailabilityListener availabilityListener) {
    this.availabilityListener = availabilityListener;
  }

  private synchronized void addAdObject(
      @NonNull final String placementId,
      @NonNull final AdObject adObject) {
    loadedAds.put(placementId, adObject);
  }

  public synchronized void load(@NonNull final Activity activity,
                                @NonNull final String placementId,
                                @NonNull final AdObjectLoader loader) {
    // Only ads whose load has finished are in the map, so a load that is still in progress for
    // this id does not trigger the exception.
    AdObject existingAd = loadedAds.get(placementId);
    if (existingAd != null) {
      throw new RuntimeException("Trying to cache an Ad for placementId " + placementId +
          ", but already had one.");
    }
    // cache it in the background
    AsyncTask.execute(new Runnable() {
      @Override
      public void run() {
        loader.loadAd(activity, placementId, new AdObjectLoadedListener() {
          @Override
          public void onAdObjectLoaded(@NonNull final AdObject adObject) {
            // The ad is stored before the listener is told, so a handler that reacts to true by
            // calling removeForShow finds it.
            addAdObject(placementId, adObject);
            availabilityListener.notifyAvailabilityChanged(placementId, true);
          }

          @Override
          public void onAdObjectFailedToLoad() {
            // Nothing is stored on failure, so a later load for the same placement id passes the
            // duplicate check.
            availabilityListener.notifyAvailabilityChanged(placementId, false);
          }
        });
      }
    });
  }

  @NonNull
  public synchronized AdObject removeForShow(@NonNull String placementId) {
    // Removing the ad, rather than just reading it, is what frees the placement for the next load
    // call.
    AdObject ad = loadedAds.remove(placementId);
    if (ad == null) {
      throw new RuntimeException("Trying to show an Ad for placementId " + placementId +
          ", but none was available.");
    }
    return ad;
  }
}
