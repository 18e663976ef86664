// Stand-in for Google Play Services' com.google.android.gms.common.ConnectionResult (a service that
// can't be had here): the result code the project checks for.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
