/*
 * Adds, to AndroidDelegate and ProxyInterface, calls for start, going to background and
 * foreground, rotation, orientation changes, assets and player duration, playback-finished and
 * playback-state events, plus a will-close notice.
 */
package com.pelmevex.android.service.mdos.network;

import com.pelmevex.android.service.mdos.local.AndroidDelegate;

import java.util.Map;

import mdos.ProxyInterface;

public interface JSDelegate extends ProxyInterface, AndroidDelegate {
	public void start();
	
	public void applicationDidEnterBackground();
	public void applicationWillEnterForeground();
	
	public void shouldRotateToOrientation(String target);
	public void orientationWillChange();
	public void orientationDidChange(int from, int to, int duration);
	
	public Map<String, String> getAssets();
	
	public void playerDurationAvailable();
	public void playerPlaybackDidFinish();
	public void playerPlaybackStateDidChange();
	
	public void onWillClose();

}
