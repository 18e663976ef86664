/*
 * Reads a creative's id and its ordered list of asset ids. Those ids are resolved against a
 * Manifest's asset table only when getAssets is called.
 */
package com.pelmevex.android.service.manifest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A creative of the manifest: the ids of its assets.
 */
public class Creative implements Serializable {

	/**
	 * Package-private so that Manifest.read can use it as the key in its creatives map.
	 */
	final long id;
	private final ArrayList<String> assetIds = new ArrayList<String>();

	public Creative(JSONObject json) throws JSONException {
		id = json.getLong("id");
		JSONArray ids = json.getJSONArray("assets");
		for (int i = 0; i < ids.length(); i++) {
			assetIds.add(ids.getString(i));
		}
	}

	/**
	 * Asset id to asset, in the creative's order, from the manifest's assets.
	 */
	public Map<String, Asset> getAssets(Manifest manifest) {
		Map<String, Asset> assets = new LinkedHashMap<String, Asset>();
		for (String assetId : assetIds) {
			// An id that the manifest does not define still gets a key, mapped to null. An id
			// repeated in the list keeps a single entry at its first position.
			assets.put(assetId, manifest.assets.get(assetId));
		}
		return assets;
	}
}
