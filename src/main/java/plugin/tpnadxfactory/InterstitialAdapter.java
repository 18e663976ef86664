/*
 * Wraps a Google Mobile Ads interstitial so the plugin can cache it and later show it as an
 * AdObject. load builds the InterstitialAd, makes a new adapter its listener, and starts the
 * request on the UI thread. The SDK's callbacks then report success or failure to the load
 * listener, and clicks and closes to the interstitial wrapper. show also runs on the UI thread.
 */
package plugin.tpnadxfactory;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.util.Log;

import br.com.draderex.tpnads.AdObject;
import br.com.draderex.tpnads.AdObjectLoadedListener;
import br.com.draderex.tpnads.InterstitialWrapper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

/**
 * One instance is both the SDK listener and the AdObject handed back on success, so the stored
 * object is tied to the ad it shows.
 */
class InterstitialAdapter extends AdListener implements AdObject
{
	@NonNull private final InterstitialAd view;
	@NonNull private final AdObjectLoadedListener loadListener;
	@NonNull private final InterstitialWrapper interstitialWrapper;

	private InterstitialAdapter(@NonNull final InterstitialAd view, @NonNull final AdObjectLoadedListener loadListener, @NonNull InterstitialWrapper interstitialWrapper)
	{
		this.view = view;
		this.loadListener = loadListener;
		this.interstitialWrapper = interstitialWrapper;
	}

	static public void load(@NonNull Activity activity, @NonNull String adUnitId, boolean hasUserConsent, @NonNull InterstitialWrapper interstitialWrapper, @NonNull final AdObjectLoadedListener listener)
	{
		final InterstitialAd view = new InterstitialAd(activity);
		view.setAdUnitId(adUnitId);
		// The listener is set before the request is posted, so no load callback can arrive without
		// it.
		view.setAdListener(new InterstitialAdapter(view, listener, interstitialWrapper));
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// The consent flag passed in at load time decides the request that is built here.
				view.loadAd(AdxUtil.createAdRequest(hasUserConsent));
			}
		});
	}

	@Override
	public void onAdClosed()
	{
		super.onAdClosed();
		Log.d("AdX", "Interstitial onAdClosed");
		// The close is keyed by the ad unit id read back from the view, which is the id given to
		// load.
		interstitialWrapper.notifyClosed(view.getAdUnitId());
	}

	@Override
	public void onAdLoaded()
	{
		super.onAdLoaded();
		Log.d("AdX", "Interstitial onAdLoaded");
		// Passing this adapter lets the caller keep it and later call show on the same loaded ad.
		loadListener.onAdObjectLoaded(this);
	}

	@Override
	public void onAdFailedToLoad(int error)
	{
		super.onAdFailedToLoad(error);
		Log.d("AdX", "Interstitial onAdFailedToLoad, error code:" + error);
		loadListener.onAdObjectFailedToLoad();
	}

	@Override
	public void onAdOpened()
	{
		Log.d("AdX", "Interstitial onAdOpened");
	}

	@Override
	public void onAdLeftApplication()
	{
		Log.d("AdX", "Interstitial onAdLeftApplication");
		// Leaving the app is the only event reported as a click.
		interstitialWrapper.notifyClicked();
	}

	@Override
	public void show(@NonNull Activity activity)
	{
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				view.show();
			}
		});
	}
}
