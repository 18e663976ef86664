/*
 * Adapts the MobVista SDK to the TPN interstitial and rewarded-video interfaces. init stores the
 * app id, app key and consent flag, creates the two handler maps and starts the SDK on the UI
 * thread, applying consent before sdk.init. Each cache call builds a handler for a placement id,
 * stores it in its map under that id and starts loading on the UI thread; the show methods look up
 * the handler by that same id. Each interstitial gets its own listener that reports with its
 * captured id. All rewarded handlers share mRewardedVideoAdListener, which relies on
 * shownRewardedPlacementId for its close reports.
 */
package plugin.tpnmobvista;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;

import br.com.draderex.tpnads.IncentivizedWrapper;
import br.com.draderex.tpnads.InterstitialWrapper;
import br.com.draderex.tpnads.TPNAdNetwork;
import br.com.draderex.tpnads.TPNIncentivizedNetwork;
import br.com.draderex.tpnads.TPNInterstitialNetwork;
import br.com.draderex.tpnlibrary.TPNEnvironment;

import com.mobvista.msdk.MobVistaSDK;
import com.mobvista.msdk.out.InterstitialListener;
import com.mobvista.msdk.out.MVInterstitialHandler;
import com.mobvista.msdk.out.MVRewardVideoHandler;
import com.mobvista.msdk.out.MobVistaSDKFactory;
import com.mobvista.msdk.out.RewardVideoListener;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("unused")
public class LuaLoader extends TPNAdNetwork implements TPNInterstitialNetwork, TPNIncentivizedNetwork {
	private String TAG = "TPNMobvista";
	private String mAppKey;
	private String mAppId;

	/**
	 * Overwritten in init by Bundle.getBoolean, which yields false when the key is missing.
	 */
	private boolean hasUserConsent = false;

	/**
	 * Set by showIncentivized just before a show; it is the only way the shared listener knows
	 * which placement closed.
	 */
	private String shownRewardedPlacementId;

	private InterstitialWrapper interstitialWrapper;
	private IncentivizedWrapper incentivizedWrapper;
	/**
	 * Keyed by placement id and created in init, so cache and show calls must come after init;
	 * caching the same id again replaces the earlier handler.
	 */
	private HashMap<String, MVRewardVideoHandler> rewardedVideoAds;
	private HashMap<String, MVInterstitialHandler> interstitialAds;

	/**
	 * A single listener is shared by all rewarded handlers. onAdClose carries no unit id, so the
	 * close is reported for shownRewardedPlacementId, the id last passed to showIncentivized.
	 */
	private RewardVideoListener mRewardedVideoAdListener = new RewardVideoListener() {
		@Override
		public void onVideoLoadSuccess(String unitId) {
			incentivizedWrapper.notifyAvailabilityChanged(unitId, true);
			Log.e(TAG, "onVideoLoadSuccess, unitId: "+unitId);
		}

		@Override
		public void onVideoLoadFail(String unitId) {
			incentivizedWrapper.notifyAvailabilityChanged(unitId, false);
		}

		@Override
		public void onShowFail(String errorMsg) {
			// onShowFail carries no unit id, so the failure is reported as a close without reward
			// for the placement last shown.
			incentivizedWrapper.notifyClosed(shownRewardedPlacementId, false);
			Log.e(TAG, "onShowFail=" + errorMsg);
		}

		@Override
		public void onAdShow() {
			Log.e(TAG, "onAdShow");
		}

		@Override
		public void onAdClose(boolean isCompleteView, String rewardName, float rewardAmout) {
			// isCompleteView is passed on as the reward flag: true only when the video was watched
			// through.
			incentivizedWrapper.notifyClosed(shownRewardedPlacementId, isCompleteView);
			Log.e(TAG, "reward info :" + "RewardName:" + rewardName + "RewardAmout:" + rewardAmout);
			Log.e(TAG, "Is complete view: " + isCompleteView);
		}

		@Override
		public void onVideoAdClicked(String unitId) {
			Log.e(TAG, "onVideoAdClicked");

			incentivizedWrapper.notifyClicked(unitId);
		}
	};

