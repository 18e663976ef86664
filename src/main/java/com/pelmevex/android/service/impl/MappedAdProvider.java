/*
 * Serves ads by looking up each zone in a fixed zone-to-URL mapping held in the mapped ad source
 * properties and retrieving that URL; the MIME type plays no part, and nothing is fetched until
 * properties have been set.
 */
package com.pelmevex.android.service.impl;

import com.pelmevex.android.service.manifest.MappedAdSource;

public class MappedAdProvider extends AdProviderBase<MappedAdSource> {

	/**
	 * {@inheritDoc}
	 *
	 * @see com.pelmevex.android.service.mdos.network.AdSourceProvider#getAd(String, String)
	 */
	@Override
	public String getAd(String mimeType, String zone) {
		if (props == null) {
			Loggy.adprovider("unable to fetch ad for zone " + zone + " ad source properties unset");
			return null;
		}
		String adUrl = getUrl(mimeType, zone);
		return retrieve(adUrl, null);
	}
	
	/**
	 * {@inheritDoc}
	 *
	 * @see AdProviderBase#getUrl(String, String)
	 */
	@Override
	public String getUrl(String mimeType, String zone) {
		if (props == null) {
			Loggy.adprovider("unable to fetch url for zone " + zone + " ad source properties unset");
			return null;
		}
		// A zone missing from the mapping yields null, which getAd() then passes straight to
		// retrieve().
		return props.getUriMapping().get(zone);
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see AdProviderBase#getLogicalUrl(String, String)
	 */
	@Override
	public String getLogicalUrl(String mimeType, String zone) {
		// The logical URL is the same mapped URL, so it also ignores the MIME type.
		return getUrl(mimeType, zone);
	}
}
