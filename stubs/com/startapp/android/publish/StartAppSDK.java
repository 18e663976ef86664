// Stand-in for StartApp's com.startapp.android.publish.StartAppSDK (an ad service, not rebuilt
// here): nothing to set up.
package com.startapp.android.publish;

import android.content.Context;

public final class StartAppSDK {

    private StartAppSDK() {
    }

    /**
     * Empty here; StartApp's init starts its SDK with these ids.
     */
    public static void init(Context context, String developerId, String appId, boolean returnAds) {
    }
}
