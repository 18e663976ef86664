/*
 * Adapts the Vungle SDK to plain and incentivized interstitials, which share the one ad that
 * VunglePub reports as playable. shownIncentivized records which kind was last played, so
 * VungleEventListener routes end and click events to the matching wrapper. giveReward makes the
 * reward-closing notification fire at most once per incentivized play. init registers a runtime
 * listener that forwards pause and resume, then initializes the SDK on the UI thread. The cache
 * calls request nothing and only report current playability.
 */
package br.com.draderex.tpnlibrary;

import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.naef.jnlua.LuaState;
import com.vungle.publisher.AdConfig;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;

public class TPNVungle extends TPNAdNetwork implements
		TPNIncentivizedInterstitialNetwork, TPNInterstitialNetwork {

	private InterstitialWrapper interstitialWrapper;
	private IncentivizedInterstitialWrapper incentivizedInterstitialWrapper;

	/**
	 * Set by each show call and read in onAdEnd to choose the wrapper.
	 */
	private boolean shownIncentivized = false;
	
	/**
	 * Set only by showIncentivizedInterstitial and cleared in onVideoView after the reward result
	 * is sent.
	 */
	private boolean giveReward = false;

	private CoronaRuntimeEventHandler coronaRuntimeEventHandler;

	/**
	 * Forwards Corona suspend and resume to the SDK. On exit it unregisters itself and clears the
	 * field, so a later init registers a new listener.
	 */
	private class CoronaRuntimeEventHandler implements CoronaRuntimeListener {

		@Override
		public void onExiting(CoronaRuntime runtime) {
			CoronaEnvironment.removeRuntimeListener(this);
			coronaRuntimeEventHandler = null;

		}

		@Override
		public void onLoaded(CoronaRuntime runtime) {
		}

		@Override
		public void onResumed(CoronaRuntime runtime) {
			vunglePub.onResume();

		}

		@Override
		public void onStarted(CoronaRuntime runtime) {
		}

		@Override
		public void onSuspended(CoronaRuntime runtime) {
			vunglePub.onPause();
		}

	}

	private class VungleEventListener implements EventListener {

		@Override
		public void onAdEnd(boolean wasCallToActionClicked) {
			// A plain interstitial reports close and then any click here. An incentivized one
			// reports only the click, because its close comes from onVideoView with the completion
			// flag.
			if (!shownIncentivized) {
				interstitialWrapper.notifyInterstitialClosed();

				if (wasCallToActionClicked) {
					interstitialWrapper.notifyClicked();
				}
			} else {
				if (wasCallToActionClicked) {
					incentivizedInterstitialWrapper.notifyClicked();
				}
			}

			notifyVideoEnded();
		}
		
		@Override
		public void onAdStart() {
			notifyVideoStarted();
		}

		@Override
		public void onAdUnavailable(String reason) {
		}

		@Override
		public void onAdPlayableChanged(boolean isAdPlayable) {
			// Availability is forwarded every time, and losing playability invalidates both ad
			// kinds.
			incentivizedInterstitialWrapper
					.notifyAvailabilityChanged(isAdPlayable);

			if (!isAdPlayable) {
				interstitialWrapper.notifyInterstitialInvalidated();
				incentivizedInterstitialWrapper.notifyInvalidated();
			}
		}

		@Override
		public void onVideoView(boolean isCompletedView, int watchedMillis,
				int videoDurationMillis) {
			// isCompletedView is passed as the reward result. The flag is reset so that views of
			// plain ads report nothing here.
			if (giveReward)
				incentivizedInterstitialWrapper.notifyClosed(isCompletedView);

			giveReward = false;
		}

	}

	private VunglePub vunglePub = VunglePub.getInstance();

	@Override
	public void cacheIncentivizedInterstitial(LuaState L) {
		// No load is requested; the current playability is reported as the load result.
		incentivizedInterstitialWrapper.notifyLoaded(vunglePub
				.isAdPlayable());
	}

	@Override
	public void showIncentivizedInterstitial(LuaState L) {
		// When nothing is playable, no event is sent back.
		if (vunglePub.isAdPlayable()) {
			AdConfig adConfig = new AdConfig();
			adConfig.setIncentivized(true);
			
			shownIncentivized = true;
			giveReward = true;
			
			vunglePub.playAd(adConfig);
		}
	}

	@Override
	public boolean hasIncentivizedInterstitialReady(LuaState L) {
		return vunglePub.isAdPlayable();
	}

	@Override
	public void showInterstitial(LuaState L) {
		if (vunglePub.isAdPlayable()) {
			shownIncentivized = false;
			vunglePub.playAd();
		} else {
			// Reports a close at once when nothing is playable, so Lua always gets an end event.
			interstitialWrapper.notifyInterstitialClosed();
		}
	}

	@Override
	public void cacheInterstitial(LuaState L) {
		interstitialWrapper.notifyInterstitialLoaded(vunglePub.isAdPlayable());
	}

	@Override
	public boolean hasInterstitialReady(LuaState L) {
		return vunglePub.isAdPlayable();
	}

	@Override
	protected void init(LuaState L) {
		final String appId = L.checkString(1);

		// The null check keeps repeated init calls from registering duplicate runtime listeners.
		if (coronaRuntimeEventHandler == null) {
			coronaRuntimeEventHandler = new CoronaRuntimeEventHandler();
			CoronaEnvironment.addRuntimeListener(coronaRuntimeEventHandler);
		}

		CoronaEnvironment.getCoronaActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Each init installs a new VungleEventListener in place of the previous one.
				vunglePub.init(CoronaEnvironment.getCoronaActivity(), appId);
				vunglePub.setEventListeners(new VungleEventListener());
			}
		});

	}

	@Override
	protected void addWrappers() {
		wrappers.add(interstitialWrapper = new InterstitialWrapper(this));
		wrappers.add(incentivizedInterstitialWrapper = new IncentivizedInterstitialWrapper(
				this));
	}

	@Override
	public String getModuleName() {
		return "TPNVungle";
	}
}
