/*
 * Adds a zone-to-URL map to the ad source type. The map given to the constructor is stored and
 * returned as the same object, so a change made through either reference is visible through the
 * other.
 */
package com.pelmevex.android.service.manifest;

import java.util.HashMap;

/**
 * Ad source that maps each zone to the URL of its ad.
 */
public class MappedAdSource extends AdSource {

	private final HashMap<String, String> uriMapping;

	public MappedAdSource(String type, HashMap<String, String> uriMapping) {
		super(type);
		this.uriMapping = uriMapping;
	}

	public HashMap<String, String> getUriMapping() {
		return uriMapping;
	}
}
