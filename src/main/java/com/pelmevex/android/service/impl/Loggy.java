/*
 * All engine debug output passes through here, gated on the static Enabled flag. It is written
 * with android.util.Log at debug level, tagged "PelmeVex." followed by an area name. Each area
 * method only fixes that tag; for example, Loggy.storage("x") logs "x" under PelmeVex.STORAGE.
 */
package com.pelmevex.android.service.impl;

import android.util.Log;

/**
 * The engine's debug log, one tag per area. Writes only while Enabled (PelmevexAPI.setDebug, or the
 * loggy flag of device-init).
 */
public class Loggy {

	/**
	 * Public and read on every call. While it is false, calls return without logging, but the
	 * callers have already built their message strings.
	 */
	public static boolean Enabled = false;

	public static void log(String tag, String message) {
		// Passes a null Throwable, so Log.d writes the message with no stack trace.
		log(tag, message, null);
	}

	public static void log(String tag, String message, Throwable t) {
		if (Enabled) {
			Log.d("PelmeVex." + tag, message, t);
		}
	}

	public static void API(String message) { log("API", message); }
	public static void API(String message, Throwable t) { log("API", message, t); }
	public static void manifest(String message) { log("MANIFEST", message); }
	public static void manifest(String message, Throwable t) { log("MANIFEST", message, t); }
	public static void tracker(String message) { log("TRACKER", message); }
	public static void tracker(String message, Throwable t) { log("TRACKER", message, t); }
	public static void activity(String message) { log("ACTIVITY", message); }
	public static void adprovider(String message) { log("ADPROVIDER", message); }
	public static void controller(String message) { log("CONTROLLER", message); }
	public static void player(String message) { log("PLAYER", message); }
	public static void service(String message) { log("SERVICE", message); }
	public static void storage(String message) { log("STORAGE", message); }
}
