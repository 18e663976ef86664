/*
 * Single shared instance that ad states call at each step of their life. Requests, loads, failures
 * and rewards become TrackerManager events tagged with the state's type. Loads and failures are
 * also broadcast through PelmeVexService.instance, with the zone in the bundle. Showing an ad is
 * handed to the state's request event instead.
 */
package com.pelmevex.android.workflow;

import android.content.Context;
import android.os.Bundle;

import com.pelmevex.android.service.PelmeVexService;
import com.pelmevex.android.trackers.TrackerManager;

/**
 * Turns an ad state's steps into tracker events and the service's broadcasts (zone under
 * "adunit").
 */
public class Notifier {

	private static final Notifier instance = new Notifier();

	public static Notifier getInstance() {
		return instance;
	}

	public void loadHtml(Context c, AdState state) {
		TrackerManager.getInstance().postEvent(TrackerManager.OnAdRequested, state.getType(), state);
	}

	/**
	 * forListener also keeps the state for PelmeVex.setServiceListener to replay until a listener
	 * has taken the load.
	 */
	public void notifyLoaded(AdState state, boolean forListener) {
		if (forListener) {
			PelmeVexService.addAdStateForListener(state);
		}
		TrackerManager.getInstance().postEvent(TrackerManager.OnAdReady, state.getType(), state);
		broadcast("ad-did-load", state);
	}

	public void notifyFailed(Context c, AdState state) {
		TrackerManager.getInstance().postEvent(TrackerManager.OnAdUnavailable, state.getType(), state);
		broadcast("ad-did-fail", state);
	}

	public void notifyAdShown(Context c, AdState state) {
		// Posts no tracker event and sends no broadcast; showing is left to the request event.
		state.getRequestEvent().show();
	}

	public void notifyRewardConfirmation(Context c, AdState state) {
		TrackerManager.getInstance().postEvent(TrackerManager.OnAdRewarded, state.getType(), state);
	}

	/**
	 * Only the zone goes into the bundle, so receivers tell a load from a failure by the action
	 * string.
	 */
	private void broadcast(String action, AdState state) {
		Bundle data = new Bundle();
		data.putString("adunit", state.getZone());
		PelmeVexService.instance.notify(action, data);
	}
}
