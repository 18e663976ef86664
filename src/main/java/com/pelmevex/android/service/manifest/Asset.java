/*
 * Built from one entry of the manifest's assets array. id and url are required and throw
 * JSONException when missing; size defaults to 0 and mimeType to an empty string.
 */
package com.pelmevex.android.service.manifest;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One file of a creative: its id is also its file name in the asset folder.
 */
public class Asset implements Serializable {

	public final String id;
	public final String url;
	public final long size;
	public final String mimeType;

	public Asset(JSONObject json) throws JSONException {
		id = json.getString("id");
		url = json.getString("url");
		size = json.optLong("size");
		mimeType = json.optString("mime_type");
	}
}
