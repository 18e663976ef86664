// Stand-in for StartApp's com.startapp.android.publish.Ad (an ad service, not rebuilt here).
package com.startapp.android.publish;

public class Ad {

    public enum AdState {
        UN_INITIALIZED, PROCESSING, READY
    }

    protected AdState state = AdState.UN_INITIALIZED;

    public AdState getState() {
        return state;
    }
}
