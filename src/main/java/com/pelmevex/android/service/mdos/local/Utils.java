package com.pelmevex.android.service.mdos.local;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class will contain all utility methods like converting bundle to HashMap and vice versa
 *
 */
public class Utils {

	/**
	 * Check if SD card is present on the mobile device or not.
	 * @return true - if SD card is present
	 * 		   false - otherwise
	 */
	public static boolean isSdCardPresent(){
		// A read-only mount reports false, since only MEDIA_MOUNTED matches.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	
	/**
	 * Convenience method to convert Bundle to HashMap<String,String>.
	 * @param bundle
	 */
	public static HashMap<String, String> bundleToHashMap(Bundle bundle){
		// A null bundle yields an empty map, never null.
		HashMap<String, String> map = new HashMap<String, String>();
		
		if(bundle == null){
			return map;
		}
		Set<String> keys = bundle.keySet();
		Iterator<String> it = keys.iterator();
		String key;
		while(it.hasNext()){
			key = it.next();
			// Bundle.getString gives null for non-String values, so such keys map to null.
			map.put(key, bundle.getString(key));
		}
		return map;
	}
	
	/**
	 * Convert the Bundle to HashMap of all values whose key starts with the
	 * provided prefix; the keys are kept unchanged.
	 * @param bundle
	 * @param prefix
	 */
	public static HashMap<String, String> bundleToHashMap(Bundle bundle, String prefix){
		HashMap<String, String> map = new HashMap<String, String>();
		
		if(bundle == null){
			return map;
		}
		// Prefix must be non-null. Keys are copied unchanged, e.g. prefix "ad" keeps "adId" as
		// "adId".
		Set<String> keys = bundle.keySet();
		Iterator<String> it = keys.iterator();
		String key;
		while(it.hasNext()){
			key = it.next();
			// add the key-values to the HashMap if they match the given pattern
			if(key.startsWith(prefix)){
				map.put(key, bundle.getString(key));
			}
		}
		return map;
	}
	
	/**
	 * Convenience method to convert HashMap<String,String> into Bundle.
	 * @param map
	 */
	public static Bundle hashMapToBundle(Map<String, String> map){
		// A null map yields an empty Bundle. Null values are stored as null strings.
		Bundle bundle = new Bundle();
		
		if(map == null){
			return bundle;
		}
		Set<String> keys = map.keySet();
		Iterator<String> it = keys.iterator();
		String key;
		while(it.hasNext()){
			key = it.next();
			bundle.putString(key, map.get(key));
		}
		return bundle;
	}
	
	/**
	 * Convenience method to put HashMap<String, String> into the given Bundle with the
	 * given string appended to each key.
	 * @param map
	 * @param bundle
	 * @param suffix
	 */
	public static Bundle hashMapToBundle(Map<String, String> map, Bundle bundle, String suffix){
		
		// Mutates and returns the given bundle. The suffix goes after the key: "id" with "_1"
		// becomes "id_1".
		if(map == null){
			return bundle;
		}
		Set<String> keys = map.keySet();
		Iterator<String> it = keys.iterator();
		String key;
		while(it.hasNext()){
			key = it.next();
			bundle.putString(key + suffix, map.get(key));
		}
		return bundle;
	}
	
	/**
	 * Convenience method to convert HashMap<String, String> to Bundle with already available part of the bundle.
	 * @param map
	 * @param bundle
	 */
	public static Bundle hashMapToBundle(Map<String, String> map, Bundle bundle){
		// Existing bundle entries with the same key are overwritten.
		if(map == null){
			return bundle;
		}
		Set<String> keys = map.keySet();
		Iterator<String> it = keys.iterator();
		String key;
		while(it.hasNext()){
			key = it.next();
			bundle.putString(key, map.get(key));
		}
		return bundle;
	}
	
	/**
	 * Method to return an Epoch timestamp in seconds.
	 */
	public static String getEpochTime(){
		// Integer division truncates: 12345678 ms gives "12345".
		return Long.toString(System.currentTimeMillis()/1000);
	}

	/**
	 * Compare the different targets to determine if they are equal.
	 * They are equal if both have the same size and every key of target
	 * maps to an equal value in other.
	 * -- precondition != null
	 * @param target
	 * @param other
	 * @return boolean : whether they are same or not
	 */
	public static boolean targetsEqual(Map<String, String> target, Map<String, String> other) {
		// Both maps must be non-null. Every value in target must also be non-null, or equals
		// throws NullPointerException.
		if(target.size() != other.size()) {
			return false;
		}
		Set<String> targetkeys = target.keySet();
		for (Iterator<String> iterator = targetkeys.iterator(); iterator.hasNext();) {
			String targetKey = iterator.next();
			// Equal sizes plus every target key matching means other holds no extra keys.
			if(!target.get(targetKey).equals(other.get(targetKey))) return false;
		}
		return true;
	}
	
	/**
	 * Method to return the current time-stamp in the default locale format.
	 */
	public static String getTimeStamp(){
		// Pattern and locale come from the SimpleDateFormat defaults, so the output varies by
		// device locale.
		return (new SimpleDateFormat().format(new Date()));
	}
	
	/**
	 * Method to return "portrait" or "landscape" for the current device orientation.
	 * @param context
	 */
	public static String getDeviceOrientation(Context context){
		int orientation = context.getResources().getConfiguration().orientation;
		// Every value other than portrait, including undefined, reports "landscape".
		return(orientation==Configuration.ORIENTATION_PORTRAIT)?"portrait":"landscape";
	}
	
	/**
	 * Method to return the resolution of the current device
	 * @param context
	 */
	public static String getDeviceResolution(Context context){
		// Context must be an Activity, or the cast throws ClassCastException.
		DisplayMetrics dm = new DisplayMetrics();
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		int height = dm.heightPixels;
		int width = dm.widthPixels;
		// Height comes first, e.g. "1920x1080" on a 1080-wide portrait screen.
		return(Integer.toString(height) + "x" +Integer.toString(width) );
	}
	
	/**
	 * Method to return the millisecond field of the current time
	 */
	public static String getTimeMiliSeconds(){
		// Only the millisecond field, 0 to 999, not the full time.
		return(Long.toString(Calendar.getInstance().get(Calendar.MILLISECOND)));
	}
	
	/**
	 * Method to check if the given response is a valid JSON.
	 * @param dfpResponse
	 * @return the parsed JSONObject, or null if it is not valid JSON
	 */
	public static JSONObject isDFPReponseJSON(String dfpResponse){
		try {
			// Returns the parsed object rather than a boolean; null means the text is not a JSON
			// object.
			JSONObject jsonObject = new JSONObject(dfpResponse);
			return jsonObject;
		} catch (JSONException e) {
			return null;
		}
	}
	
	/**
	 * Method to check if the given String is a valid URL.
	 * @param vastTagUrl
	 */
	public static boolean isValidURL(String vastTagUrl){
		try{
			// Checks syntax and a known protocol only; no connection is made.
			new URL(vastTagUrl);
		}catch(MalformedURLException ex){
			return false;
		}
		return true;
	}

}
