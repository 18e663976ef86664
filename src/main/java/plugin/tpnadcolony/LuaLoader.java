/*
 * Adapts the AdColony SDK to the TPN ad network interfaces for plain and rewarded interstitials.
 * init reads the app and zone ids and the consent flag from a bundle, then configures the SDK on
 * the UI thread. addWrappers creates the two wrappers through which load, close and click events
 * are reported. A cache call requests an ad for a zone; on fill its listener stores the ad and
 * sets a ready flag, and the show methods check that flag. A rewarded ad reports its close through
 * the global reward listener, which carries the reward result, and not through the request
 * listener.
 */
package plugin.tpnadcolony;

import android.os.Bundle;
import android.util.Log;

import br.com.draderex.tpnads.IncentivizedInterstitialWrapper;
import br.com.draderex.tpnads.InterstitialWrapper;
import br.com.draderex.tpnads.TPNAdNetwork;
import br.com.draderex.tpnads.TPNIncentivizedInterstitialNetwork;
import br.com.draderex.tpnads.TPNInterstitialNetwork;
import br.com.draderex.tpnlibrary.TPNEnvironment;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAppOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonyRewardListener;
import com.adcolony.sdk.AdColonyZone;

public class LuaLoader extends TPNAdNetwork
        implements TPNInterstitialNetwork, TPNIncentivizedInterstitialNetwork {
    /**
     * These three values come from the bundle in init and are null when a key is missing.
     */
    private String appId;
    private String interstitialZoneID;
    private String rewardedZoneID;

    /**
     * Holds the latest filled interstitial; every fill overwrites it, so all screens share one
     * slot.
     */
    private AdColonyInterstitial ad;
    private AdColonyInterstitial rwAd;
    /**
     * Set on fill and cleared on close or expiry, so they gate show calls.
     */
    private boolean hasAd = false;
    private boolean hasRewardedAd = false;
    private InterstitialWrapper interstitialWrapper;
    private IncentivizedInterstitialWrapper incentivizedWrapper;

    @Override
    public void cacheIncentivizedInterstitial() {
        // Each call makes a new request with a new listener and does not check whether an ad is
        // already loaded.
        AdColony.requestInterstitial(rewardedZoneID, new RewardListener());
    }

    @Override
    public void showIncentivizedInterstitial() {
        // When no rewarded ad is ready, nothing happens and no wrapper is notified, unlike
        // showInterstitial.
        if(hasIncentivizedInterstitialReady()){
            rwAd.show();
        }
    }

    @Override
    public boolean hasIncentivizedInterstitialReady() {
        return hasRewardedAd;
    }

    @Override
    public void cacheInterstitial(String screen) {
        // The screen is passed to the listener so that the load and close reports name the screen
        // that asked.
        AdColony.requestInterstitial(interstitialZoneID, new InterstitialListener(screen));
    }

    @Override
    public void showInterstitial(String screen) {
        if(hasInterstitialReady(screen)){
            ad.show();
        }else{
            // With no ad, the wrapper is told at once that the screen closed, so the caller still
            // gets a close event.
            interstitialWrapper.notifyClosed(screen);
        }
    }

    @Override
    public boolean hasInterstitialReady(String screen) {
        // The screen is ignored: after caching for "menu" and a fill,
        // hasInterstitialReady("level") also returns true.
        return hasAd;
    }

    @Override
    protected void init(Bundle bundle) {
        appId = bundle.getString("appId");
        interstitialZoneID = bundle.getString("interstitialZoneID");
        rewardedZoneID     = bundle.getString("rewardedZoneID");

        // getBoolean gives false for a missing key, which becomes the consent string "0".
        final boolean hasUserConsent = bundle.getBoolean("hasUserConsent");
        // Configuration and reward listener registration are passed to
        // TPNEnvironment.runOnUiThread instead of running inline.
        TPNEnvironment.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // GDPR is always marked as required, and consent is sent as "1" or "0".
                AdColonyAppOptions ad_options = new AdColonyAppOptions()
                        .setGDPRConsentString(hasUserConsent ? "1" : "0")
                        .setGDPRRequired(true);

                AdColony.configure(TPNEnvironment.getActivity(),
                        ad_options,
                        appId,
                        rewardedZoneID,
                        interstitialZoneID);

                // A single reward listener serves every rewarded request.
                AdColony.setRewardListener(new IncentivizedInterstitialListener());
            }
        });
    }

    @Override
    protected void addWrappers() {
        // The listeners call the notify methods through these fields, so they must be set before
        // any ad callback arrives.
        wrappers.add(interstitialWrapper = new InterstitialWrapper(this));
        wrappers.add(incentivizedWrapper = new IncentivizedInterstitialWrapper(this));
    }

    /**
     * The lifecycle hooks do nothing for this network.
     */
    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onCreate() {

    }

    private class IncentivizedInterstitialListener implements AdColonyRewardListener {
        @Override
        public void onReward(AdColonyReward adColonyReward) {
            // Rewarded close is reported here, with the reward success flag, because
            // RewardListener.onClosed only clears readiness.
            incentivizedWrapper.notifyClosed(adColonyReward.success());
        }
    }
    private class RewardListener extends BaseAdListener {
        RewardListener(){
            super("Incentivized");
        }

        @Override
        public void onRequestFilled(AdColonyInterstitial adColonyInterstitial) {
            super.onRequestFilled(adColonyInterstitial);
            rwAd = adColonyInterstitial;
            hasRewardedAd = true;
            // rwAd and the flag are set before notifyLoaded, so a show triggered by that
            // notification finds the ad.
            incentivizedWrapper.notifyLoaded(true);
        }

        @Override
        public void onRequestNotFilled(AdColonyZone adColonyZone) {
            super.onRequestNotFilled(adColonyZone);
            incentivizedWrapper.notifyLoaded(false);
        }

        @Override
        public void onClosed(AdColonyInterstitial adColonyInterstitial) {
            super.onClosed(adColonyInterstitial);
            // rwAd keeps the old reference; only the flag stops it from being shown again.
            hasRewardedAd = false;
        }

        @Override
        public void onExpiring(AdColonyInterstitial adColonyInterstitial) {
            super.onExpiring(adColonyInterstitial);
            hasRewardedAd = false;
        }

        @Override
        public void onClicked(AdColonyInterstitial adColonyInterstitial) {
            super.onClicked(adColonyInterstitial);
            incentivizedWrapper.notifyClicked();
        }
    }

    private class InterstitialListener extends BaseAdListener {
        private final String screen;

        InterstitialListener(final String screen){
            // The log prefix includes the screen, giving messages such as "Interstitial menu
            // onRequestFilled".
            super("Interstitial " + screen);
            this.screen = screen;
        }

        @Override
        public void onRequestFilled(AdColonyInterstitial adColonyInterstitial) {
            super.onRequestFilled(adColonyInterstitial);
            ad = adColonyInterstitial;
            hasAd = true;
            interstitialWrapper.notifyLoaded(screen, true);
        }

        @Override
        public void onRequestNotFilled(AdColonyZone adColonyZone) {
            super.onRequestNotFilled(adColonyZone);
            interstitialWrapper.notifyLoaded(screen, false);
        }

        @Override
        public void onClosed(AdColonyInterstitial adColonyInterstitial) {
            super.onClosed(adColonyInterstitial);
            // A close is reported under the screen captured when the ad was cached.
            interstitialWrapper.notifyClosed(screen);
            hasAd = false;
        }

        @Override
        public void onExpiring(AdColonyInterstitial adColonyInterstitial) {
            super.onExpiring(adColonyInterstitial);
            // Expiry clears readiness without telling the wrapper, so a new cache call is needed
            // before the next show.
            hasAd = false;
        }

        @Override
        public void onClicked(AdColonyInterstitial adColonyInterstitial) {
            super.onClicked(adColonyInterstitial);
            interstitialWrapper.notifyClicked();
        }
    }

    private class BaseAdListener extends AdColonyInterstitialListener {
        private final String logPrefix;

        BaseAdListener(final String logPrefix) {
            this.logPrefix = logPrefix;
        }

        protected void log(final String logMessage) {
            // All messages share the "AdColony" tag and differ by the prefix given by the
            // subclass.
            Log.i("AdColony", logPrefix + " " + logMessage);
        }

        @Override public void onRequestFilled(final AdColonyInterstitial ad) {
            log("onRequestFilled");
        }

        @Override public void onRequestNotFilled(final AdColonyZone zone) {
            log("onRequestNotFilled for zone " + zone.toString());
        }

        @Override public void onOpened(final AdColonyInterstitial ad) {
            log("onOpened");
        }

        @Override public void onClosed(final AdColonyInterstitial ad) {
            log("onClosed");
        }

        @Override public void onExpiring(final AdColonyInterstitial ad) {
            log("onExpiring");
        }

        @Override public void onLeftApplication(final AdColonyInterstitial ad) {
            log("onLeftApplication");
        }

        @Override public void onClicked(final AdColonyInterstitial ad) {
            log("onClicked");
        }

        @Override public void onAudioStarted(final AdColonyInterstitial ad) {
            log("onAudioStarted");
            // The start and stop of ad audio are reported to the enclosing network as the start
            // and end of the video.
            notifyVideoStarted();
        }

        @Override public void onAudioStopped(final AdColonyInterstitial ad) {
            log("onAudioStopped");
            notifyVideoEnded();
        }

        /**
         * In-app purchase events are ignored.
         */
        @Override public void onIAPEvent(final AdColonyInterstitial ad,
                                         final String product_id,
                                         final int engagement_type) {
        }
    }
}
