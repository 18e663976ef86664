// Stand-in for Play Services' com.google.android.gms.common.GooglePlayServicesNotAvailableException
// (a service that can't be had here): only caught.
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
}
