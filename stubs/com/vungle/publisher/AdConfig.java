// Stand-in for Vungle's com.vungle.publisher.AdConfig (an ad service, not rebuilt here).
package com.vungle.publisher;

public class AdConfig {

    /**
     * Ignored here; Vungle's AdConfig uses it to mark the ad as rewarded.
     */
    public void setIncentivized(boolean incentivized) {
    }
}
