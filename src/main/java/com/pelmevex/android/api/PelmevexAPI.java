package com.pelmevex.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.pelmevex.android.PelmeVex;
import com.pelmevex.android.service.PelmeVexService;
import com.pelmevex.android.service.PelmeVexServiceListener;
import com.pelmevex.android.service.impl.Loggy;
import com.pelmevex.android.service.impl.ManifestManagerImpl;
import com.pelmevex.android.workflow.AdLoadRequestEvent;
import com.pelmevex.android.workflow.AdState;

import java.util.HashMap;

/**
 * Singleton that receives engine callbacks as a PelmeVexServiceListener. It turns them into
 * IAdEventsListener calls on the main thread.
 */
public class PelmevexAPI implements IPelmevexAPI, PelmeVexServiceListener {

	private static IPelmevexAPI singleton;
	private IAdEventsListener listener;
	/**
	 * Work and listener calls are posted to the main looper, so they run on the UI thread whatever
	 * thread the caller uses.
	 */
	private Handler dispatcher = new Handler(Looper.getMainLooper());
	/**
	 * Set once show has run. Cleared on the next resume or on an ad failure. setServiceListener
	 * uses it to suppress the app-paused and app-resumed actions.
	 */
	private boolean adShowing = false;
	/**
	 * Used only by onDeviceInitialized to start the engine. Replaced on each initialize.
	 */
	private Context _contextForEngineStartOnly;

	/**
	 * Get the api instance
	 * 
	 * @return PelmevexAPI
	 */
	public static synchronized IPelmevexAPI getInstance() {
		// Synchronized, so concurrent first calls get the same instance.
		if (singleton != null) {
			return singleton;
		}
		singleton = new PelmevexAPI();
		return singleton;
	}

	/**
	 * Turns debug logging on or off.
	 */
	public static void setDebug(boolean enable) {		
		Loggy.Enabled = enable;
	}
	

	public static void reset() {
		if (ManifestManagerImpl.getInstance() != null) {
			ManifestManagerImpl.getInstance().reset();
		}
	}

	/**
	 * Load an ad from a zone for prefetch.
	 * 
	 * @param context
	 *            the context for activity that called load
	 * @param zone
	 *            with campaign configured on server
	 */
	public void load(final Context context,  final String zone) {
		
		final String requestedZone;
				
		// A null zone becomes "" so the request is still posted.
		if(zone ==null){
			Loggy.API("error : load request parameters invalid, check zone was null" );
			requestedZone= "";
		}else{
			requestedZone = zone;
		}
		
		dispatcher.post(new Runnable() {
			
			@Override
			public void run() {
				AdLoadRequestEvent request = new AdLoadRequestEvent(requestedZone, new HashMap<String, String>());
				
				
				// Context is checked only inside the posted task. A null context is logged and
				// nothing is loaded.
				if(context !=null){	
					PelmeVex.initAdController(context, request);

				}else{
					Loggy.API("error : load request parameters invalid, check context" );
				}
			}
		});	
	}
	
	/**
	 * Shows an ad from a zone that was previously loaded. If the ad is not
	 * loaded then onAdUnavailable is called.
	 * 
	 * @param context
	 *            the context for activity that called load
	 * @param zone
	 *            with campaign configured on server
	 */
	public void show(Context context, final String zone) {
		if (context == null) {
			return;
		} else if (zone == null) {
			return;
		} else {
			show(context, zone, false);
		}
	}
	
	/**
	 * Shows an ad from a zone that was previously loaded. If the ad is not
	 * loaded then onAdUnavailable is called.
	 * 
	 * @param context
	 * @param zone
	 * @param newTask
	 */
	public void show(final Context context, final String zone, final boolean newTask) {

		dispatcher.post(new Runnable() {

			public void run() {

				AdState adController = PelmeVex.getAdController(zone);
				// onAdUnavailable is called only when no controller exists for the zone.
				if (adController == null) {
					if (listener != null) {
						listener.onAdUnavailable(zone);
					}
				} else {
					if (listener != null) {
						// onAdShown is called before show() is invoked on the controller.
						listener.onAdShown(zone);
					}
					adController.show(context, newTask);
					adShowing = true;
				}
			}
		});
	}

