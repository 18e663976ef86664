package com.pelmevex.android.service.player;

/**
 * PelmeVexVideoView calls the first five. Seek calls come before the seek happens, the rest
 * after.
 */
public interface PlaybackListener {
	public void onPlaybackStarted();
	public void onPlaybackPaused();
	public void onPlaybackStopped();
	public void onSeekForwardStarted();
	public void onSeekBackwardStarted();
	public void onSeekStopped();
}
