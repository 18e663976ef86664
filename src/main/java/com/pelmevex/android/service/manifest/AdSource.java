/*
 * Serializable and immutable holder of the ad source type string, so a manifest saved to disk
 * restores it exactly as it was read.
 */
package com.pelmevex.android.service.manifest;

import java.io.Serializable;

/**
 * The manifest's ad source; its type names the AdState kind that AdStateFactory creates.
 */
public class AdSource implements Serializable {

	private final String type;

	public AdSource(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}
}