	@Override
	protected void init(Bundle bundle) {
		mAppId = bundle.getString("appId");
		mAppKey = bundle.getString("appKey");

		hasUserConsent = bundle.getBoolean("hasUserConsent");

		rewardedVideoAds = new HashMap<>();
		interstitialAds = new HashMap<>();

		TPNEnvironment.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				MobVistaSDK sdk = MobVistaSDKFactory.getMobVistaSDK();
				Map<String, String> configurationMap = sdk.getMVConfigurationMap(mAppId, mAppKey);

				// Set Consent
				int consentStatus = hasUserConsent ? 1 : 0;
				// hasUserConsent sets 1 or 0 for the all-info authority, while the general-data
				// authority is always set to 1.
				sdk.setUserPrivateInfoType(TPNEnvironment.getActivity().getApplicationContext(), "authority_all_info", consentStatus);
				sdk.setUserPrivateInfoType(TPNEnvironment.getActivity().getApplicationContext(), "authority_general_data", 1);

				// Both consent settings run in the same runnable before sdk.init, so the SDK
				// starts with them already set.
				sdk.init(configurationMap, TPNEnvironment.getActivity());
			}
		});
	}

	@Override
	protected void addWrappers() {
		wrappers.add(interstitialWrapper = new InterstitialWrapper(this));
		wrappers.add(incentivizedWrapper = new IncentivizedWrapper(this));
	}

	@Override
	public void showInterstitial(String screen) {
		// Uses the handler that cacheInterstitial stored under this same id, so screen must match
		// the id used when caching.
		interstitialAds.get(screen).show();
	}

	@Override
	public void cacheInterstitial(final String interstitialPlacementId) {
		HashMap<String, Object> properties = new HashMap<>();
		// A new listener per call captures interstitialPlacementId, so each callback reports its
		// own placement, even with several cached at once.
		InterstitialListener listener = new InterstitialListener() {

			@Override
			public void onInterstitialShowSuccess() {
				Log.e(TAG, "onInterstitialShowSuccess");
			}

			@Override
			public void onInterstitialShowFail(String errorMsg) {
				// A failed show is reported as a close, so the caller is not left waiting for a
				// dismissal.
				interstitialWrapper.notifyClosed(interstitialPlacementId);
				Log.e(TAG, "onInterstitialShowFail errorMsg:" + errorMsg);
			}

			@Override
			public void onInterstitialLoadSuccess() {
				interstitialWrapper.notifyAvailabilityChanged(interstitialPlacementId, true);
				Log.e(TAG, "onInterstitialLoadSuccess, screen: "+interstitialPlacementId);
			}

			@Override
			public void onInterstitialLoadFail(String errorMsg) {
				interstitialWrapper.notifyAvailabilityChanged(interstitialPlacementId, false);
				Log.e(TAG, "onInterstitialLoadFail errorMsg:" + errorMsg);
			}

			@Override
			public void onInterstitialClosed() {
				interstitialWrapper.notifyClosed(interstitialPlacementId);
				Log.e(TAG, "onInterstitialClosed");
			}

			@Override
			public void onInterstitialAdClick() {
				interstitialWrapper.notifyClicked();
				Log.e(TAG, "onInterstitialAdClick");
			}
		};

		// The "unit_id" property is how the handler receives its placement.
		properties.put("unit_id", interstitialPlacementId);
		final MVInterstitialHandler interstitialAd = new MVInterstitialHandler(TPNEnvironment.getActivity(), properties);
		interstitialAd.setInterstitialListener(listener);
		// Stored immediately, before the posted preload runs, so a later show finds the handler by
		// id.
		interstitialAds.put(interstitialPlacementId, interstitialAd);

		TPNEnvironment.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The preload result comes back through onInterstitialLoadSuccess or
				// onInterstitialLoadFail.
				interstitialAd.preload();
			}
		});
	}

	@Override
	public void cacheIncentivized(@NonNull final String incentivizedPlacementId) {
		// The handler is built on the calling thread; only load is posted to the UI thread.
		final MVRewardVideoHandler rewardedVideoAd = new MVRewardVideoHandler(TPNEnvironment.getActivity(), incentivizedPlacementId);
		// Every rewarded handler gets the same listener, so unit-less callbacks depend on
		// shownRewardedPlacementId.
		rewardedVideoAd.setRewardVideoListener(mRewardedVideoAdListener);
		rewardedVideoAds.put(incentivizedPlacementId, rewardedVideoAd);

		TPNEnvironment.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				rewardedVideoAd.load();
			}
		});
	}

	@Override
	public void showIncentivized(@NonNull String placementId) {
		// A handler that is not ready leads to an immediate close with no reward, and the stored
		// placement is left unchanged.
		if(rewardedVideoAds.get(placementId).isReady()) {
			// Recorded before show, so onAdClose and onShowFail report this placement.
			this.shownRewardedPlacementId = placementId;
			rewardedVideoAds.get(placementId).show(placementId);
		} else {
			incentivizedWrapper.notifyClosed(placementId, false);
		}
	}

	@Override
	public boolean hasInterstitialReady(String screen) {
		// Availability is reported through the wrapper callbacks instead.
		return false;
	}
}
