// Stand-in for Google Play Services' com.google.android.gms.common.GoogleApiAvailability (a service
// that can't be had here): Play Services are available (ConnectionResult.SUCCESS) unless a test's
// own call sets another result.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();
    private static int result = ConnectionResult.SUCCESS;

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return result;
    }

    /** A test's own call: the result every later check answers (ConnectionResult.SUCCESS restores). */
    public static void setResult(int connectionResult) {
        result = connectionResult;
    }
}
