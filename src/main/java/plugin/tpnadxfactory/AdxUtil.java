/*
 * Builds AdMob and Publisher ad requests that differ only in their builder type. Without user
 * consent, both attach the AdMobAdapter extras bundle with npa set to "1"; with consent they are
 * built with no extras.
 */
package plugin.tpnadxfactory;

import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;

/**
 * Ad requests that carry the user's consent choice: without consent they ask for
 * non-personalized ads ("npa").
 */
class AdxUtil
{
	static AdRequest createAdRequest(boolean hasUserConsent)
	{
		AdRequest.Builder builder = new AdRequest.Builder();
		if (!hasUserConsent)
		{
			builder.addNetworkExtrasBundle(AdMobAdapter.class, nonPersonalized());
		}
		return builder.build();
	}

	static PublisherAdRequest createAdRequestforBanner(boolean hasUserConsent)
	{
		PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();
		if (!hasUserConsent)
		{
			builder.addNetworkExtrasBundle(AdMobAdapter.class, nonPersonalized());
		}
		return builder.build();
	}

	private static Bundle nonPersonalized()
	{
		// A new Bundle is made on every call, so no two requests share one extras object.
		Bundle extras = new Bundle();
		extras.putString("npa", "1");
		return extras;
	}
}