	/**
	 * Initializes the PelmeVexEngine. You should generally call this once in your main
	 * Activity.
	 * 
	 * @param context
	 *            android context for application wide
	 * @param baseURL
	 *            url for service discover
	 * @param appID
	 *            identifier of this publisher domain
	 * @param listener
	 *            callback to indicate status
	 * @param loggy
	 *            enable logging of api calls
	 */
	@Override
	public void initialize(final Context context, final String baseURL, final String appID, IAdEventsListener listener, boolean loggy) {
		this.listener = listener;
		Exception initException = null;

		String appIDtemp = appID;
		String baseURLtemp = baseURL;

		// only the first problem found is reported
		if(context ==null){
			try {
				throw new RuntimeException("Context context cannot be null");
			} catch (Exception exception) {
				initException = exception;
			}
		} else if(baseURL == null){
			try {
				throw new RuntimeException("String baseURL cannot be null");
			} catch (Exception exception) {
				initException = exception;
				baseURLtemp = "";
			}
		} else if(appID == null){
			try {
				throw new RuntimeException("String appID cannot be null");
			} catch (Exception exception) {
				initException = exception;
				appIDtemp = "";
			}
		} else if (listener == null) {
			try {
				throw new RuntimeException("IAdEventsListener listener cannot be null");
			} catch (Exception exception) {
				initException = exception;
			}			
		}

		if(initException != null){
			Loggy.manifest( " problem encountered in initialization, see following message",initException);
			// A missing baseURL or appID is only logged, and init continues with "". A missing
			// context or listener stops it here.
			if(context==null || listener ==null){
				return;
			}
		}

		final String appIDFinal = appIDtemp == null ? "" : appIDtemp;
		// an empty app id also clears the base url
		final String baseURLFinal = appIDFinal.length() == 0 ? "" : baseURLtemp;
		dispatcher.post(new Runnable() {			
			@Override
			public void run() {
				// Stored on the main thread just before deviceInit, so onDeviceInitialized can
				// start the engine.
				_contextForEngineStartOnly = context;
				PelmeVex.deviceInit(context, baseURLFinal, appIDFinal , loggy);
			}
		});			
	}

	/**
	 * Initializes the PelmeVexEngine with logging set by default to true. You should generally call this once in your main
	 * Activity.
	 * 
	 * @param context
	 *            android context for application wide
	 * @param baseURL
	 *            url for service discover
	 * @param appID
	 *            identifier of this publisher domain
	 * @param listener
	 *            callback to indicate status
	 */
	public void initialize(Context context, String baseURL, String appID, IAdEventsListener listener) {
		// Logging defaults to true.
		initialize(context, baseURL, appID, listener, true);
	}

	/**
	 * Occurs when the device is properly initialized; starts the engine.
	 */
	@Override
	public void onDeviceInitialized() {
		Loggy.API("on device initialized");
		// Clears the init flag so the next resume does not replay onDeviceInitialized.
		PelmeVexService.removeHasInit();
		PelmeVex.engineStart(_contextForEngineStartOnly);
	}

	/**
	 * Occurs when the PelmeVexEngine is started properly.
	 */
	@Override
	public void onServiceStarted() {

		dispatcher.post(new Runnable() {			
			@Override
			public void run() {
				try {
					// Clears the started flag so the next resume does not replay onServiceStarted.
					PelmeVexService.removeHasStarted();
					if(listener!=null){
						listener.onStarted("started");
					}
				} catch (Exception e) {
					// Exceptions thrown in logging user code should be isolated
					Loggy.API("problem encountered in user code", e);
				}
			}
		});		
	}

	/**
	 * Occurs when the PelmeVexEngine is stopped.
	 */
	@Override
	public void onServiceStopped() {
		Loggy.API("pelmevex service has stopped");	
	}

	/**
	 * Occurs when an error happens within the PelmeVexEngine
	 */
	@Override
	public void onError(int errorCode, String message) {
		Loggy.API("problem encountered with error code: " + errorCode + " message: " + message);
	}


