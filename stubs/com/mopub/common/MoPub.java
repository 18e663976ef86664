// Stand-in for the MoPub SDK (com.mopub.common, com.mopub.mobileads), an ad service that can't be had
// here. Plain and deterministic, answering on the main looper: initialization finishes; a load
// fills unless a test set failLoads; a show reports shown (rewarded: started and a successful
// reward), then dismissed or closed, with a click before the close when a test set clickShows; a
// rewarded show reports a playback error instead when a test set failPlayback.
package com.mopub.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mopub.common.privacy.PersonalInfoManager;

public class MoPub {
    /** Set by a test: loads fail to fill. */
    public static boolean failLoads;
    /** Set by a test: shows report a click. */
    public static boolean clickShows;
    /** Set by a test: rewarded videos fail to play back. */
    public static boolean failPlayback;

    private static final PersonalInfoManager personalInfoManager = new PersonalInfoManager();

    public static void initializeSdk(Context context, SdkConfiguration configuration,
                                     SdkInitializationListener listener) {
        // The configuration and context are ignored, and initialization always finishes one
        // main-looper turn later, while MoPub sets itself up for the configured ad unit.
        new Handler(Looper.getMainLooper()).post(listener::onInitializationFinished);
    }

    /**
     * Never null here, while MoPub's manager can be null before initialization has finished.
     */
    public static PersonalInfoManager getPersonalInformationManager() {
        return personalInfoManager;
    }
}
