/*
 * Sends one tracking event as an HTTP GET built from a URL template and optional header templates,
 * replacing %NAME% placeholders with event data, ad state and global Macros values. postEvent
 * first applies the ad-tracking opt-out when configured, then buildHeader and buildUrl fill in the
 * request. Only the OnTargeting event reads the response, turning a JSON array of key/val objects
 * into targeting keywords. Unknown header macros are skipped, while URL placeholders that have no
 * data are blanked.
 */
package com.pelmevex.android.trackers;

import com.pelmevex.android.service.PelmeVexService;
import com.pelmevex.android.service.impl.Loggy;
import com.pelmevex.android.workflow.AdState;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONObject;

public class Tracker {

	final String type;
	final boolean noSendOnDoNotTrack;
	String templatedURL;
	Map<String, String> header = null;

	public Tracker(String type, String templatedURL,
			Map<String, String> header, boolean noSendOnDoNotTrack) {
		this.type = type;
		this.noSendOnDoNotTrack = noSendOnDoNotTrack;
		// %TRACKER_TYPE% is filled in once here, so the stored template carries only per-event
		// placeholders.
		this.templatedURL = templatedURL.replace("%TRACKER_TYPE%", type);
		this.header = header;
	}

	public String getType() {
		return type;
	}

	public void postEvent(String eventName, String value, Macros macros,
			AdState adState) throws Exception {
		// Only trackers built with noSendOnDoNotTrack check the opt-out flag; all others send
		// regardless of it.
		if (noSendOnDoNotTrack) {
			if (PelmeVexService.getAdTrackingOptOutFlag()) {
				return;
			}
		}
		BasicHttpParams httpParameters = new BasicHttpParams();
		// Connect timeout is 120 s and read timeout is 60 s; execute blocks the calling thread for
		// up to these limits.
		HttpConnectionParams.setConnectionTimeout(httpParameters, 120000);
		HttpConnectionParams.setSoTimeout(httpParameters, 60000);

		HttpClient httpClient = new DefaultHttpClient(httpParameters);
		HttpGet httpGet = new HttpGet();
		buildHeader(eventName, macros, adState, httpGet);
		buildUrl(eventName, value, adState, httpGet);

		HttpResponse response = httpClient.execute(httpGet);
		if ("OnTargeting".equals(eventName)) {
			Map<String, String> map = getResponseAsDictionary(response,
					eventName);
			// map is null when the status is not 200 or the body is not a valid array, and it is
			// passed on as null.
			PelmeVexService.setAdditionalTargetingKeywords(map);
		}
		// The client is this event's own: shutting it down closes its connection, read or not.
		httpClient.getConnectionManager().shutdown();
	}

