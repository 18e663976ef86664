// Stand-in for AppLovin's privacy settings (an ad service that can't be had here): takes the
// settings and keeps nothing.
package com.applovin.sdk;

import android.content.Context;

public final class AppLovinPrivacySettings {
    public static void setHasUserConsent(boolean hasUserConsent, Context context) {
    }

    public static void setIsAgeRestrictedUser(boolean isAgeRestrictedUser, Context context) {
    }
}
