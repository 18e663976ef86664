// Stand-in for Google Mobile Ads' RewardedVideoAd (see MobileAds).
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

public class RewardedVideoAd {
    private RewardedVideoAdListener listener;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        final RewardedVideoAdListener l = listener;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (MobileAds.failLoads) {
                l.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            } else {
                l.onRewardedVideoAdLoaded();
            }
        });
    }

    /**
     * Unlike Google Mobile Ads, this plays nothing and needs no finished load; it always posts the
     * whole callback sequence with a reward.
     */
    public void show() {
        final RewardedVideoAdListener l = listener;
        new Handler(Looper.getMainLooper()).post(() -> {
            l.onRewardedVideoAdOpened();
            l.onRewardedVideoStarted();
            if (MobileAds.clickShows) {
                l.onRewardedVideoAdLeftApplication();
            }
            l.onRewarded(new RewardItem());
            l.onRewardedVideoCompleted();
            l.onRewardedVideoAdClosed();
        });
    }

    public void destroy(Context context) {
        listener = null;
    }
}
