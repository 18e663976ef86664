// Stand-in for Play Services' com.google.android.gms.common.GooglePlayServicesRepairableException
// (a service that can't be had here): only caught.
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
