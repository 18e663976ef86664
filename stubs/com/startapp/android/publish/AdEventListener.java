// Stand-in for StartApp's com.startapp.android.publish.AdEventListener (an ad service, not rebuilt here).
package com.startapp.android.publish;

public interface AdEventListener {
    void onReceiveAd(Ad ad);

    void onFailedToReceiveAd(Ad ad);
}
