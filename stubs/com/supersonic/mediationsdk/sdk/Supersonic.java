// Stand-in for Supersonic's com.supersonic.mediationsdk.sdk.Supersonic mediation agent (an ad
// service, not rebuilt here): plain and deterministic, driven from the main looper. An interstitial
// load, or the rewarded video's init, fills unless a test called failNextLoad(). An interstitial
// show reports opened, shown, then closed; a rewarded show reports opened, the video's start and
// end, a completed reward, then closed.
package com.supersonic.mediationsdk.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.supersonic.mediationsdk.logger.SupersonicError;
import com.supersonic.mediationsdk.model.Placement;

public class Supersonic {

    private static boolean failNextLoad;

    private InterstitialListener interstitialListener;
    private RewardedVideoListener rewardedVideoListener;
    private boolean interstitialReady;
    private boolean rewardedVideoAvailable;

    Supersonic() {
    }

    /**
     * A test control with no counterpart in the SDK: the next interstitial load or rewarded-video
     * init reports no fill.
     */
    public static void failNextLoad() {
        failNextLoad = true;
    }

    private static boolean fills() {
        boolean fill = !failNextLoad;
        failNextLoad = false;
        return fill;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    public void setRewardedVideoListener(RewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    public void initInterstitial(Activity activity, String appKey, String userId) {
        interstitialReady = false;
        post(() -> interstitialListener.onInterstitialInitSuccess());
    }

    public void loadInterstitial() {
        final boolean fill = fills();
        post(() -> {
            interstitialReady = fill;
            if (fill) {
                interstitialListener.onInterstitialReady();
            } else {
                interstitialListener.onInterstitialLoadFailed(new SupersonicError(509, "No ads to show"));
            }
        });
    }

    public boolean isInterstitialReady() {
        return interstitialReady;
    }

    public void showInterstitial() {
        interstitialReady = false;
        post(() -> {
            interstitialListener.onInterstitialOpen();
            interstitialListener.onInterstitialShowSuccess();
            interstitialListener.onInterstitialClose();
        });
    }

    public void initRewardedVideo(Activity activity, String appKey, String userId) {
        final boolean fill = fills();
        rewardedVideoAvailable = false;
        post(() -> {
            rewardedVideoListener.onRewardedVideoInitSuccess();
            rewardedVideoAvailable = fill;
            rewardedVideoListener.onVideoAvailabilityChanged(fill);
        });
    }

    public boolean isRewardedVideoAvailable() {
        return rewardedVideoAvailable;
    }

    public void showRewardedVideo() {
        post(() -> {
            rewardedVideoListener.onRewardedVideoAdOpened();
            rewardedVideoListener.onVideoStart();
            rewardedVideoListener.onVideoEnd();
            rewardedVideoListener.onRewardedVideoAdRewarded(new Placement("reward", 1));
            rewardedVideoListener.onRewardedVideoAdClosed();
        });
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }
}
