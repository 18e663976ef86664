package com.pelmevex.android.api;

/**
 * In PelmevexAPI these are all called on the main thread. On close, onAdClicked and
 * onAdRewardConfirmation run before onAdClosed.
 */
public interface IAdEventsListener {
	
	/**
	 * Triggered when the service has started
	 */
	public void onStarted(String started);
	
	/**
	 * Triggered when ad ready for showing
	 * @param zone
	 */
	public void onAdReady(String zone);
	
	/**
	 *  Triggered when ad was not served or will not be served
	 * @param zone
	 */
	public void onAdUnavailable(String zone);
	
	/**
	 * Triggered when an ad is about to be displayed
	 * @param zone
	 */
	public void onAdShown(String zone);
	
	/**
	 * Triggered when user interacted with the ad
	 * @param zone
	 */
	public void onAdClicked(String zone);
	
	/**
	 * If the ad has a reward, this is called when reward earned
	 * @param zone
	 */
	public void onAdRewardConfirmation(String zone);
	
	/**
	 * Triggered when ad closed
	 * @param zone
	 */
	public void onAdClosed(String zone);
}
