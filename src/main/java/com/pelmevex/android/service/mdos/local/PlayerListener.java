/*
 * Player forwards play, pause, stop, fullscreen, control style and frame calls here, and divides
 * currentPlaybackTime by 1000 to report seconds.
 */
package com.pelmevex.android.service.mdos.local;

public interface PlayerListener {
	public void play();
	public void pause();
	public void stop();
	public void setFullscreen();
	
	public void setControlStyle(int style);
	
	public int currentPlaybackTime();
	
	public void setFrame(int x, int y, int width, int height);
}
