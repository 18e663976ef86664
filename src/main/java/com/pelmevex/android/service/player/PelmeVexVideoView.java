/*
 * A VideoView that tells an optional PlaybackListener about start, pause, stop and seek direction.
 */
package com.pelmevex.android.service.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class PelmeVexVideoView extends VideoView {
	
	private PlaybackListener playbackListener;

	public PelmeVexVideoView(Context context) {
		super(context);
	}

	public PelmeVexVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PelmeVexVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPlaybackListener(PlaybackListener playbackListener) {
		this.playbackListener = playbackListener;
	}
	
	@Override
	public void start() {
		super.start();
		// The listener hears after super.start, so it sees playback already begun; a null listener
		// just skips the call.
		if (playbackListener != null) playbackListener.onPlaybackStarted();
	}

	@Override
	public void pause() {
		super.pause();
		if (playbackListener != null) playbackListener.onPlaybackPaused();
	}

	@Override
	public void stopPlayback() {
		super.stopPlayback();
		if (playbackListener != null) playbackListener.onPlaybackStopped();
	}
	
	@Override
	public void seekTo(int milliSec) {
		// Direction is decided before super.seekTo, against the old position: at 5000 ms,
		// seekTo(8000) reports forward, seekTo(2000) backward, and seekTo(5000) reports nothing.
		if (playbackListener != null) {
			if (milliSec > this.getCurrentPosition()) {
				playbackListener.onSeekForwardStarted();
			} else if (milliSec < this.getCurrentPosition()) {
				playbackListener.onSeekBackwardStarted();
			}
		}
		super.seekTo(milliSec);
	}
	
}
