/*
 * Adapts the MoPub SDK to the TPN interstitial and rewarded-video interfaces. init starts the SDK
 * on the UI thread and applies the consent flag once initialization finishes. Interstitials are
 * created per placement id on the UI thread and kept in interstitialAds. Readiness comes from the
 * stored ad's isReady, and each ad has its own listener capturing its id. Rewarded videos go
 * through the static MoPubRewardedVideos API with one shared listener. giveReward and
 * shownRewardedPlacementId carry state from showIncentivized through completion to the close
 * report.
 */
package plugin.tpnmopub;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;

import br.com.draderex.tpnads.IncentivizedWrapper;
import br.com.draderex.tpnads.InterstitialWrapper;
import br.com.draderex.tpnads.TPNAdNetwork;
import br.com.draderex.tpnads.TPNIncentivizedNetwork;
import br.com.draderex.tpnads.TPNInterstitialNetwork;
import br.com.draderex.tpnlibrary.TPNEnvironment;

import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.privacy.PersonalInfoManager;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideos;

import java.util.HashMap;
import java.util.Set;

@SuppressWarnings("unused")
public class LuaLoader extends TPNAdNetwork implements TPNInterstitialNetwork, TPNIncentivizedNetwork {
	private InterstitialWrapper interstitialWrapper;
	private IncentivizedWrapper incentivizedWrapper;
	/**
	 * Keyed by placement id; filled only inside cacheInterstitial's UI-thread runnable.
	 */
	private HashMap<String, MoPubInterstitial> interstitialAds;
	private String TAG = "TPNMoPub";
	/**
	 * Set only by onRewardedVideoCompleted and reset on show, video start, playback error and
	 * close; notifyClosed receives its value as the reward flag.
	 */
	private boolean giveReward = false;
	/**
	 * Non-null only between a successful show and its close report.
	 */
	private String shownRewardedPlacementId;

	private MoPubRewardedVideoListener mRewardedAdListener = new MoPubRewardedVideoListener() {
		@Override
		public void onRewardedVideoLoadSuccess(@NonNull String adUnitId) {
			Log.d(TAG, "onRewardedVideoLoadSuccess");
			incentivizedWrapper.notifyAvailabilityChanged(adUnitId, true);
		}

		@Override
		public void onRewardedVideoLoadFailure(@NonNull String adUnitId, @NonNull MoPubErrorCode errorCode) {
			Log.e(TAG, "onRewardedVideoLoadFailure " + errorCode);
			incentivizedWrapper.notifyAvailabilityChanged(adUnitId, false);
		}

		@Override
		public void onRewardedVideoStarted(@NonNull String adUnitId) {
			Log.d(TAG, "onRewardedVideoStarted");
			// Resetting at start means only a completion that arrives during this playback can
			// grant the reward.
			giveReward = false;
			notifyVideoStarted();
		}

		@Override
		public void onRewardedVideoPlaybackError(@NonNull String adUnitId, @NonNull MoPubErrorCode errorCode) {
			Log.e(TAG, "onRewardedVideoPlaybackError " + errorCode);
			giveReward = false;
			// The video never plays, so the pending show is reported as closed without a reward.
			onRewardedVideoClosed(adUnitId);
		}

		@Override
		public void onRewardedVideoClosed(@NonNull String adUnitId) {
			// The null guard makes the close report fire once per show: after a playback error has
			// reported and cleared it, a later close for the same video does nothing.
			if(shownRewardedPlacementId != null) {
				Log.d(TAG, "onRewardedVideoClosed");
				// Reports the id stored at show time rather than the callback's adUnitId.
				incentivizedWrapper.notifyClosed(shownRewardedPlacementId, giveReward);
				giveReward = false;
				shownRewardedPlacementId = null;
			}
		}

		@Override
		public void onRewardedVideoCompleted(@NonNull Set<String> adUnitIds, @NonNull MoPubReward reward) {
			Log.d(TAG, "onRewardedVideoCompleted " + reward);
			// Completion sends no notification; it only records whether the reward succeeded, and
			// the close report passes that on.
			giveReward = reward.isSuccessful();
		}

		@Override
		public void onRewardedVideoClicked(@NonNull String adUnitId) {
			Log.d(TAG, "onRewardedVideoClicked");
			incentivizedWrapper.notifyClicked(adUnitId);
		}
	};

	/**
	 * Grants or revokes consent on the SDK's personal info manager; when the manager is null,
	 * nothing happens.
	 */
	private void updateUserConsent(boolean hasUserConsent) {
		PersonalInfoManager manager = MoPub.getPersonalInformationManager();
		if(manager != null) {
			if(hasUserConsent) {
				manager.grantConsent();
			}

			else {
				manager.revokeConsent();
			}
		}
	}

