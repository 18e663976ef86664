// Stand-in for Google Mobile Ads (com.google.android.gms.ads.MobileAds), an ad service that can't be
// had here. Plain and deterministic, answering on the main looper: a load fills unless a test set
// failLoads; a show reports opened, for rewarded video started and the reward, then closed, with a
// click (left application) before the close when a test set clickShows. A banner reports a click
// when its view is clicked.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {
    /** Set by a test: loads fail to fill. */
    public static boolean failLoads;
    /** Set by a test: shows report a click. */
    public static boolean clickShows;

    public static void initialize(Context context, String applicationCode) {
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd();
    }
}
