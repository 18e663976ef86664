// Stand-in for the Mobvista SDK (com.mobvista.msdk), an ad service that can't be had here. Plain and
// deterministic, answering on the main looper: a load fills unless a test set failLoads; a show
// reports shown, then closed (rewarded: as a complete view), with a click before the close when a
// test set clickShows; an interstitial show with no loaded ad reports a failed show, and so does a
// rewarded show when a test set failPlayback.
package com.mobvista.msdk;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MobVistaSDK {
    /** Set by a test: loads fail to fill. */
    public static boolean failLoads;
    /** Set by a test: shows report a click. */
    public static boolean clickShows;
    /** Set by a test: rewarded videos fail to play back. */
    public static boolean failPlayback;

    public Map<String, String> getMVConfigurationMap(String appId, String appKey) {
        Map<String, String> configuration = new HashMap<>();
        configuration.put("appId", appId);
        configuration.put("appKey", appKey);
        return configuration;
    }

    public void setUserPrivateInfoType(Context context, String key, int status) {
    }

    /**
     * Empty here, while Mobvista's init starts its SDK with this configuration; the stub handlers
     * load and show without it.
     */
    public void init(Map<String, String> configuration, Context context) {
    }
}
