/*
 * Collects string fields for the manifest request. The constructor fills package, os and
 * os_version from the app and device, the id setters add app_id and session_id, and toString turns
 * the whole map into one JSON object.
 */
package com.pelmevex.android.service.manifest;

import android.content.Context;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The body of the manifest POST: app id, session id, package and OS, as JSON.
 */
public class ManifestRequest {

	private final Map<String, String> fields = new HashMap<String, String>();

	public ManifestRequest(Context context) {
		fields.put("package", context.getPackageName());
		fields.put("os", "Android");
		fields.put("os_version", Build.VERSION.RELEASE);
	}

	/**
	 * fields is keyed by name, so calling a setter again replaces the earlier value.
	 */
	public void setApplicationId(String applicationId) {
		fields.put("app_id", applicationId);
	}

	public void setSessionId(String sessionId) {
		fields.put("session_id", sessionId);
	}

	@Override
	public String toString() {
		return new JSONObject(fields).toString();
	}
}
