/*
 * Covers the engine's lifecycle (initialized, started, stopped, error) and each ad state's
 * created, loaded, failed and closed events. A close also carries whether a reward came and the
 * vars gathered for it.
 */
package com.pelmevex.android.service;

import com.pelmevex.android.workflow.AdState;

import java.util.HashMap;

/**
 * Receives the engine's broadcasts, as PelmeVex relays them to the one listener it holds.
 */
public interface PelmeVexServiceListener {
	public void onDeviceInitialized();
	public void onServiceStarted();
	public void onServiceStopped();
	public void onError(int errorCode, String message);

	public void onControllerCreated(AdState controller);
	public void onAdDidLoad(AdState controller);
	public void onAdDidFail(AdState controller);
	public void onAdClosed(AdState controller, boolean rewardReceived, HashMap<String, String> mbrixVars);
}
