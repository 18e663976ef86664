/*
 * Cache, readiness check and show are each keyed by the same placement id.
 */
package br.com.draderex.tpnads;

/**
 * A network serving interstitials by placement id; null stands for no placement.
 */
public interface TPNInterstitialNetwork {
  void cacheInterstitial(String placementId);

  boolean hasInterstitialReady(String placementId);

  void showInterstitial(String placementId);
}
