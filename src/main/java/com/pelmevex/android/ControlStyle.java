package com.pelmevex.android;

/**
 * Type of close button.
 */
public interface ControlStyle {
	/**
	 * close button hidden, if no button is hidden while the ad is viewed, the video will 
	 * close automatically once it has finished.
	 */
	int NONE = 0;
	
	/**
	 * close button is embedded within the webview
	 */
	int EMBEDDED = 1;
	
	/**
	 * close button is bottom left corner
	 */
	int FULSCREEN = 2;
}
