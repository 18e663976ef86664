/*
 * Connects Google Mobile Ads to the plugin's ad network framework for banners, interstitials and
 * rewarded videos. init must run first: it creates the storages and loaders and records the
 * consent flag that every later ad request reads. The cache methods ask a storage to load through
 * a loader whose callbacks return an AdObject; the show methods take that object back out of
 * storage and show it. Banners go through BannerHelper, whose provider builds one smart banner per
 * ad unit and reports through BannerListener. onDestroy releases the banner helper and the cached
 * rewarded-video instances, then clears the fields.
 */
package plugin.tpnadxfactory;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;

import br.com.draderex.tpnads.AdObject;
import br.com.draderex.tpnads.AdObjectLoadedListener;
import br.com.draderex.tpnads.AdObjectLoader;
import br.com.draderex.tpnads.AdObjectStorage;
import br.com.draderex.tpnads.AdViewCallback;
import br.com.draderex.tpnads.BannerHelper;
import br.com.draderex.tpnads.BannerProvider;
import br.com.draderex.tpnads.BannerWrapper;
import br.com.draderex.tpnads.IncentivizedWrapper;
import br.com.draderex.tpnads.InterstitialWrapper;
import br.com.draderex.tpnads.TPNAdNetwork;
import br.com.draderex.tpnads.TPNIncentivizedNetwork;
import br.com.draderex.tpnads.TPNInterstitialNetwork;
import br.com.draderex.tpnlibrary.TPNEnvironment;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.google.ads.mediation.inmobi.InMobiConsent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TPNAdX extends TPNAdNetwork implements TPNInterstitialNetwork, TPNIncentivizedNetwork
{
	private static final String TAG = "TPNAdX";
	/**
	 * Stays false until init reads the config; requests built before then use false.
	 */
	private boolean hasUserConsent = false;

	/**
	 * The provider reads hasUserConsent each time a banner is prepared, so banners built after
	 * init use the configured value.
	 */
	@NonNull private final BannerHelper bannerHelper = new BannerHelper(new BannerProvider() {
		@Override
		public void prepareBannerView(@NonNull final String adUnit, @NonNull AdViewCallback callback) {
			final PublisherAdView bannerView = new PublisherAdView(TPNEnvironment.getActivity());
			bannerView.setAdSizes(AdSize.SMART_BANNER);
			bannerView.setAdUnitId(adUnit);
			bannerView.setAdListener(new BannerListener(adUnit, bannerView, callback));
			bannerView.loadAd(AdxUtil.createAdRequestforBanner(hasUserConsent));
		}
	});

	/**
	 * These stay null until init and become null again after onDestroy; the cache and show methods
	 * use them without a null check.
	 */
	private AdObjectStorage interstitialAds = null;
	private InterstitialObjectLoader interstitialObjectLoader = null;
	private AdObjectStorage incentivizedAds = null;
	private IncentivizedObjectLoader incentivizedObjectLoader = null;

	@NonNull private final BannerWrapper bannerWrapper = new BannerWrapper(bannerHelper);
	/**
	 * Both wrappers get this network, so their notifications can go back through it.
	 */
	@NonNull private final InterstitialWrapper interstitialWrapper = new InterstitialWrapper(this);
	@NonNull private final IncentivizedWrapper incentivizedWrapper = new IncentivizedWrapper(this);

	TPNAdX()
	{
	}

	@Override
	protected void init(Bundle config)
	{
		interstitialAds = new AdObjectStorage(interstitialWrapper);
		interstitialObjectLoader = new InterstitialObjectLoader();
		incentivizedAds = new AdObjectStorage(incentivizedWrapper);
		incentivizedObjectLoader = new IncentivizedObjectLoader();

        Activity activity = TPNEnvironment.getActivity();
        // Without an activity the SDK initialize call is skipped, but the consent settings below
        // are still applied.
        if (activity != null)
        {
            MobileAds.initialize(activity, config.getString("appId"));
        }

		// Bundle.getBoolean returns false when the key is absent, so a config without it means no
		// consent.
		hasUserConsent = config.getBoolean("hasUserConsent");

		AppLovinPrivacySettings.setHasUserConsent(hasUserConsent, TPNEnvironment.getActivity());
		// The age-restricted flag is always set to true, whatever the consent value.
		AppLovinPrivacySettings.setIsAgeRestrictedUser(true, TPNEnvironment.getActivity());

		JSONObject gdpr_values = new JSONObject();
		try {
			// The InMobi consent object carries the boolean consent flag and gdpr as the string
			// "1".
			gdpr_values.put("gdpr_consent_available", hasUserConsent);
			gdpr_values.put("gdpr", "1");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		InMobiConsent.updateGDPRConsent(gdpr_values);
	}

	@Override
	public boolean hasInterstitialReady(String placementId)
	{
		return false;
	}

	@Override
	public void showInterstitial(String placementId)
	{
		Activity activity = TPNEnvironment.getActivity();
		// With no activity, nothing is removed from storage, so a loaded ad stays cached.
		if (activity != null)
		{
			AdObject adObject = interstitialAds.removeForShow(placementId);
			adObject.show(activity);
		}
	}

	@Override
	public void cacheInterstitial(String placementId)
	{
		Activity activity = TPNEnvironment.getActivity();
		if (activity != null)
		{
			// The loader is the inner InterstitialObjectLoader, which forwards to
			// InterstitialAdapter.load.
			interstitialAds.load(activity, placementId, interstitialObjectLoader);
		}
	}

	@Override
	protected void addWrappers()
	{
		// All three wrappers are registered in the list the base class keeps.
		wrappers.add(bannerWrapper);
		wrappers.add(interstitialWrapper);
		wrappers.add(incentivizedWrapper);
	}

	@Override
	public void cacheIncentivized(@NonNull String placementId)
	{
		Activity activity = TPNEnvironment.getActivity();
		if (activity != null)
		{
			incentivizedAds.load(activity, placementId, incentivizedObjectLoader);
		}
	}

	@Override
	public void showIncentivized(@NonNull String placementId)
	{
		Activity activity = TPNEnvironment.getActivity();
		if (activity != null)
		{
			AdObject adObject = incentivizedAds.removeForShow(placementId);
			adObject.show(activity);
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		bannerHelper.onDestroy();
		interstitialObjectLoader = null;
		interstitialAds = null;
		// Cached rewarded instances are destroyed only when both the loader and an activity exist;
		// otherwise they are just dropped with the loader.
		if (incentivizedObjectLoader != null)
		{
			Activity activity = TPNEnvironment.getActivity();
			if (activity != null)
			{
				incentivizedObjectLoader.destroy(activity);
			}
		}
		incentivizedObjectLoader = null;
		incentivizedAds = null;
	}

	/**
	 * Connects the storage to InterstitialAdapter and adds the current consent flag and the shared
	 * interstitial wrapper.
	 */
	private class InterstitialObjectLoader implements AdObjectLoader
	{

		@Override
		public void loadAd(@NonNull Activity activity, @NonNull String adUnitId, @NonNull AdObjectLoadedListener listener)
		{
			InterstitialAdapter.load(activity, adUnitId, hasUserConsent, interstitialWrapper, listener);
		}
	}
	
	/**
	 * Each load gets a new instance. It reports the load result to the listener, clicks and closes
	 * to the wrapper, and video start and end to the network.
	 */
	private class IncentivizedAd implements RewardedVideoAdListener, AdObject
	{
		@NonNull
		private final String placementId;
		@NonNull
		private final RewardedVideoAd rewardedVideoAd;
		@NonNull
		private final AdObjectLoadedListener resultListener;
		@NonNull
		private final IncentivizedWrapper incentivizedWrapper;

		/**
		 * Set when onRewarded fires and read on close. For example, show, then a reward, then
		 * close gives notifyClosed(id, true); closing with no reward gives false.
		 */
		private boolean giveReward;

		IncentivizedAd(@NonNull String placementId, @NonNull RewardedVideoAd rewardedVideoAd, @NonNull AdObjectLoadedListener resultListener, IncentivizedWrapper incentivizedWrapper)
		{
			this.placementId = placementId;
			this.rewardedVideoAd = rewardedVideoAd;
			this.resultListener = resultListener;
			this.incentivizedWrapper = incentivizedWrapper;
		}

		@Override
		public void onRewarded(RewardItem reward)
		{
			giveReward = true;
			String currency = reward.getType();
			int amount = reward.getAmount();
			Log.d(TAG, "onRewarded! currency: " + currency + "  amount: " + amount);
		}

		@Override
		public void onRewardedVideoAdLeftApplication()
		{
			Log.d(TAG, "onRewardedVideoAdLeftApplication");
			incentivizedWrapper.notifyClicked(placementId);
		}

		@Override
		public void onRewardedVideoAdClosed()
		{
			Log.d(TAG, "onRewardedVideoAdClosed");
			incentivizedWrapper.notifyClosed(placementId, giveReward);
			notifyVideoEnded();
		}

		@Override
		public void onRewardedVideoAdFailedToLoad(int errorCode)
		{
			Log.d(TAG, "onRewardedVideoAdFailedToLoad, error: " + errorCode);
			resultListener.onAdObjectFailedToLoad();
		}

		@Override
		public void onRewardedVideoAdLoaded()
		{
			Log.d(TAG, "onRewardedVideoAdLoaded");
			resultListener.onAdObjectLoaded(this);
		}

		@Override
		public void onRewardedVideoAdOpened()
		{
			Log.d(TAG, "onRewardedVideoAdOpened");
		}

		@Override
		public void onRewardedVideoStarted()
		{
			Log.d(TAG, "onRewardedVideoStarted");
			notifyVideoStarted();
		}

		@Override
		public void onRewardedVideoCompleted()
		{
			Log.d(TAG, "onRewardedVideoCompleted");
		}

		@Override
		public void show(@NonNull Activity activity)
		{
			// Invocation must be from activity's main thread.
			activity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					// The flag is reset just before showing, so a reward from an earlier showing
					// can't mark this close as rewarded.
					giveReward = false;
					rewardedVideoAd.show();
				}
			});
		}
	}

	/**
	 * Keeps one RewardedVideoAd per placement id: the first load for an id gets an instance from
	 * MobileAds, later loads reuse it, and destroy releases every one.
	 */
	private class IncentivizedObjectLoader implements AdObjectLoader
	{
		@NonNull
		private final HashMap<String, RewardedVideoAd> cachedIncentivizedAds = new HashMap<>();

		@NonNull
		private RewardedVideoAd getOrCreateRewardedVideoAd(@NonNull Activity activity, @NonNull String placementId)
		{
			RewardedVideoAd rewardedVideoAd = cachedIncentivizedAds.get(placementId);
			if (rewardedVideoAd == null)
			{
				rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(activity);
				cachedIncentivizedAds.put(placementId, rewardedVideoAd);
			}
			return rewardedVideoAd;
		}

		@Override
		public void loadAd(@NonNull Activity activity, @NonNull final String placementId, @NonNull final AdObjectLoadedListener resultListener)
		{
			final RewardedVideoAd rewardedVideoAd = getOrCreateRewardedVideoAd(activity, placementId);

			activity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					// Each load puts a new IncentivizedAd in as the listener before requesting, so
					// callbacks go to the object from the latest load for that placement.
					rewardedVideoAd.setRewardedVideoAdListener(new IncentivizedAd(placementId, rewardedVideoAd, resultListener, incentivizedWrapper));
					rewardedVideoAd.loadAd(placementId, AdxUtil.createAdRequest(hasUserConsent));
				}
			});
		}

		void destroy(@NonNull Context context)
		{
			for (RewardedVideoAd ad : cachedIncentivizedAds.values())
			{
				ad.destroy(context);
			}
		}
	}

	/**
	 * The callback is used once: it receives the view on the first successful load and is then
	 * cleared.
	 */
	private class BannerListener extends AdListener
	{

		@NonNull
		private String adUnit;
		View bannerView;
		AdViewCallback adViewCallback;

		private BannerListener(@NonNull String adUnit, @NonNull View bannerView, AdViewCallback adViewCallback)
		{
			this.adUnit = adUnit;
			this.bannerView = bannerView;
			this.adViewCallback = adViewCallback;
		}

		@Override
		public void onAdLoaded()
		{
			super.onAdLoaded();
			Log.d(TAG, "Banner onAdLoaded");
			// The first load hands the view to the callback and marks the unit available. A later
			// load, such as a refresh, finds the callback null and only logs, so availability is
			// not reported again.
			if (adViewCallback != null) {
				adViewCallback.onAdViewLoaded(adUnit, bannerView);
				adViewCallback = null;
				bannerWrapper.notifyAvailabilityChanged(adUnit, true);
			} else {
				Log.d(TAG, "Banner onAdLoaded auto-refresh");
			}
		}

		@Override
		public void onAdFailedToLoad(int error)
		{
			super.onAdFailedToLoad(error);
			Log.d(TAG, "Banner onAdFailedToLoad: " + error);
			// Every failure marks the unit unavailable, even after an earlier success.
			bannerWrapper.notifyAvailabilityChanged(adUnit, false);
		}

		@Override
		public void onAdOpened()
		{
			super.onAdOpened();
			Log.d(TAG, "Banner onAdOpened");
			// Opening a banner is reported as a click, and the network is then asked to block its
			// interface.
			bannerWrapper.notifyClicked();
			notifyBlockInterface();
		}

		@Override
		public void onAdImpression()
		{
			super.onAdImpression();
			Log.d(TAG, "Banner onAdImpression");
		}
	}
}
