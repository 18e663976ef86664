// Stand-in for the InMobi SDK (com.inmobi.sdk, com.inmobi.ads), an ad service that can't be had
// here. Plain and deterministic, answering on the main looper: a load fills unless a test set
// failLoads; a show reports will display and displayed, then dismissed, with an interaction (a
// click) before the dismissal when a test set clickShows.
package com.inmobi.sdk;

import android.content.Context;

public class InMobiSdk {
    /** Set by a test: loads fail to fill. */
    public static boolean failLoads;
    /** Set by a test: shows report a click. */
    public static boolean clickShows;

    public enum LogLevel {
        DEBUG
    }

    public static void setLogLevel(LogLevel logLevel) {
    }

    public static void init(Context context, String accountId) {
    }
}
