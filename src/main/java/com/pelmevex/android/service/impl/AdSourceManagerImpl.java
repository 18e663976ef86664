/*
 * Every ad lookup goes to one MappedAdProvider, whatever the source type or creative id.
 * setAdSourceProperties gives that provider the manifest's ad source. getUrlForAdSource and getAd
 * pass the zone id and target on to it. Because all lookups share this one provider, its settings
 * are whatever the last setAdSourceProperties call supplied.
 */
package com.pelmevex.android.service.impl;

import com.pelmevex.android.service.manifest.AdSource;
import com.pelmevex.android.service.manifest.Manifest;
import com.pelmevex.android.service.manifest.MappedAdSource;
import com.pelmevex.android.service.mdos.network.AdSourceManager;
import com.pelmevex.android.service.mdos.network.AdSourceProvider;

/**
 * The manifest's ad source maps zones to ad URLs, so every source type and creative is served by
 * one MappedAdProvider.
 */
public class AdSourceManagerImpl implements AdSourceManager {

	private final MappedAdProvider mappedProvider = new MappedAdProvider();

	@Override
	public AdSourceProvider getDefaultProvider() {
		return mappedProvider;
	}

	@Override
	public AdSourceProvider getAdProviderBySourceType(String sourceType) {
		return mappedProvider;
	}

	@Override
	public AdSourceProvider getAdProviderByCreativeId(Long creativeId, Manifest manifest) {
		return mappedProvider;
	}

	@Override
	public String getUrlForAdSource(String source, String id, String target) {
		// Both this method and getAd find the provider through getAdProviderBySourceType, which
		// ignores its argument and always returns mappedProvider.
		return getAdProviderBySourceType(source).getUrl(id, target);
	}

	@Override
	public String getAd(String sourceType, String id, String target) {
		return getAdProviderBySourceType(sourceType).getAd(id, target);
	}

	/**
	 * A source that maps no zones (or none) leaves the provider unset, so its ads are null.
	 */
	@Override
	public void setAdSourceProperties(AdSource properties) {
		// The instanceof test turns a plain AdSource, which has no URI mapping, into null instead
		// of casting it, so no ClassCastException is thrown.
		mappedProvider.setAdSourceProperties(
				properties instanceof MappedAdSource ? (MappedAdSource) properties : null);
	}
}
