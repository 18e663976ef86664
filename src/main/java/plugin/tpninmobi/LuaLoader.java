/*
 * Adapts the InMobi interstitial SDK to the TPN ad-network interface. init reads the app and
 * placement ids from the bundle, then initializes the SDK and creates a single interstitial on the
 * UI thread, with this object as its listener. cacheInterstitial starts a load. The SDK callbacks
 * set or clear the interstitialReady flag and forward load and close results to
 * interstitialWrapper. showInterstitial displays the ad only while that flag is set; otherwise it
 * reports a close at once. Every callback uses interstitialWrapper, so addWrappers must have run
 * before they arrive.
 */
package plugin.tpninmobi;

import android.os.Bundle;
import android.util.Log;

import br.com.draderex.tpnads.BannerWrapper;
import br.com.draderex.tpnads.InterstitialWrapper;
import br.com.draderex.tpnads.TPNAdNetwork;
import br.com.draderex.tpnads.TPNInterstitialNetwork;
import br.com.draderex.tpnlibrary.TPNEnvironment;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.sdk.InMobiSdk;

import java.util.Map;

@SuppressWarnings("unused")
public class LuaLoader extends TPNAdNetwork implements TPNInterstitialNetwork, InMobiInterstitial.InterstitialAdListener2 {

    /**
     * Created only inside init's UI-thread runnable when appId is present, so it stays null until
     * then; every method checks for that null.
     */
    private InMobiInterstitial interstitial;
    private BannerWrapper bannerWrapper;
    private InterstitialWrapper interstitialWrapper;
    /**
     * Set true only by onAdLoadSucceeded and cleared on dismiss, display failure and load failure,
     * so it gates showing until the next successful load.
     */
    private boolean interstitialReady = false;
    /**
     * Parsed from the bundle string in init because the InMobiInterstitial constructor takes a
     * long.
     */
    private long placementId;

    @Override
    public void showInterstitial(String screen) {
        if(interstitial != null && interstitialReady) {
            // The SDK's show is posted to the UI thread, because this method may be called from
            // another thread.
            TPNEnvironment.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    interstitial.show();
                }
            });
        } else {
            // With no ready ad, the caller still gets a close notification instead of waiting for
            // one that would never come.
            interstitialWrapper.notifyInterstitialClosed();
        }
    }

    @Override
    public void cacheInterstitial(String screen) {
        if(interstitial != null) {
            // The outcome arrives later through onAdLoadSucceeded or onAdLoadFailed.
            interstitial.load();
        } else {
            // The interstitial is not created yet, or appId was absent, so the load is reported as
            // failed straight away.
            interstitialWrapper.notifyInterstitialLoaded(false);
        }
    }

    @Override
    public boolean hasInterstitialReady(String screen) {
        return interstitial != null && interstitialReady;
    }

    @Override
    public void onAdDismissed(InMobiInterstitial inMobiInterstitial) {
        interstitialWrapper.notifyInterstitialClosed();
        // Cleared after the close, so a show before the next successful load falls back to an
        // immediate close.
        interstitialReady = false;
    }

    @Override
    public void onAdDisplayed(InMobiInterstitial inMobiInterstitial) {

    }

    @Override
    public void onAdDisplayFailed(InMobiInterstitial inMobiInterstitial) {
        Log.e("TP-Inmobi", "Failed to display interstitial");
        interstitialWrapper.notifyInterstitialClosed();
        interstitialReady = false;
    }

    @Override
    public void onAdInteraction(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {

    }

    @Override
    public void onAdLoadFailed(InMobiInterstitial inMobiInterstitial, InMobiAdRequestStatus inMobiAdRequestStatus) {
        Log.e("TP-Inmobi", "Failed to load interstitial: " + inMobiAdRequestStatus);
        interstitialWrapper.notifyInterstitialLoaded(false, null);
        interstitialReady = false;
    }

    @Override
    public void onAdLoadSucceeded(InMobiInterstitial inMobiInterstitial) {
        interstitialWrapper.notifyInterstitialLoaded(true, null);
        interstitialReady = true;
    }

    @Override
    public void onAdReceived(InMobiInterstitial inMobiInterstitial) {

    }

    @Override
    public void onAdRewardActionCompleted(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {

    }

    @Override
    public void onAdWillDisplay(InMobiInterstitial inMobiInterstitial) {

    }

    @Override
    public void onUserLeftApplication(InMobiInterstitial inMobiInterstitial) {
    }

    @Override
    protected void init(Bundle bundle) {
        // Only a non-null appId leads to SDK setup; without it the interstitial is never created.
        String appId = bundle.getString("appId");
        placementId = Long.parseLong(bundle.getString("placementId"));
        if (appId != null) {
            TPNEnvironment.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    InMobiSdk.setLogLevel(InMobiSdk.LogLevel.DEBUG);
                    InMobiSdk.init(TPNEnvironment.getActivity(), appId);
                    // LuaLoader.this registers the outer object, not the Runnable, as listener, so
                    // the SDK calls the onAd* methods above.
                    interstitial = new InMobiInterstitial(TPNEnvironment.getActivity(), placementId, LuaLoader.this);
                }
            });
        }
    }

    @Override
    protected void addWrappers() {
        // Assigning inside add keeps the field and the registered wrapper the same object.
        wrappers.add(interstitialWrapper = new InterstitialWrapper(this));
    }
}
