/*
 * Picks an AdSourceProvider by source type, or by creative id within a Manifest, besides a default
 * one; also builds an ad URL or gets an ad as a String.
 */
package com.pelmevex.android.service.mdos.network;

import com.pelmevex.android.service.manifest.AdSource;
import com.pelmevex.android.service.manifest.Manifest;

public interface AdSourceManager {
	public AdSourceProvider getDefaultProvider();
	public AdSourceProvider getAdProviderBySourceType(String sourceType);
	public AdSourceProvider getAdProviderByCreativeId(Long creativeId, Manifest manifest);
	
	public String getUrlForAdSource(String source, String id, String target);
	public String getAd(String sourceType, String id, String target);
	
	
	/**
	 * Takes an AdSource, which the generic AdSourceProvider setter takes as its Type.
	 */
	public void setAdSourceProperties(AdSource properties);
}