	/**
	 * Occurs when an ad has loaded.
	 * 
	 * @param controller
	 */
	@Override
	public void onAdDidLoad(final AdState controller) {
		
		dispatcher.post(new Runnable() {			
			@Override
			public void run() {
				try {
					// Removed from the replay list so the next resume does not announce it again.
					PelmeVexService.removeAdStateForListener(controller);
					Loggy.API("API AD LOADED");
					if(listener !=null){
						listener.onAdReady(controller.getZone());
					}
				} catch (Exception e) {
					// Exceptions thrown in logging user code should be isolated
					Loggy.API("problem encountered in user code", e);
				}
			}
		});		
	}

	/**
	 * Occurs when there is any fail for ad.
	 * 
	 * @param controller
	 */
	@Override
	public void onAdDidFail(final AdState controller) {
		// Cleared at once, not in the posted task.
		adShowing = false;
		dispatcher.post(new Runnable() {			
			@Override
			public void run() {
				try {
					PelmeVexService.removeAdStateForListener(controller);
					if(listener!=null){
						listener.onAdUnavailable(controller.getZone());
					}
				} catch (Exception e) {
					// Exceptions thrown in logging user code should be isolated
					Loggy.API("problem encountered in user code", e);
				}
			}
		});
	}

	/**
	 * Occurs when an Ad view is closing or the Ad has been enticed closed
	 * 
	 * @param controller
	 */
	@Override
	public void onAdClosed(final AdState controller, 
			final boolean rewardReceived,
			final HashMap<String, String> mbrixVars) {

		final String target = controller.getZone();
		
		// Three separate posts, so an exception in one listener call does not skip the others.
		// They run in order: clicked, reward, closed.
		dispatcher.post(new Runnable() {			
			@Override
			public void run() {
				try {
					if(controller.clicked){
						if(listener!=null){
							listener.onAdClicked(target);
						}
					}
				} catch (Exception e) {
					// Exceptions thrown in logging user code should be isolated
					Loggy.API("problem encountered in user code", e);
				}
			}
		});

		dispatcher.post(new Runnable() {			
			@Override
			public void run() {
				try {
					if(rewardReceived){
						if(listener!=null){
							listener.onAdRewardConfirmation(target);
						}
					}
				} catch (Exception e) {
					// Exceptions thrown in logging user code should be isolated
					Loggy.API("problem encountered in user code", e);
				}
			}
		});

		dispatcher.post(new Runnable() {			
			@Override
			public void run() {
				try {
					if(listener!=null){
						listener.onAdClosed(target);
					}
				} catch (Exception e) {
					// Exceptions thrown in logging user code should be isolated
					Loggy.API("problem encountered in user code", e);
				}
			}
		});	
	}

	/**
	 * Registers a listener to the PelmeVexEngine callback system. This will
	 * notify that PelmeVexEngine is initialized and started.
	 * 
	 * @param context
	 *            of the application or activity
	 */
	public void onResume(Context context) {
		if (context != null) {
			PelmeVex.setServiceListener(context, this, adShowing);
			// Cleared only after setServiceListener has seen it. Only the first resume after a
			// show skips app-resumed.
			if (adShowing) {
				adShowing = false;
			}			
		}
	}

	/**
	 * Onpause method, unregisters the listener, see PelmeVex.setServiceListener();
	 */
	public void onPause(Context context) {
		if (context != null) {
			PelmeVex.setServiceListener(context, null, adShowing);
		}
	}

	/**
	 * Destroy PelmeVexEngine call.
	 * 
	 * @param context
	 */
	public void onDestroy(Context context) {
		// A null context is only logged. The calls below still run, and any exception is caught.
		if(context==null){
			Loggy.API("error : problem encountered in onDestory(), context cannot be null" );
			
		}			
		try{
			PelmeVex.setServiceListener(context, null, false);
			PelmeVex.engineStop(context);
			// The next getInstance creates a new instance with no listener.
			singleton = null;
		}catch(Exception exception){
			Loggy.API("error : problem encountered in onDestory, see following message",exception);
		}

	}

	@Override
	public void onControllerCreated(AdState controller) {
	}
}
