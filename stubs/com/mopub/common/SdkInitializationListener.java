// Stand-in for MoPub's SdkInitializationListener (see MoPub).
package com.mopub.common;

public interface SdkInitializationListener {
    void onInitializationFinished();
}
