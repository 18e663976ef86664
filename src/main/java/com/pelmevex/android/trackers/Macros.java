/*
 * Process-wide table of tracker macro values, reached through getInstance and keyed by placeholder
 * names such as %APP_ID%. The two arrays list which placeholders are filled once and which per
 * event. Values are stored as Object, so get returns only those that are Strings. random supplies
 * a fresh numeric string.
 */
package com.pelmevex.android.trackers;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Values for the %NAME% placeholders of tracker URLs and headers. The service fills them; under
 * %ADSTATE% it keeps its zone-to-AdState map.
 */
public class Macros {

	/**
	 * Filled once when a tracker is configured; a field with no value is removed from the URL.
	 */
	public static final String[] STATIC_FIELDS = { "%APP_ID%", "%DEVICE_ID%", "%SESSION_ID%",
			"%PROPERTY%", "%SDK_VERSION%", "%SDK_BUILD_VERSION%", "%OS%", "%PLATFORM%",
			"%SCREEN_WIDTH%", "%SCREEN_HEIGHT%" };

	/**
	 * Filled per event from the ad state; removed when the event has none.
	 */
	public static final String[] APPTRAK_FIELDS = { "%LINE_ITEM_ID%", "%ADVERTISER_ID%", "%ORDID%",
			"%CRID%", "%VIDEO_DURATION%", "%DFP_URL%" };

	private static final Macros instance = new Macros();
	private static final Random random = new Random();

	/**
	 * Public and mutable, so any holder of the singleton can add or replace values directly.
	 */
	public final Map<String, Object> macros = new HashMap<String, Object>();

	public static Macros getInstance() {
		return instance;
	}

	/**
	 * The text value of a macro, or null when it has none.
	 */
	public String get(String key) {
		Object value = macros.get(key);
		// A value that is not a String, such as the map under %ADSTATE%, gives null here just as a
		// missing key does.
		return value instanceof String ? (String) value : null;
	}

	public static String random() {
		// nextInt(Integer.MAX_VALUE) returns 0 to 2147483646, so the text is never negative and
		// has at most ten digits.
		return Integer.toString(random.nextInt(Integer.MAX_VALUE));
	}
}
