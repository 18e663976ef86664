// Stand-in for the InMobi mediation adapter's consent for Google Mobile Ads (an ad service that
// can't be had here): takes the consent object and keeps nothing.
package com.google.ads.mediation.inmobi;

import org.json.JSONObject;

public final class InMobiConsent {
    public static void updateGDPRConsent(JSONObject consentObject) {
    }
}
