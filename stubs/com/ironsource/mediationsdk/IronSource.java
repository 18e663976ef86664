// Stand-in for the IronSource mediation SDK (com.ironsource.mediationsdk), an ad service that can't
// be had here. Plain and deterministic, answering on the main looper: init loads a rewarded video
// and loadInterstitial an interstitial, each filling unless a test set failLoads; a show reports
// opened (rewarded: and the reward), then closed, with a click before the close when a test set
// clickShows. A rewarded video stays available after a show.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import java.util.Arrays;

public abstract class IronSource {
    /** Set by a test: loads fail to fill. */
    public static boolean failLoads;
    /** Set by a test: shows report a click. */
    public static boolean clickShows;

    private static InterstitialListener interstitialListener;
    private static RewardedVideoListener rewardedVideoListener;
    private static boolean interstitialReady;
    private static boolean rewardedVideoAvailable;

    public enum AD_UNIT {
        REWARDED_VIDEO, INTERSTITIAL
    }

    public static void setConsent(boolean consent) {
    }

    public static void setUserId(String userId) {
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    public static void init(Activity activity, String appKey, AD_UNIT... adUnits) {
        rewardedVideoAvailable = false;
        if (Arrays.asList(adUnits).contains(AD_UNIT.REWARDED_VIDEO)) {
            post(() -> {
                rewardedVideoAvailable = !failLoads;
                rewardedVideoListener.onRewardedVideoAvailabilityChanged(rewardedVideoAvailable);
            });
        }
    }

    public static void loadInterstitial() {
        post(() -> {
            interstitialReady = !failLoads;
            if (interstitialReady) {
                interstitialListener.onInterstitialAdReady();
            } else {
                interstitialListener.onInterstitialAdLoadFailed(new IronSourceError(509, "No fill"));
            }
        });
    }

    public static boolean isInterstitialReady() {
        return interstitialReady;
    }

    /**
     * This shows even when no interstitial is ready, while IronSource calls
     * onInterstitialAdShowFailed in that case.
     */
    public static void showInterstitial(String placementName) {
        interstitialReady = false;
        post(() -> {
            interstitialListener.onInterstitialAdOpened();
            interstitialListener.onInterstitialAdShowSucceeded();
            if (clickShows) {
                interstitialListener.onInterstitialAdClicked();
            }
            interstitialListener.onInterstitialAdClosed();
        });
    }

    public static boolean isRewardedVideoAvailable() {
        return rewardedVideoAvailable;
    }

    /**
     * This shows even when no rewarded video is available, while IronSource calls
     * onRewardedVideoAdShowFailed in that case.
     */
    public static void showRewardedVideo() {
        final Placement placement = new Placement("DefaultRewardedVideo");
        post(() -> {
            rewardedVideoListener.onRewardedVideoAdOpened();
            rewardedVideoListener.onRewardedVideoAdStarted();
            if (clickShows) {
                rewardedVideoListener.onRewardedVideoAdClicked(placement);
            }
            rewardedVideoListener.onRewardedVideoAdEnded();
            rewardedVideoListener.onRewardedVideoAdRewarded(placement);
            rewardedVideoListener.onRewardedVideoAdClosed();
        });
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
