package com.pelmevex.android;

import android.content.Context;

/**
 * This is a stubbed class provided as a NOOP.
 */
public class GPSHelper {
	String id;
	boolean flag;
	
	public String getId() {
		return id;
	}
	public boolean getFlag() {
		return flag;
	}
	/**
	 * Always false. Nothing here sets id or flag, so the getters return null and false.
	 */
	public boolean getIdThread(Context context) {
		return false;
	}
}
