/*
 * Each change carries the placement id and whether an ad for it is now available.
 */
package br.com.draderex.tpnads;

import android.support.annotation.NonNull;

/**
 * Told when an ad for a placement becomes available or fails to.
 */
public interface AvailabilityListener {
  void notifyAvailabilityChanged(@NonNull String placementId, boolean available);
}
