// Stand-in for com.crashlytics.android.Crashlytics (a crash-report service, not rebuilt here).
// Logged exceptions go to the Android log under the tag "Crashlytics".
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", "Logged exception", throwable);
    }
}
