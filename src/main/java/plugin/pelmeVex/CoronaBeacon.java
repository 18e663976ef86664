/*
 * Collects device and app details and posts them as a beacon through the Corona Lua network
 * library. getDeviceInfo fills four static caches: the version, label and Android ID on the UI
 * thread, and the advertising ID in a background task. sendDeviceDataToBeacon later reads those
 * caches on the Lua runtime thread, so any value not yet fetched is sent as "unknown". The beacon
 * is a POST whose Device-Info header packs key=value pairs, with the event type and an optional
 * placement in the URL query.
 */
package plugin.pelmeVex;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeTask;
import com.ansca.corona.CoronaRuntimeTaskDispatcher;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class CoronaBeacon {
	
    /**
     * These are the allowed eventType values for sendDeviceDataToBeacon; the chosen one becomes
     * the event query parameter of the beacon URL.
     */
    public final static String REQUEST 	= "request";
    public final static String IMPRESSION = "impression";
    public final static String DELIVERY 	= "delivery";
    
    
	// Cached values
	private static String androidId = "unknown";
	/**
	 * Each cache starts as "unknown" and keeps that value until getDeviceInfo overwrites it,
	 * including when a lookup below throws.
	 */
	private static String appLabel = "unknown";
	private static String appVersion = "unknown";
	private static String advertisingId = "unknown";

	/**
	 * Caches the device and app values that are sent with
	 * plugin beacon requests.
	 */
	public static void getDeviceInfo()
	{
		CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();
		// Without a running activity nothing is fetched, and all caches keep their current values.
		if(coronaActivity != null){
			Runnable runnableActivity = new Runnable(){
				public void run(){
					final Context coronaContext = CoronaEnvironment.getApplicationContext();
					AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
				        protected String doInBackground(Void... params) {
				        	AdvertisingIdClient.Info idInfo = null;
				        	try {
				        		// Any of these failures leaves idInfo null, which the next block
				        		// turns into keeping the previous advertisingId.
				        		idInfo = AdvertisingIdClient.getAdvertisingIdInfo(coronaContext);
				            } catch (GooglePlayServicesNotAvailableException e) {
				            } catch (GooglePlayServicesRepairableException e) {  
							} catch (IOException e) {
							}
				        	
				        	try{
				        		// A null idInfo throws here; the catch leaves advertisingId
				        		// unchanged, which is "unknown" on the first run.
				        		advertisingId = idInfo.getId();
				        	} catch(NullPointerException e){
				        	}
				        	
				        	return advertisingId;
				        }
					};

        			// The lookup runs off the UI thread; the version, label and Android ID below
        			// are read at once while it may still be pending.
        			task.execute();

		    		// Get App Version
		    		try {
		    		    PackageInfo pinfo = coronaContext.getPackageManager().getPackageInfo(coronaContext.getPackageName(),0);
		    		    CoronaBeacon.appVersion = pinfo.versionName;
		    		} catch (Exception e) {
		    		}

		    		// Get App Label
		    	    final PackageManager packageManager = coronaContext.getApplicationContext().getPackageManager();
		    	    ApplicationInfo applicationInfo = null;
		    	    try {
		    	        applicationInfo = packageManager.getApplicationInfo(coronaContext.getPackageName(), 0);
		    	    } catch (final PackageManager.NameNotFoundException e) {
		    	    }
		    	    if (applicationInfo != null) {
		    	    	final CharSequence appLabelSeq = packageManager.getApplicationLabel(applicationInfo);

		    	    	if (appLabelSeq != null) {
		    	    		CoronaBeacon.appLabel = appLabelSeq.toString();
		    	    	}
		    	    }

		    	    // Get Android ID
		    	    try{
            			CoronaBeacon.androidId = android.provider.Settings.Secure.getString(coronaContext.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
		    	    } catch( Exception ex) { }
			    }
		   };
			coronaActivity.runOnUiThread(runnableActivity);
		}
	}	
	

	
	/**
	 * Validates the three required names, then queues the beacon on the Lua runtime thread and
	 * returns at once. placementId may be null and is then left out of the URL.
	 */
	public static int sendDeviceDataToBeacon( final CoronaRuntimeTaskDispatcher runtimeTaskDispatcher, final String pluginName, final String pluginVersion, final String eventType, final String placementId, final JavaFunction networkListener) 
	{
        // Validate our arguments
        if ( pluginName == null )
        {
        	throw new IllegalArgumentException("Corona Beacon - Plugin name cannot be null. This should match your plugins name, i.e. plugin.applovin");
        }
        
        if ( pluginVersion == null )
        {
        	throw new IllegalArgumentException("Corona Beacon - Plugin version cannot be null. This should match your plugins version number, i.e. 1.0");
        }
        
        if ( eventType == null )
        {
        	throw new IllegalArgumentException("Corona Beacon - eventType cannot be null. This should be one of the following strings: request, impression or delivery");
        }
        
        final CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();
        
        // With no activity the method returns without queuing any request.
        if ( coronaActivity != null )
        {
        	runtimeTaskDispatcher.send( new CoronaRuntimeTask()  
        	{ 
        		@Override
        		public void executeUsing(CoronaRuntime runtime) 
        		{
        			try
        			{
        				LuaState L = runtime.getLuaState();

        				if ( coronaActivity != null )
        				{
        					final Context coronaContext = CoronaEnvironment.getApplicationContext();

        					String deviceInfo = "";

        					// Get device resolution
        					L.getGlobal("display");
        					// The display table pushed above stays on the stack for both reads.
        					// pop(1) drops only the width, and pop(2) below drops the height and
        					// the display table; for example, 1080 and 1920 give device_resolution
        					// "1080x1920".
        					L.getField(-1, "pixelWidth");
        					final int screenPixelWidth = (int)L.toNumber(-1);
        					L.pop(1);

        					L.getField(-1, "pixelHeight");
        					final int screenPixelHeight = (int)L.toNumber(-1);
        					L.pop(2);

        					// The caches are read at this moment, so values that getDeviceInfo is
        					// still fetching go out as "unknown".
        					final String kAndroidId = CoronaBeacon.androidId;
        					final String kAppLabel = CoronaBeacon.appLabel;
        					final String kAppVersion = CoronaBeacon.appVersion;
        					final String kAdvertisingId = CoronaBeacon.advertisingId;

        					final HashMap<String, String> header = new HashMap<String, String>();
        					header.put("app_name", kAppLabel);
        					header.put("app_version", kAppVersion);
        					header.put("app_bundle_id", coronaContext.getPackageName());
        					header.put("device_manufacturer", android.os.Build.MANUFACTURER);
        					header.put("device_model", android.os.Build.MODEL);
        					header.put("device_resolution", String.format("%dx%d", screenPixelWidth, screenPixelHeight));
        					header.put("os_name", "Android");
        					header.put("os_version", android.os.Build.VERSION.SDK);
        					header.put("android_advertising_id", kAdvertisingId);
        					header.put("android_id", kAndroidId);
        					header.put("sdk_version", "1.0");
        					header.put("sdk_platform", "corona");
        					header.put("name", pluginName);
        					header.put("version", pluginVersion);

        					// HashMap iteration order is unspecified, so the pairs may appear in
        					// any order. Each adds "key=value;", e.g. "name=plugin.x;version=1;".
        					// The map always holds fourteen distinct keys, so the string is never
        					// empty when its last semicolon is cut.
        					for ( Map.Entry<String, String> entry : header.entrySet() ) 
        					{
        						final String key = entry.getKey();
        						final String value = entry.getValue();
        						final String keyValue = String.format("%s=%s;", key, value);

        						deviceInfo += keyValue;
        					}

        					// Strip last semicolon
        					final String deviceInfoTruncated = deviceInfo.substring(0, deviceInfo.length() - 1);


        					// Build URL
        					String endpoint = "https://beacon.example/v1/plugin-beacon.json?event=" + eventType;

        					// Without a placement the URL ends after the event parameter.
        					if ( placementId != null )
        						endpoint += "&placement=" + placementId;

        					// Send request
        					L.getGlobal("network");
        					// After these pushes the stack holds network, request, endpoint,
        					// "POST" and the listener; the params table built next becomes the
        					// fourth argument.
        					L.getField(-1, "request");
        					L.pushString(endpoint);
        					L.pushString("POST");
        					L.pushJavaFunction(networkListener);

        					// The outer table is the params argument and the inner one is its
        					// headers. The two setField(-2) calls fill the inner table, and the
        					// third stores it into the outer one under "headers", popping it.
        					L.newTable();
        					L.newTable();
        					L.pushString("application/json");
        					L.setField(-2, "Content-Type");
        					L.pushString(deviceInfoTruncated);
        					L.setField(-2, "Device-Info");
        					L.setField(-2, "headers");

        					// Calls network.request with four arguments and no results, which pops
        					// the function and its arguments; the pop after it removes the network
        					// table, leaving the stack as it was.
        					L.call(4, 0);
        					L.pop(1);
        				} 
        			}
        			catch (Exception ex)
        			{
        				// Any Lua or lookup failure is only printed, so the beacon is dropped
        				// without the caller hearing of it.
        				ex.printStackTrace();
        			}
        		}
        	});
        }

        // The result carries no status, so callers cannot tell whether a beacon was queued.
        return 0;
	}

}
