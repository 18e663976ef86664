// Stand-in for Vungle's com.vungle.publisher.VunglePub (an ad service, not rebuilt here): plain and
// deterministic, driven from the main looper. init caches an ad, which fills (the ad becomes
// playable) unless a test called failNextLoad(); a play reports its start, a completed view, then
// its end, clicked if a test called clickNextShow().
package com.vungle.publisher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class VunglePub {

    private static final VunglePub instance = new VunglePub();
    private static boolean failNextLoad;
    private static boolean clickNextShow;

    private EventListener[] listeners = new EventListener[0];
    private boolean playable;

    public static VunglePub getInstance() {
        return instance;
    }

    public static void failNextLoad() {
        failNextLoad = true;
    }

    public static void clickNextShow() {
        clickNextShow = true;
    }

    public void init(Context context, String appId) {
        final boolean fill = !failNextLoad;
        failNextLoad = false;
        playable = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            playable = fill;
            for (EventListener listener : listeners) {
                listener.onAdPlayableChanged(fill);
            }
        });
    }

    public void setEventListeners(EventListener... listeners) {
        this.listeners = listeners;
    }

    public boolean isAdPlayable() {
        return playable;
    }

    public void playAd() {
        playAd(new AdConfig());
    }

    /**
     * The config is ignored here; Vungle's playAd applies the config's options.
     */
    public void playAd(AdConfig config) {
        final boolean click = clickNextShow;
        clickNextShow = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            for (EventListener listener : listeners) {
                listener.onAdStart();
                listener.onVideoView(true, 30000, 30000);
                listener.onAdEnd(click);
            }
        });
    }

    public void onResume() {
    }

    public void onPause() {
    }
}
