package com.pelmevex.android.api;

import android.content.Context;

/**
 * Expected order: call initialize once, load a zone, then show it after onAdReady. Pair onResume
 * and onPause with the activity lifecycle. In PelmevexAPI, the two-argument show passes newTask
 * as false.
 */
public interface IPelmevexAPI {

	/**
	 * Set up callbacks and load API 
	 * 
	 * @param context
	 * @param baseurl
	 * @param appId
	 * @param listener
	 */
	public void initialize(Context context, String baseurl, String appId,IAdEventsListener listener);
	
	/**
	 * Set up callbacks and load API, loggy - to display debug statements in the app
	 * 
	 * @param context
	 * @param baseurl
	 * @param appId
	 * @param listener
	 * @param loggy
	 */
	public void initialize(Context context, String baseurl, String appId,IAdEventsListener listener, boolean loggy);
	
	/**
	 * Load an ad for the given zone
	 * 
	 * @param context
	 * @param zone
	 */
	public void load(Context context, String zone);
	
	/**
	 * Shows an ad for the given zone
	 * 
	 * @param context
	 * @param zone
	 */
	public void show(Context context, String zone);

	/**
	 * Shows an ad for the given zone
	 * 
	 * @param context
	 * @param zone
	 * @param newTask
	 */
	public void show(Context context, String zone,boolean newTask);
	
	/**
	 * Notifies the API that the app is being resumed
	 * 
	 * @param context
	 */
	public void onResume(Context context);
	
	/**
	 * Notifies the API that the app is being paused
	 * 
	 * @param context
	 */
	public void onPause(Context context);
	
	/**
	 * Notifies the API that the app is being destroyed
	 * 
	 * @param context
	 */
	public void onDestroy(Context context);
}
