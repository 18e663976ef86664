// Stand-in for the AdColony SDK (com.adcolony.sdk), an ad service that can't be had here. Plain and
// deterministic, answering on the main looper: a request fills unless a test set failLoads; a show
// reports opened, then closed, with a click before the close when a test set clickShows; a filled
// ad expires at once when a test set expireAds, and a show of an expired ad does nothing. Zones
// whose id contains "reward" (any case) are rewarded zones, as the AdColony dashboard would set
// them: their shows also report a successful reward to the reward listener, before the close.
package com.adcolony.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class AdColony {
    /** Set by a test: requests fail to fill. */
    public static boolean failLoads;
    /** Set by a test: shows report a click. */
    public static boolean clickShows;
    /** Set by a test: filled ads expire before they are shown. */
    public static boolean expireAds;

    static AdColonyRewardListener rewardListener;

    /**
     * Ignores every argument and always returns true. The SDK's configure sets up the service for
     * the app id and zones, and returns false when it cannot.
     */
    public static boolean configure(Activity activity, AdColonyAppOptions options, String appId,
                                    String... zoneIds) {
        return true;
    }

    public static boolean setRewardListener(AdColonyRewardListener listener) {
        rewardListener = listener;
        return true;
    }

    public static boolean requestInterstitial(String zoneId, AdColonyInterstitialListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (failLoads) {
                listener.onRequestNotFilled(new AdColonyZone(zoneId));
            } else {
                AdColonyInterstitial ad = new AdColonyInterstitial(zoneId, listener);
                listener.onRequestFilled(ad);
                if (expireAds) {
                    ad.expired = true;
                    listener.onExpiring(ad);
                }
            }
        });
        return true;
    }
}
