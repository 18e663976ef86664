/*
 * Connects the IronSource mediation SDK to the TPN ad framework, offering interstitial and
 * rewarded video ads. init reads the user id, app key and consent flag from a Bundle, registers
 * the two listeners, then starts IronSource for both ad units. addWrappers creates the wrappers
 * that the listener callbacks notify, so it must have run before any SDK callback arrives, or the
 * wrapper fields are still null. Reward state passes between rewarded callbacks through hasReward:
 * it is set when a reward is granted and reported and cleared when the video closes. onResume and
 * onPause forward to IronSource with the current activity.
 */
package plugin.tpnsupersonic;

import android.os.Bundle;
import android.util.Log;

import br.com.draderex.tpnads.IncentivizedInterstitialWrapper;
import br.com.draderex.tpnads.InterstitialWrapper;
import br.com.draderex.tpnads.TPNAdNetwork;
import br.com.draderex.tpnads.TPNIncentivizedInterstitialNetwork;
import br.com.draderex.tpnads.TPNInterstitialNetwork;
import br.com.draderex.tpnlibrary.TPNEnvironment;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

public class LuaLoader extends TPNAdNetwork implements TPNInterstitialNetwork, TPNIncentivizedInterstitialNetwork {
    private IncentivizedInterstitialWrapper incentivizedInterstitialWrapper;
    private InterstitialWrapper interstitialWrapper;
    private String mAppKey;
    private IronSource mMediationAgent;
    private String mUserId;
    /**
     * Set by onRewardedVideoAdRewarded and read by onRewardedVideoAdClosed. It is cleared before
     * each show and on show failure, so a reward from an earlier video is not reported for a later
     * one.
     */
    private boolean hasReward = false;
    private boolean hasUserConsent = false;
    /**
     * Turns interstitial SDK callbacks into wrapper notifications: readiness reports a load result
     * of true and a load failure reports false.
     */
    InterstitialListener mInterstitialListener = new InterstitialListener() {
        @Override
        public void onInterstitialAdReady() {
            interstitialWrapper.notifyInterstitialLoaded(true);
        }

        @Override
        public void onInterstitialAdLoadFailed(IronSourceError error) {
            interstitialWrapper.notifyInterstitialLoaded(false);
            Log.d("Supersonic", "onInterstitialAdLoadFailed: " + error.toString());
        }

        @Override
        public void onInterstitialAdOpened() {
            Log.d("Supersonic", "onInterstitialAdOpened");
        }

        @Override
        public void onInterstitialAdClosed() {
            interstitialWrapper.notifyInterstitialClosed();
            Log.d("Supersonic", "onInterstitialAdClosed");
        }

        @Override
        public void onInterstitialAdShowSucceeded() {
            Log.d("Supersonic", "onInterstitialAdShowSucceeded");
        }

        @Override
        public void onInterstitialAdShowFailed(IronSourceError error) {
            // A show failure is reported as a close, so the wrapper sees the ad session end the
            // same way whether or not the ad appeared.
            interstitialWrapper.notifyInterstitialClosed();
            Log.d("Supersonic", "onInterstitialAdShowFailed: " + error.toString());
        }

        @Override
        public void onInterstitialAdClicked() {
            interstitialWrapper.notifyClicked();
            Log.d("Supersonic", "onInterstitialAdClicked");
        }
    };
    RewardedVideoListener mRewardedVideoListener = new RewardedVideoListener() {
        @Override
        public void onRewardedVideoAdOpened() {
            Log.d("Supersonic", "onRewardedVideoAdOpened");
        }

        @Override
        public void onRewardedVideoAdClosed() {
            // The flag is read before it is reset. A reward followed by a close reports
            // notifyClosed(true) and leaves the flag false; a close with no reward reports false.
            incentivizedInterstitialWrapper.notifyClosed(hasReward);
            hasReward = false;
            Log.d("Supersonic", "onRewardedVideoAdClosed");
        }

        @Override
        public void onRewardedVideoAvailabilityChanged(boolean available) {
            // Availability is forwarded as it arrives; together with isRewardedVideoAvailable, it
            // is how rewarded readiness reaches the wrapper.
            incentivizedInterstitialWrapper.notifyAvailabilityChanged(available);
            Log.d("Supersonic", "onRewardedVideoAvailabilityChanged: " + available);
        }

        @Override
        public void onRewardedVideoAdStarted() {
            Log.d("Supersonic", "onRewardedVideoAdStarted");
        }

        @Override
        public void onRewardedVideoAdEnded() {
            Log.d("Supersonic", "onRewardedVideoAdEnded");
        }

        @Override
        public void onRewardedVideoAdClicked(Placement placement) {
            incentivizedInterstitialWrapper.notifyClicked();
            Log.d("Supersonic", "onRewardedVideoAdClicked: " + placement);
        }

        @Override
        public void onRewardedVideoAdRewarded(Placement placement) {
            hasReward = true;
            Log.d("Supersonic", "onRewardedVideoAdRewarded: " + placement);
        }

        @Override
        public void onRewardedVideoAdShowFailed(IronSourceError error) {
            hasReward = false;
            incentivizedInterstitialWrapper.notifyFailed();
            Log.d("Supersonic", "onRewardedVideoAdShowFailed: " + error);
        }
    };

