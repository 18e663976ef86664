// Stand-in for AdColony's AdColonyInterstitial (see AdColony).
package com.adcolony.sdk;

import android.os.Handler;
import android.os.Looper;

public class AdColonyInterstitial {
    private final String zoneId;
    private final AdColonyInterstitialListener listener;
    boolean expired;

    AdColonyInterstitial(String zoneId, AdColonyInterstitialListener listener) {
        this.zoneId = zoneId;
        this.listener = listener;
    }

    /**
     * Unlike AdColony, this plays no ad: it posts opened, a click if set, a reward for zone ids
     * containing "reward", then closed.
     */
    public boolean show() {
        if (expired) {
            return false;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onOpened(this);
            if (AdColony.clickShows) {
                listener.onClicked(this);
            }
            if (zoneId.toLowerCase().contains("reward") && AdColony.rewardListener != null) {
                AdColony.rewardListener.onReward(new AdColonyReward());
            }
            listener.onClosed(this);
        });
        return true;
    }
}
