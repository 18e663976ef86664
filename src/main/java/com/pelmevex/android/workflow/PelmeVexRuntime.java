/*
 * Gives workflow code the device manager's sub-managers and the running service, plus helpers for
 * pulling values out of ad responses and fetching URLs. All fetches share one lazily built, pooled
 * HTTP client. doStreamGet returns the body stream of a 200 response, unwrapping gzip, and
 * doStringGet reads that stream fully into a string.
 */
package com.pelmevex.android.workflow;

import com.pelmevex.android.service.PelmeVexService;
import com.pelmevex.android.service.mdos.network.AdSourceManager;
import com.pelmevex.android.service.mdos.network.DeviceManager;
import com.pelmevex.android.service.mdos.network.ManifestManager;
import com.pelmevex.android.service.mdos.network.StorageManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.URI;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.cookie.CookieOrigin;
import org.apache.http.cookie.CookieSpec;
import org.apache.http.cookie.CookieSpecFactory;
import org.apache.http.cookie.MalformedCookieException;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.impl.cookie.BrowserCompatSpec;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class PelmeVexRuntime {

	DeviceManager deviceManager;

	public PelmeVexRuntime(DeviceManager deviceManager) {
		this.deviceManager = deviceManager;
	}

	public DeviceManager getDeviceManager() {
		return deviceManager;
	}

	public ManifestManager getManifestManager() {
		return deviceManager.getManifestManager();
	}

	public AdSourceManager getAdSourceManager() {
		return deviceManager.getAdSourceManager();
	}

	public void engineStop() {
		// Goes through the service's static instance, so the service must be running before this
		// is called.
		PelmeVexService.instance.engineStop();
	}

	public void notifyError(int errorCode, String info) {
		PelmeVexService.instance.notifyError(errorCode, info);
	}

	public StorageManager getStorageManager() {
		return deviceManager.getStorageManager();
	}

	/**
	 * With no JSON object, group 1 of the regex is taken from the raw response text; otherwise the
	 * value under keyname is read, and a JSONException becomes null.
	 */
	public static String getStringFromDFPResponse(String result, JSONObject json, String re, String keyname) {

		if (json == null) {
			return PelmeVexRuntime.getRegEx(result, re, 1);
		} else {
			try {
				return PelmeVexRuntime.getStringFromJSONNode(json, keyname);
			} catch (JSONException e) {
				return null;
			}
		}
	}

	/*
	 * Returns the given group of the first match of pattern in input
	 */
	public static String getRegEx(String input, String pattern, int groupNum) {
		if (input == null) {
			return null;
		}
		// The pattern is compiled on every call, and group throws IndexOutOfBoundsException when
		// groupNum exceeds the pattern's group count.
		Pattern pat = Pattern.compile(pattern);
		Matcher mat = pat.matcher(input);
		if (!mat.find()) {
			return null;
		}
		// This can still be null when the requested group took no part in the match.
		return mat.group(groupNum);
	}

	public static String getStringFromJSONNode(JSONObject json, String nodeName)
			throws JSONException {
		if (json == null) {
			return null;
		}
		JSONObject node;
		// Only top-level keys are looked up; an absent key gives null rather than an exception.
		if (json.has(nodeName)) {
			node = json;
		} else {
			return null;
		}
		String returnString = node.getString(nodeName);
		return returnString;
	}

	HttpClient httpClient;

	private boolean isGzipped(HttpResponse response) {
		Header contentEncoding = response.getFirstHeader("Content-Encoding");
		return contentEncoding != null
				&& contentEncoding.getValue().equalsIgnoreCase("gzip");
	}

	/**
	 * Synchronized so that concurrent first callers build a single client; every later call
	 * returns the cached one.
	 */
	private synchronized HttpClient getHttpClient() {
		if (httpClient != null) {
			return httpClient;
		}

		// Setup timeouts
		HttpParams params = new BasicHttpParams();
		// Connecting may take up to 120000 ms (two minutes), and a read may wait up to 60000 ms
		// (one minute) for data.
		HttpConnectionParams.setConnectionTimeout(params, 120000);
		HttpConnectionParams.setSoTimeout(params, 60000);

		// Setup connection pooling
		ConnManagerParams.setMaxTotalConnections(params, 1000);
		// The pool allows up to 1000 connections in all and 100 to any one host.
		ConnPerRouteBean connPerRoute = new ConnPerRouteBean(100);
		ConnManagerParams.setMaxConnectionsPerRoute(params, connPerRoute);

		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory
				.getSocketFactory(), 443));

		// The thread-safe manager lets the single shared client serve requests from several
		// threads at once.
		ClientConnectionManager cm = new ThreadSafeClientConnManager(params,
				schemeRegistry);

		// Setup DefaultHttpClient
		DefaultHttpClient client = new DefaultHttpClient(cm, params);
		CookieSpecFactory csf = new CookieSpecFactory() {
			public CookieSpec newInstance(HttpParams params) {
				return new BrowserCompatSpec() {

					@Override
					public void validate(Cookie cookie, CookieOrigin origin)
							throws MalformedCookieException {
						// Allow all cookies
					}
				};
			}
		};

		// The custom spec only takes effect because the client's cookie policy below selects it by
		// this same name.
		client.getCookieSpecs().register("sleasy", csf);
		// The cookie store lives with the cached client, so cookies received on one request are
		// sent on later ones.
		client.setCookieStore(new BasicCookieStore());
		client.getParams().setParameter(ClientPNames.COOKIE_POLICY, "sleasy");
		httpClient = client;
		return httpClient;
	}

	public InputStream doStreamGet(URI uri, Map<String, String> headers)
			throws Exception {
		HttpClient httpClient = getHttpClient();
		HttpRequestBase method = new HttpGet(uri);
		if (headers != null) {
			for (Map.Entry<String, String> header : headers.entrySet()) {
				// setHeader replaces any header already present under the same name, so each map
				// entry yields one header.
				method.setHeader(header.getKey(), header.getValue());
			}
		}
		HttpResponse httpResponse = httpClient.execute(method);
		int code = httpResponse.getStatusLine().getStatusCode();
		// Any status but 200, including other 2xx codes, is thrown as an exception; its body is
		// consumed first, which hands the connection back to the pool.
		if (code != 200) {
			EntityUtils.consume(httpResponse.getEntity());
			throw new Exception(uri + " failed to download. HttpResponse: "
					+ code);
		}
		InputStream is = httpResponse.getEntity().getContent();
		// A gzip Content-Encoding header makes the body be unwrapped here, so callers always read
		// plain bytes.
		if (isGzipped(httpResponse)) {
			is = new GZIPInputStream(is);
		}
		return is;
	}

	public String doStringGet(URI uri, String encoding,
			Map<String, String> headers) throws Exception {
		InputStream result = doStreamGet(uri, headers);
		// The encoding is a charset name, and an unsupported name throws before anything is read.
		BufferedReader br = new BufferedReader(new InputStreamReader(result,
				encoding));
		StringWriter writer = new StringWriter();

		char[] buffer = new char[4096];
		// The offset stays 0 because each read refills the buffer from its start, and actual is
		// how many chars that read produced.
		int offset = 0;
		try {
			int actual = br.read(buffer);
			// read returns -1 at end of stream, which ends the loop; a read of 0 chars still
			// loops.
			while (actual >= 0) {
				writer.write(buffer, offset, actual);
				actual = br.read(buffer);
			}
		} finally {
			// Closing the reader also closes the response stream beneath it, after a read error too.
			br.close();
		}
		return writer.toString();
	}

}