	@Override
	protected void init(Bundle bundle) {
		// Passed to SdkConfiguration.Builder as the ad unit id for SDK initialization.
		final String validPlacementId = bundle.getString("validPlacementId");

		final boolean hasUserConsent = bundle.getBoolean("hasUserConsent");

		interstitialAds = new HashMap<>();

		TPNEnvironment.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SdkConfiguration.Builder configBuilder = new SdkConfiguration.Builder(validPlacementId);
				SdkConfiguration sdkConfig = configBuilder.build();

				MoPub.initializeSdk(TPNEnvironment.getActivity(), sdkConfig, new SdkInitializationListener() {
					@Override
					public void onInitializationFinished() {
						Log.d("TPNMopub", "Mopub initialized!");

						// Consent is applied only in the initialization-finished callback, after
						// the SDK is up.
						updateUserConsent(hasUserConsent);
					}
				});
			}
		});
	}

	@Override
	protected void addWrappers() {
		wrappers.add(interstitialWrapper = new InterstitialWrapper(this));
		wrappers.add(incentivizedWrapper = new IncentivizedWrapper(this));
	}

	@Override
	public void showInterstitial(final String screen) {
		// Checks readiness before posting, so an unknown or still-loading placement gets an
		// immediate close instead.
		if (hasInterstitialReady(screen)) {
			TPNEnvironment.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					interstitialAds.get(screen).show();
				}
			});
		} else {
			interstitialWrapper.notifyClosed(screen);
		}
	}

	@Override
	public void cacheInterstitial(final String interstitialPlacementId) {
		// A listener per call captures interstitialPlacementId, so each callback reports its own
		// placement.
		final MoPubInterstitial.InterstitialAdListener mInterstitialAdListener = new MoPubInterstitial.InterstitialAdListener() {
			@Override
			public void onInterstitialLoaded(MoPubInterstitial moPubInterstitialView) {
				Log.d(TAG, "onInterstitialLoaded");
				interstitialWrapper.notifyAvailabilityChanged(interstitialPlacementId, true);
			}

			@Override
			public void onInterstitialFailed(MoPubInterstitial moPubInterstitialView, MoPubErrorCode errorCode) {
				Log.e(TAG, "onInterstitialFailed -- MoPubInterstitial: " + interstitialPlacementId +
						" MoPubErrorCode: " + errorCode);
				interstitialWrapper.notifyAvailabilityChanged(interstitialPlacementId, false);
			}

			@Override
			public void onInterstitialShown(MoPubInterstitial moPubInterstitialView) {
				Log.d(TAG, "onInterstitialShown");
			}

			@Override
			public void onInterstitialClicked(MoPubInterstitial moPubInterstitialView) {
				Log.d(TAG, "onInterstitialClicked");
				interstitialWrapper.notifyClicked();
			}

			@Override
			public void onInterstitialDismissed(MoPubInterstitial moPubInterstitialView) {
				Log.d(TAG, "onInterstitialDismissed");
				interstitialWrapper.notifyClosed(interstitialPlacementId);
			}
		};

		// The ad is created, loaded and stored on the UI thread; until this runs, the map has no
		// entry and hasInterstitialReady returns false.
		TPNEnvironment.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				MoPubInterstitial adView = new MoPubInterstitial(TPNEnvironment.getActivity(), interstitialPlacementId);
				adView.setInterstitialAdListener(mInterstitialAdListener);
				adView.load();
				// Caching the same id again replaces the earlier ad in the map.
				interstitialAds.put(interstitialPlacementId, adView);
			}
		});
	}

	@Override
	public boolean hasInterstitialReady(String screen) {
		MoPubInterstitial ad = interstitialAds.get(screen);
		// Returns false for an id never cached, an ad not yet stored, or an ad still loading.
		return ad != null && ad.isReady();
	}

	@Override
	public void cacheIncentivized(@NonNull final String incentivizedPlacementId) {
		TPNEnvironment.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				MoPubRewardedVideos.loadRewardedVideo(incentivizedPlacementId);
				// The listener is registered on the static API, so one listener serves every
				// rewarded placement; each cache call sets the same object again.
				MoPubRewardedVideos.setRewardedVideoListener(mRewardedAdListener);
			}
		});
	}

	@Override
	public void showIncentivized(@NonNull String shownRewardedPlacementId) {
		// Cleared before the availability check, so a reward recorded for an earlier video cannot
		// carry over into this show.
		giveReward = false;
		if (MoPubRewardedVideos.hasRewardedVideo(shownRewardedPlacementId)) {
			// Stored before show, so the close callback reports this id; when no video is ready,
			// the else branch reports a close with no reward.
			this.shownRewardedPlacementId = shownRewardedPlacementId;
			MoPubRewardedVideos.showRewardedVideo(shownRewardedPlacementId);
		} else {
			incentivizedWrapper.notifyClosed(shownRewardedPlacementId, false);
		}
	}
}
