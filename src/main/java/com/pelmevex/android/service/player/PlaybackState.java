/*
 * Integer playback-state codes; Player starts at STOPPED and logs unknown codes as numbers.
 */
package com.pelmevex.android.service.player;

public interface PlaybackState{
	public static final int STOPPED = 0, 
						    PLAYING = 1, 
						    PAUSED = 2, 
						    INTERRUPTED = 3,
						    SEEKING_FORWARD = 4,
						    SEEKING_BACKWARD = 5;
}
