/*
 * Gives ad providers one shared way to hold their source settings and fetch text.
 * setAdSourceProperties stores the typed settings in props for subclasses to read. retrieve sends
 * GET requests through a single static PelmeVexRuntime that every provider instance uses.
 */
package com.pelmevex.android.service.impl;

import com.pelmevex.android.service.mdos.network.AdSourceProvider;
import com.pelmevex.android.workflow.PelmeVexRuntime;

import java.net.URI;
import java.util.Map;

/**
 * Base of the ad providers: holds the ad source properties and fetches ads over HTTP.
 */
public abstract class AdProviderBase<Type> implements AdSourceProvider<Type> {

	private static final PelmeVexRuntime http = new PelmeVexRuntime(null);

	protected Type props;

	@Override
	public void setAdSourceProperties(Type properties) {
		props = properties;
	}

	/**
	 * The body of a GET of url, or null when there is no url or the request fails.
	 */
	protected String retrieve(String url, Map<String, String> headers) {
		if (url == null) {
			return null;
		}
		// Two kinds of failure end up here: a malformed url makes new URI throw, and the GET
		// itself can throw. Both are logged under ADPROVIDER and become null, so callers see the
		// same result as for a missing url.
		try {
			return http.doStringGet(new URI(url), "UTF-8", headers);
		} catch (Exception e) {
			Loggy.adprovider("unable to retrieve " + url + ": " + e);
			return null;
		}
	}
}
