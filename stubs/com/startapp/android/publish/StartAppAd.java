// Stand-in for StartApp's com.startapp.android.publish.StartAppAd (an ad service, not rebuilt here):
// plain and deterministic, driven from the main looper. A load fills unless a test called
// failNextLoad(); a show reports displayed, a click if a test called clickNextShow(), then hidden,
// and uses the ad up.
package com.startapp.android.publish;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class StartAppAd extends Ad {

    private static boolean failNextLoad;
    private static boolean clickNextShow;

    public StartAppAd(Context context) {
    }

    public static void failNextLoad() {
        failNextLoad = true;
    }

    public static void clickNextShow() {
        clickNextShow = true;
    }

    public void loadAd(final AdEventListener listener) {
        final boolean fill = !failNextLoad;
        failNextLoad = false;
        state = AdState.PROCESSING;
        new Handler(Looper.getMainLooper()).post(() -> {
            state = fill ? AdState.READY : AdState.UN_INITIALIZED;
            if (fill) {
                listener.onReceiveAd(this);
            } else {
                listener.onFailedToReceiveAd(this);
            }
        });
    }

    public boolean showAd(final AdDisplayListener listener) {
        final boolean click = clickNextShow;
        clickNextShow = false;
        state = AdState.UN_INITIALIZED;
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.adDisplayed(this);
            if (click) {
                listener.adClicked(this);
            }
            listener.adHidden(this);
        });
        return true;
    }
}
