/*
 * Server manifest that read fills from JSON in a fixed order: first the ad source, then assets
 * keyed by id, then creatives keyed by id. Creatives hold only asset ids and look them up in the
 * package-private assets map, so a Creative must be resolved against the Manifest that parsed it.
 * The ETag is not taken from the JSON; it is stored only through setETag.
 */
package com.pelmevex.android.service.manifest;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server's manifest: ad source, creatives and their assets, refresh time (TTL, seconds) and
 * ETag. Kept on disk between starts, so Serializable.
 */
public class Manifest implements Serializable {

	/**
	 * The 3600-second default holds until a read supplies ttl. A later read without ttl keeps the
	 * current value, not the default.
	 */
	private long ttl = 3600;
	private String etag;
	private AdSource adSource;
	private boolean offlineMetrics;
	private final HashMap<Long, Creative> creatives = new HashMap<Long, Creative>();
	final HashMap<String, Asset> assets = new HashMap<String, Asset>();

	/**
	 * Reads the JSON form: ttl, offline_metrics, ad_source {type, uri_mapping}, creatives [{id,
	 * assets}] and assets [{id, url, size, mime_type}]; a part left out keeps its default.
	 */
	public void read(JSONObject json) throws JSONException {
		ttl = json.optLong("ttl", ttl);
		// Unlike ttl, a missing offline_metrics resets the flag to false on every read.
		offlineMetrics = json.optBoolean("offline_metrics");
		JSONObject source = json.optJSONObject("ad_source");
		if (source != null) {
			HashMap<String, String> mapping = new HashMap<String, String>();
			// If ad_source is present but lacks uri_mapping or type, this throws JSONException. By
			// then ttl and the flag have already changed, and no assets or creatives from this
			// read are added.
			JSONObject uris = source.getJSONObject("uri_mapping");
			for (Iterator<String> zones = uris.keys(); zones.hasNext();) {
				String zone = zones.next();
				mapping.put(zone, uris.getString(zone));
			}
			adSource = new MappedAdSource(source.getString("type"), mapping);
		}
		JSONArray list = json.optJSONArray("assets");
		// The maps are only added to and never cleared, so a second read merges with the first,
		// and a duplicate id keeps the entry parsed last.
		for (int i = 0; list != null && i < list.length(); i++) {
			Asset asset = new Asset(list.getJSONObject(i));
			assets.put(asset.id, asset);
		}
		list = json.optJSONArray("creatives");
		for (int i = 0; list != null && i < list.length(); i++) {
			Creative creative = new Creative(list.getJSONObject(i));
			creatives.put(creative.id, creative);
		}
	}

	public AdSource getAdSource() {
		return adSource;
	}

	public long getTTL() {
		return ttl;
	}

	public String getETag() {
		return etag;
	}

	public void setETag(String etag) {
		this.etag = etag;
	}

	public boolean isAssetDefined(String id) {
		return assets.containsKey(id);
	}

	public Creative getCreative(Long id) {
		return creatives.get(id);
	}

	public boolean hasOfflineMetrics() {
		return offlineMetrics;
	}
}
