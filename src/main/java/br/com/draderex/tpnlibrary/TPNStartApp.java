/*
 * Adapts the StartApp SDK to the shared ad-network base, where only interstitials do real work and
 * a banner request always reports a failed load. init starts the SDK, creates the interstitial and
 * then, on the UI thread, runs any tasks queued before it. runAfterInit uses the interstitial
 * field as the "initialized" flag to decide whether to run a task now or queue it. Ad events are
 * forwarded to the wrappers created in addWrappers.
 */
package br.com.draderex.tpnlibrary;

import com.ansca.corona.CoronaEnvironment;
import com.naef.jnlua.LuaState;
import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdDisplayListener;
import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

import java.util.ArrayList;

public class TPNStartApp extends TPNAdNetwork implements
		TPNBannerNetwork, TPNInterstitialNetwork {

	private BannerWrapper bannerWrapper;
	private InterstitialWrapper interstitialWrapper;
	
	private StartAppAd interstitial;
	
	/**
	 * Tasks requested before init, drained once on the UI thread after the interstitial exists.
	 */
	private ArrayList<Runnable> queuedRunnables = new ArrayList<Runnable>();

	@Override
	protected void init(LuaState L) {
		// Lua arguments 1 and 2 are the developer and application ids.
		String devID = L.checkString(1);
		String appID = L.checkString(2);

		StartAppSDK.init(CoronaEnvironment.getCoronaActivity(), devID, appID, false);
		
		interstitial = new StartAppAd(CoronaEnvironment.getCoronaActivity());
		
		TPNTaskDispatcher.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				for (Runnable r : queuedRunnables)
					r.run();
				
				queuedRunnables.clear();
			}
		});
	}

	/**
	 * A non-null interstitial means init has run, so the task goes to the UI thread now. Otherwise
	 * it waits in the queue that init drains.
	 */
	private void runAfterInit(Runnable runnable) {
		if (interstitial != null) {
			TPNTaskDispatcher.runOnUiThread(runnable);
		} else {
			queuedRunnables.add(runnable);
		}
	}

	@Override
	public void setAutorefresh(boolean enabled) {
	}

	@Override
	public void showBanner(LuaState L) {
		// Banners are not served, so every show request reports a failed load.
		bannerWrapper.notifyBannerLoaded(false);
	}

	@Override
	public void hideBanner() {

	}

	@Override
	public void showInterstitial(LuaState L) {
		TPNTaskDispatcher.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// When no ad is ready, a close is reported at once, so the Lua side receives a
				// close event either way.
				if (interstitial != null && interstitial.getState() == Ad.AdState.READY) {
					interstitial.showAd(new AdDisplayListener() {
						
						@Override
						public void adHidden(Ad ad) {
							interstitialWrapper.notifyInterstitialClosed();
						}
						
						@Override
						public void adDisplayed(Ad ad) {
						}
						
						@Override
						public void adClicked(Ad ad) {
							interstitialWrapper.notifyClicked();
						}
						
						@Override
						public void adNotDisplayed(Ad ad) {
						}
					});
				} else {
					interstitialWrapper.notifyInterstitialClosed();
				}
			}
		});
	}

	@Override
	public void cacheInterstitial(LuaState L) {
		runAfterInit(new Runnable() {
			@Override
			public void run() {
				interstitial.loadAd(new AdEventListener() {
					@Override
					public void onReceiveAd(Ad ad) {
						interstitialWrapper.notifyInterstitialLoaded(true);
					}
					
					@Override
					public void onFailedToReceiveAd(Ad ad) {
						interstitialWrapper.notifyInterstitialLoaded(false);
					}
				});
			}
		});
	}

	@Override
	public boolean hasInterstitialReady(LuaState L) {
		// Ready only after init and a successful load.
		return interstitial != null && interstitial.getState() == Ad.AdState.READY;
	}

	@Override
	protected void addWrappers() {
		// Wrappers are also kept in fields so the SDK callbacks can reach them.
		wrappers.add(bannerWrapper = new BannerWrapper(this));
		wrappers.add(interstitialWrapper = new InterstitialWrapper(this));
	}

	@Override
	public String getModuleName() {
		return "TPNStartApp";
	}

}