    /**
     * Left empty: rewarded readiness comes from onRewardedVideoAvailabilityChanged, not from an
     * explicit cache request.
     */
    @Override
    public void cacheIncentivizedInterstitial() {
    }

    @Override
    public void showIncentivizedInterstitial() {
        // When no video is available, the call does nothing and sends no wrapper notification.
        if (hasIncentivizedInterstitialReady()) {
            Log.d("TPSupersonic", "showIncentivizedInterstitial");
            hasReward = false;
            IronSource.showRewardedVideo();
        }
    }

    @Override
    public boolean hasIncentivizedInterstitialReady() {
        Log.d("TPSupersonic", "hasIncentivizedInterstitialReady");
        return IronSource.isRewardedVideoAvailable();
    }

    @Override
    public void showInterstitial(String location) {
        // The location is used as the placement when showing, but the readiness check ignores it.
        if (hasInterstitialReady(location)) {
            Log.d("TPSupersonic", "showInterstitial");
            IronSource.showInterstitial(location);
        }
    }

    @Override
    public void cacheInterstitial(String location) {
        // The location argument is not passed on; the load is not tied to a placement.
        IronSource.loadInterstitial();
    }

    @Override
    public boolean hasInterstitialReady(String location) {
        Log.d("TPSupersonic", "hasInterstitialReady");
        return IronSource.isInterstitialReady();
    }

    @Override
    protected void init(Bundle bundle) {
        // Missing keys give null strings, and getBoolean defaults to false, so consent is off
        // unless it is supplied.
        this.mUserId = bundle.getString("userId");
        this.mAppKey = bundle.getString("appKey");
        this.hasUserConsent = bundle.getBoolean("hasUserConsent");
        Log.d("TPSupersonic", "userid: " + this.mUserId + " mAppKey: " + this.mAppKey);
        // Consent, listeners and user id are set before IronSource.init so they are in place from
        // initialization.
        IronSource.setConsent(this.hasUserConsent);
        IronSource.setRewardedVideoListener(this.mRewardedVideoListener);
        IronSource.setInterstitialListener(this.mInterstitialListener);
        IronSource.setUserId(this.mUserId);
        IronSource.init(TPNEnvironment.getActivity(), this.mAppKey, IronSource.AD_UNIT.INTERSTITIAL, IronSource.AD_UNIT.REWARDED_VIDEO);
        IntegrationHelper.validateIntegration(TPNEnvironment.getActivity());
    }

    @Override
    protected void addWrappers() {
        // Assigning the fields inline lets the listeners reach the same wrapper instances that are
        // registered in the inherited wrappers list.
        wrappers.add(interstitialWrapper = new InterstitialWrapper(this));
        wrappers.add(incentivizedInterstitialWrapper = new IncentivizedInterstitialWrapper(this));
    }

    @Override
    public void onResume() {
        // The superclass handler runs first, then the current activity is passed to IronSource.
        super.onResume();
        IronSource.onResume(TPNEnvironment.getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        IronSource.onPause(TPNEnvironment.getActivity());
    }
}
