/*
 * The activity looks up the zone's AdState, builds a JavaScript-enabled WebView over the ad's page
 * and exposes itself to that page. The page then drives the state through ready,
 * rewardConfirmation, openURL and attribution, and reads device, session and social data back. The
 * closed flag makes finish report the close only once.
 */
package com.pelmevex.android.service;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.pelmevex.android.service.mdos.local.AndroidDelegate;
import com.pelmevex.android.service.mdos.local.Player;
import com.pelmevex.android.workflow.AdState;

import java.util.HashMap;
import java.util.Map;

/**
 * The ad screen: shows the ad's local page ("url") for the zone ("adunit") and is the
 * AndroidDelegate that page calls, as "pelmevex". Finishing it, by the page's close or by back,
 * closes the ad and reports the close to the service.
 */
public class AdViewActivity extends Activity implements AndroidDelegate {

	/**
	 * Taken from PelmeVexService by zone in onCreate, so the zone's state must be stored before
	 * the activity starts.
	 */
	private AdState state;
	private boolean closed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		state = PelmeVexService.getByZone(getIntent().getStringExtra("adunit"));
		state.notifyShow();
		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		// The page can reach only the methods marked @JavascriptInterface, under this name.
		webView.addJavascriptInterface(this, "pelmevex");
		webView.loadUrl(getIntent().getStringExtra("url"));
		setContentView(webView);
	}

	@Override
	public void finish() {
		// A page close followed by back would call finish twice; the flag limits notifyClose and
		// adClosed to the first call.
		if (!closed) {
			closed = true;
			state.notifyClose();
			PelmeVexService.instance.adClosed(state);
		}
		super.finish();
	}

	/** The page has shown the ad. */
	@JavascriptInterface
	public void ready() {
		state.notifyAdShown(this);
	}

	@JavascriptInterface
	public void close() {
		// Bridge calls arrive on the WebView's background thread, so finish is posted to the UI
		// thread.
		runOnUiThread(new Runnable() {
			public void run() {
				finish();
			}
		});
	}

	@JavascriptInterface
	public void rewardConfirmation() {
		state.notifyRewardConfirmation(this);
	}

	/** A click: the URL opens outside the ad. */
	@JavascriptInterface
	public void openURL(String url) {
		state.clicked = true;
		// NEW_TASK starts the link in its own task, apart from this activity.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	/** The page's properties go with the ad's vars to the close. */
	@JavascriptInterface
	public boolean attribution(HashMap<String, String> properties) {
		state.setMbrixVars(properties);
		return true;
	}

	@JavascriptInterface
	public int getOrientation() {
		// This is Configuration.orientation, which is 1 for portrait and 2 for landscape.
		return getResources().getConfiguration().orientation;
	}

	@JavascriptInterface
	public Map<String, String> getSocialVars() {
		return PelmeVexService.getSocialVars();
	}

	@JavascriptInterface
	public Player _newPlayer(String url) {
		return new Player(PelmeVexService.instance, url);
	}

	@JavascriptInterface
	public boolean twitterCanTweet() {
		return false;
	}

	@JavascriptInterface
	public Map<String, String> getSystemInfo() {
		Map<String, String> info = new HashMap<String, String>();
		info.put("os", "Android");
		info.put("os-version", Build.VERSION.RELEASE);
		info.put("model", Build.MODEL);
		return info;
	}

	@JavascriptInterface
	public Map<String, String> getSession() {
		Map<String, String> session = new HashMap<String, String>();
		session.put("session-id", PelmeVexService.getSessionId());
		return session;
	}
}
