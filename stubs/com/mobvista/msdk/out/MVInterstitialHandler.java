// Stand-in for Mobvista's MVInterstitialHandler (see com.mobvista.msdk.MobVistaSDK).
package com.mobvista.msdk.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mobvista.msdk.MobVistaSDK;

import java.util.Map;

public class MVInterstitialHandler {
    private InterstitialListener listener;
    private boolean ready;

    /**
     * The properties are ignored here, while Mobvista's handler reads its unit id from them.
     */
    public MVInterstitialHandler(Context context, Map<String, Object> properties) {
    }

    public void setInterstitialListener(InterstitialListener listener) {
        this.listener = listener;
    }

    public void preload() {
        new Handler(Looper.getMainLooper()).post(() -> {
            ready = !MobVistaSDK.failLoads;
            if (ready) {
                listener.onInterstitialLoadSuccess();
            } else {
                listener.onInterstitialLoadFail("no fill");
            }
        });
    }

    public void show() {
        final boolean shown = ready;
        ready = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!shown) {
                listener.onInterstitialShowFail("no ad loaded");
                return;
            }
            listener.onInterstitialShowSuccess();
            if (MobVistaSDK.clickShows) {
                listener.onInterstitialAdClick();
            }
            listener.onInterstitialClosed();
        });
    }
}
