// Stand-in for Mobvista's MVRewardVideoHandler (see com.mobvista.msdk.MobVistaSDK).
package com.mobvista.msdk.out;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.mobvista.msdk.MobVistaSDK;

public class MVRewardVideoHandler {
    private final String unitId;
    private RewardVideoListener listener;
    private boolean ready;

    public MVRewardVideoHandler(Activity activity, String unitId) {
        this.unitId = unitId;
    }

    public void setRewardVideoListener(RewardVideoListener listener) {
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            ready = !MobVistaSDK.failLoads;
            if (ready) {
                listener.onVideoLoadSuccess(unitId);
            } else {
                listener.onVideoLoadFail(unitId);
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * The rewardId is ignored here, and every show ends as a complete view with the fixed reward
     * "reward" and amount 1, not a reward set up in Mobvista for that id.
     */
    public void show(String rewardId) {
        ready = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (MobVistaSDK.failPlayback) {
                listener.onShowFail("playback failed");
                return;
            }
            listener.onAdShow();
            if (MobVistaSDK.clickShows) {
                listener.onVideoAdClicked(unitId);
            }
            listener.onAdClose(true, "reward", 1);
        });
    }
}
