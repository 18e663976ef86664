// Stand-in for Google Mobile Ads' AdMob mediation adapter: only its class, which keys the AdMob
// network extras of an ad request.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
