package com.pelmevex.android.service.mdos.local;

import com.pelmevex.android.ControlStyle;
import com.pelmevex.android.service.PelmeVexService;
import com.pelmevex.android.service.impl.Loggy;
import com.pelmevex.android.service.player.PlaybackState;

/**
 * Playback state and frame for one url. Commands go to the PlayerListener when one is set;
 * otherwise only local fields change.
 */
public class Player {

	private final PelmeVexService context;
	private final String url;

	/**
	 * Volatile so values written on one thread are seen by readers on another. Updates to several
	 * fields together are not atomic.
	 */
	private volatile PlayerListener listener;
	private volatile int x;
	private volatile int y;
	private volatile int width;
	private volatile int height;
	private volatile int duration;
	private volatile int currentPlaybackTime;
	private volatile int playbackState;
	private volatile int controlStyle;
	
	/**
	 * Times are stored in milliseconds and returned in seconds, e.g. 2500 gives 2.5f.
	 */
	private static final int TIME_FACTOR = 1000;
	
	public Player(PelmeVexService context, String url) {
		this.context = context;
		this.url = url;
		
		x = 0;
		y = 0;
		width = 0;
		height = 0;
		duration = 0;
		currentPlaybackTime = 0;
		playbackState = PlaybackState.STOPPED;	// Default state for the player is STOPPED
		controlStyle = ControlStyle.EMBEDDED;
	}
	
	public String getUrl() {
		return url;
	}

	public void setlistener(PlayerListener listener) {
		this.listener = listener;
	}

	public void play() {
		Loggy.player("play()");
		// With a listener, playbackState is left unchanged here; it changes only through
		// setPlaybackState.
		if (listener != null)
			listener.play();
		else{
			playbackState = PlaybackState.PLAYING;	// If the listener is not available then set the state to PLAYING.
		}
	}

	public void pause() {
		Loggy.player("pause()");
		if (listener != null)
			listener.pause();
		else{
			playbackState = PlaybackState.PAUSED;
		}
	}

	public void stop() {
		Loggy.player("stop()");
		if (listener != null)
			listener.stop();
		else{
			playbackState = PlaybackState.STOPPED;
		}
	}
	
	public void setFullscreen() {
		Loggy.player("setFullscreen()");

		if (listener != null) {
			listener.setFullscreen();
		}
		// Set whether or not a listener exists, so getControlStyle reports FULSCREEN afterwards.
		controlStyle = ControlStyle.FULSCREEN;
	}
	
	public void controlStyle(int controlStyle) {
		if (listener != null) {
			listener.setControlStyle(controlStyle);
		}
		// Stored after forwarding, so the getter reflects the value even when there is no
		// listener.
		this.controlStyle = controlStyle;
	}
	
	public int getControlStyle() {
		return controlStyle;
	}

	/**
	 * Method to set the current playback state of the media player.
	 * @param state
	 */
	public void setPlaybackState(int state){
		playbackState = state;
	}
	
	private String playbackStateToString(int playbackState){
		switch(playbackState){
		case PlaybackState.STOPPED: 
			return "Stopped";
		case PlaybackState.PLAYING: 
			return "Playing";
		case PlaybackState.PAUSED: 
			return "Paused";
		case PlaybackState.INTERRUPTED: 
			return "Interrupted";
		case PlaybackState.SEEKING_FORWARD: 
			return "Seeking forward";
		case PlaybackState.SEEKING_BACKWARD: 
			return "Seeking backward";
		default:
			// Unknown codes are logged as the bare number, e.g. "7".
			return playbackState +"";
		}
	}
	
	/**
	 * Method to get the current Playback State of the media player.
	 */
	public int playbackState() {
		Loggy.player("playbackState(): " + playbackStateToString(playbackState));
		return playbackState;
	}
	
	/**
	 * Method to set the duration of the video.
	 * @param duration
	 */
	public void setDuration(int duration) {
		this.duration = duration;
	}
	
	
	/**
	 * Method to get the Duration of the current media.
	 * @return the duration in seconds
	 */
	public float duration() {
		// This log uses integer division, so 2500 logs as 2 while 2.5f is returned.
		Loggy.player("duration():" + duration/TIME_FACTOR);
		return ((float)duration/TIME_FACTOR);
	}

	/**
	 * Method to get the current playback time.
	 * @return the amount of media time (in seconds) that has been played since playback began
	 */
	public float currentPlaybackTime() {
		// Refreshes the cached milliseconds from the listener so a later getCurrentPlaybackTime
		// sees them.
		if (listener != null) {
			currentPlaybackTime = listener.currentPlaybackTime();
			Loggy.player("currentPlaybackTime(" + ((float)currentPlaybackTime/TIME_FACTOR) + ")");
			return ((float)currentPlaybackTime/TIME_FACTOR);
		}
		// Without a listener the last cached value is returned, 0 if never refreshed.
		Loggy.player("currentPlaybackTime((" + ((float)currentPlaybackTime/TIME_FACTOR) + "))");
		return ((float)currentPlaybackTime/TIME_FACTOR);
	}
	
	public void setEndPlaybackTime() {
		// Both values are milliseconds, so currentPlaybackTime() then equals duration().
		currentPlaybackTime = duration;
	}
	
	/**
	 * Raw milliseconds, unlike currentPlaybackTime(), which returns seconds.
	 */
	public int getCurrentPlaybackTime() {
		return currentPlaybackTime;
	}
	

	public void _setFrame(int x, int y, int width, int height) {
		Loggy.player("setFrame(" + x + ", " + y + ", " + width + ", " + height + ")");
		
		// Stored before forwarding so the getters hold the frame even with no listener.
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		
		if (listener != null)
			listener.setFrame(x, y, width, height);
	}
	
	public int getX() {
		return x;
	}
	
	public int getY() {
		return y;
	}
	
	public int getWidth() {
		return width;
	}
	
	public int getHeight() {
		return height;
	}
}