	private String getResponseAsText(HttpResponse response, String eventName) {
		try {
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode == 304) {
				Loggy.log("TRACKERS",
						"status 304 not modified received... doing nothing... ");
				return null;
			}
			// Any status other than 200, other 2xx codes included, yields null without reading the
			// body.
			if (statusCode != 200) {
				Loggy.log("TRACKERS", "invalid status code " + statusCode);
				return null;
			}
			InputStream in = response.getEntity().getContent();
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(in));
			StringWriter writer = new StringWriter();
			char[] chars = new char[4096];
			int read = reader.read(chars);
			// Reads the body in 4096-char chunks with the default charset until read returns -1.
			while (read >= 0) {
				writer.write(chars, 0, read);
				read = reader.read(chars);
			}
			reader.close();
			return writer.toString();
		} catch (IOException e) {
			Loggy.log("TRACKERS", "io exception occured processing response for "
					+ eventName);
			return null;
		}
	}

	private Map<String, String> getResponseAsDictionary(HttpResponse response,
			String eventName) {
		String jsonData = getResponseAsText(response, eventName);
		if (jsonData == null) {
			return null;
		}
		try {
			Map<String, String> result = new Hashtable<String, String>();
			JSONArray array = new JSONArray(jsonData);
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				// Each element must be an object with key and val entries. A later duplicate key
				// overwrites an earlier one, and one malformed element discards the whole map.
				result.put(item.getString("key"), item.getString("val"));
			}
			return result;
		} catch (Exception e) {
			Loggy.log("TRACKERS",
					"could not parse targeting json properly for " + eventName);
			return null;
		}
	}

	private void buildUrl(String eventName, String value, AdState adState,
			HttpRequestBase httpRequest) throws URISyntaxException,
			UnsupportedEncodingException {

		Loggy.tracker("TRACKER event " + eventName);
		// With eventName Click and value "a b", the fragment e=%EVENT_NAME%&v=%VALUE% becomes
		// e=Click&v=a+b, because URLEncoder turns a space into +; the event name is inserted
		// unencoded.
		String localTemplateUrl = templatedURL
				.replace("%EVENT_NAME%", eventName).replace("%VALUE%", URLEncoder.encode(value, "UTF-8"))
				.replace("%RAND%", Macros.random());

		String finalURL = "";

		if (adState == null) {
			finalURL = stateIsNull(localTemplateUrl);
		} else {

			// Ad fields come from the AdState stored in Macros under the passed state's zone, not
			// from the passed object; if none is stored, the state is treated as absent.
			if (Macros.getInstance().macros.containsKey("%ADSTATE%")) {
				HashMap<String, AdState> localAdStates = (HashMap<String, AdState>) Macros
						.getInstance().macros.get("%ADSTATE%");

				AdState adStateLocal = null;
				if (localAdStates.containsKey(adState.getZone())) {
					adStateLocal = localAdStates.get(adState.getZone());

				}

				if (adStateLocal != null) {

					finalURL = localTemplateUrl.replace("%ZONE%",
							URLEncoder.encode(adStateLocal.getZone(), "UTF-8"));
					finalURL = finalURL.replace("%LINE_ITEM_ID%",
							URLEncoder.encode(adStateLocal.getLineItemId(),
									"UTF-8"));
					finalURL = finalURL
							.replace("%ORDID%",
									URLEncoder.encode(adStateLocal.getOrderId(),
											"UTF-8"));
					finalURL = finalURL
							.replace("%ADVERTISER_ID%",
									URLEncoder.encode(adStateLocal.getAdId(),
											"UTF-8"));
					finalURL = finalURL.replace("%CRID%",
							URLEncoder.encode(adStateLocal.getCreativeId(),
									"UTF-8"));
					// The duration placeholder is always blanked on this path.
					finalURL = finalURL.replace("%VIDEO_DURATION%", "");

					finalURL = finalURL.replace("%DFP_URL%",
							URLEncoder.encode(adStateLocal.getLocalUrl(),
									"UTF-8"));
				} else {
					finalURL = stateIsNull(localTemplateUrl);
				}

			} else {
				finalURL = stateIsNull(localTemplateUrl);
			}
		}
		// Characters in the built URL that are not valid in a URI make this throw
		// URISyntaxException out of postEvent, and no request is sent.
		httpRequest.setURI(new URI(finalURL));
	}

	private String stateIsNull(String localTemplateUrl)
			throws UnsupportedEncodingException {
		String finalURL;
		String zoneName = "";
		if (Macros.getInstance().macros.containsKey("%ZONE%")) {
			zoneName = (String) Macros.getInstance().macros.get("%ZONE%");
		}

		// The zone falls back to an empty string when no global %ZONE% macro exists; each key in
		// Macros.APPTRAK_FIELDS is then removed from the URL.
		finalURL = localTemplateUrl.replace("%ZONE%",
				URLEncoder.encode(zoneName, "UTF-8"));

		for (String key : Macros.APPTRAK_FIELDS) {
			finalURL = finalURL.replace(key, "");
		}
		return finalURL;
	}

	private void buildHeader(String eventName, Macros macros, AdState adState,
			HttpRequestBase httpRequest) {
		if (header == null)
			return;
		for (Map.Entry<String, String> entry : header.entrySet()) {
			String value = entry.getValue();
			if (value == null)
				continue;
			int length = value.length();
			if (length == 0)
				continue;
			// A value is sent literally when it is shorter than two characters or does not both
			// start and end with %; for example "%" is sent as is, while "%ZONE%" is looked up.
			if (length < 2) {
				httpRequest.setHeader(entry.getKey(), value);
				continue;
			}
			if (value.charAt(0) != '%' || value.charAt(length - 1) != '%') {
				httpRequest.setHeader(entry.getKey(), value);
				continue;
			}
			// Lookup order is the Macros passed in, then the ad state, then the two built-in
			// names; a macro that none of them resolves drops that header entirely.
			String macroValue = macros.get(value);
			if (macroValue == null && adState != null) {
				macroValue = adState.get(value);
			}
			if (macroValue == null) {
				if (value.equals("%EVENT_NAME%"))
					macroValue = eventName;
				if (value.equals("%TRACKER_TYPE%"))
					macroValue = type;
			}

			if (macroValue == null) {
				Loggy.log("TRACKERS", "unknown macro " + value
						+ " can't replace");
				continue;
			}
			httpRequest.setHeader(entry.getKey(), macroValue);
		}
	}

	public String getTemplatedURL() {
		return templatedURL;
	}
}
