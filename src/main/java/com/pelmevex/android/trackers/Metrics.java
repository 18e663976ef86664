/*
 * Immutable value for one stored tracker row: its database id, URL, creation time and expiry time.
 * The creation time has no getter.
 */
package com.pelmevex.android.trackers;

/**
 * One row of the offline metrics table: a tracker URL kept until it can be sent or expires.
 */
public class Metrics {

	private final long id;
	private final String url;
	private final long timeStamp;
	private final long timeStampExpiration;

	public Metrics(long id, String url, long timeStamp, long timeStampExpiration) {
		this.id = id;
		this.url = url;
		this.timeStamp = timeStamp;
		this.timeStampExpiration = timeStampExpiration;
	}

	public long getId() {
		return id;
	}

	public String getURL() {
		return url;
	}

	public long getTimeStampExpiraton() {
		return timeStampExpiration;
	}
}
