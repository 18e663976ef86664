/*
 * The network holds a single rewarded ad: cache it, ask whether it is ready, show it.
 */
package br.com.draderex.tpnads;

/**
 * A network serving one rewarded ad, with no placement.
 */
public interface TPNIncentivizedInterstitialNetwork {
  void cacheIncentivizedInterstitial();

  boolean hasIncentivizedInterstitialReady();

  void showIncentivizedInterstitial();
}
