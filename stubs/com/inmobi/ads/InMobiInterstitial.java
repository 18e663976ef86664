// Stand-in for InMobi's InMobiInterstitial (see com.inmobi.sdk.InMobiSdk).
package com.inmobi.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.inmobi.sdk.InMobiSdk;

import java.util.Collections;
import java.util.Map;

public class InMobiInterstitial {
    private final InterstitialAdListener2 listener;

    /**
     * The context and placement id are ignored, unlike InMobi, which requests ads for that
     * placement.
     */
    public InMobiInterstitial(Context context, long placementId, InterstitialAdListener2 listener) {
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (InMobiSdk.failLoads) {
                listener.onAdLoadFailed(this, new InMobiAdRequestStatus("NO_FILL"));
            } else {
                listener.onAdReceived(this);
                listener.onAdLoadSucceeded(this);
            }
        });
    }

    /**
     * Unlike InMobi, this shows nothing and needs no finished load; it posts the display callbacks
     * straight through to dismissal.
     */
    public void show() {
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onAdWillDisplay(this);
            listener.onAdDisplayed(this);
            if (InMobiSdk.clickShows) {
                listener.onAdInteraction(this, Collections.emptyMap());
            }
            listener.onAdDismissed(this);
        });
    }

    public interface InterstitialAdListener2 {
        void onAdDismissed(InMobiInterstitial ad);

        void onAdDisplayed(InMobiInterstitial ad);

        void onAdDisplayFailed(InMobiInterstitial ad);

        void onAdInteraction(InMobiInterstitial ad, Map<Object, Object> params);

        void onAdLoadFailed(InMobiInterstitial ad, InMobiAdRequestStatus status);

        void onAdLoadSucceeded(InMobiInterstitial ad);

        void onAdReceived(InMobiInterstitial ad);

        void onAdRewardActionCompleted(InMobiInterstitial ad, Map<Object, Object> rewards);

        void onAdWillDisplay(InMobiInterstitial ad);

        void onUserLeftApplication(InMobiInterstitial ad);
    }
}
