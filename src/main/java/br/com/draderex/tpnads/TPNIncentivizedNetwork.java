/*
 * Caching and showing are separate calls, each taking the placement id, and there is no readiness
 * check.
 */
package br.com.draderex.tpnads;

import android.support.annotation.NonNull;

/**
 * A network serving rewarded ads by placement id.
 */
public interface TPNIncentivizedNetwork {
  void cacheIncentivized(@NonNull String placementId);

  void showIncentivized(@NonNull String placementId);
}
