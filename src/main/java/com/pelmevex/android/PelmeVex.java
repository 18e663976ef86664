package com.pelmevex.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pelmevex.android.service.PelmeVexService;
import com.pelmevex.android.service.PelmeVexServiceListener;
import com.pelmevex.android.service.impl.Loggy;
import com.pelmevex.android.service.mdos.local.Utils;
import com.pelmevex.android.trackers.OfflineMetrics;
import com.pelmevex.android.workflow.AdLoadRequestEvent;
import com.pelmevex.android.workflow.AdState;
import com.pelmevex.android.workflow.Notifier;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Static facade. It sends commands to PelmeVexService as named actions and relays the service's
 * broadcasts to one shared listener.
 */
public class PelmeVex {

	private static PelmeVexServiceListener serviceListener;
	private static BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		private AdState adControllerFromIntent(final Intent intent) {
			// Returns null when no controller is registered for the zone in the intent extras.
			return PelmeVexService.getByZone(AdLoadRequestEvent.getZone(intent.getExtras()));
		}

		@Override
		public void onReceive(final Context context, final Intent intent) {
			Loggy.service("onReceive:ServiceListner:" + serviceListener);
			Loggy.service("onRecieve:Intent:" + intent);
			// Broadcasts that arrive while no listener is set are dropped, not queued.
			// setServiceListener replays the stored state instead.
			if (intent == null) {
				return;

			} else if (serviceListener == null) {
				return;
			} else {
				final String action = intent.getAction();
				// Actions not listed here are ignored.
				if (action.equals("device-initialized")) {
					serviceListener.onDeviceInitialized();
				} else if (action.equals("engine-started")) {
					serviceListener.onServiceStarted();
				} else if (action.equals("engine-stopped")) {
					serviceListener.onServiceStopped();
				} else if (action.equals("ad-did-load")) {
					AdState state = adControllerFromIntent(intent);
					if (state != null) {
						serviceListener.onAdDidLoad(state);
					} else {
						// The same code 11 is reported whenever the zone has no controller.
						serviceListener.onError(11, "Could not find AdController");
					}
				} else if (action.equals("ad-closed")) {
					AdState state = adControllerFromIntent(intent);
					if (state != null) {
						serviceListener.onAdClosed(state,
								state.hasRewardedConfirmation(),
								state.getMbrixVars());
					} else {
						serviceListener.onError(11, "Could not find AdController");
					}
				} else if (action.equals("ad-did-fail")) {
					AdState adController = adControllerFromIntent(intent);
					if (adController != null) {
						serviceListener.onAdDidFail(adController);
					} else {
						serviceListener.onError(11, "Could not find AdController");
					}
				} else if (action.equals("error")) {
					String msg = intent.getExtras().getString(
							"error-message");
					int code = intent.getExtras().getInt("error-code");
					serviceListener.onError(code, msg);		
				}
			}

		}
		
		
	};

	/**
	 * Registers the call back with the Pelmevex service class to listen for
	 * callbacks. Set to null to disable listeners. This is normally done in
	 * onStart() or onResume of your activities or appropriate lifecycle
	 * methods.
	 * 
	 * @param serviceListener
	 *            listener that receives the service callbacks, or null to
	 *            unregister
	 */
	public static void setServiceListener(Context context,
			PelmeVexServiceListener serviceListener, boolean adShowing) {
		// Static, so each call replaces the listener for every caller.
		PelmeVex.serviceListener = serviceListener;
		Loggy.service("setServiceListener:listener:" + PelmeVex.serviceListener);
		if (PelmeVex.serviceListener != null) {
			PelmeVexService.registerBroadcastReceiver(context.getApplicationContext(),
					broadcastReceiver);
			
			// Only one of init or started is replayed per call, and init takes precedence.
			if (!PelmeVexService.hasInit().isEmpty()) {
				Loggy.service("Device init onResume");
				PelmeVex.serviceListener.onDeviceInitialized();
			} else if (!PelmeVexService.hasStarted().isEmpty()) {
				Loggy.service("onServiceStarted onResume");
				PelmeVex.serviceListener.onServiceStarted();
			}
			ArrayList<AdState> adStates = PelmeVexService.getAdStateListners();
			// Replays loads and failures that happened while no listener was set. Failure is
			// checked first, so a state that is both failed and loaded is reported as failed.
			for(int i =0; i <adStates.size();i++){
				Loggy.service("setListeners for adReady or adFailed");
				if (adStates.get(i).isFailed()) {
					PelmeVex.serviceListener.onAdDidFail(adStates.get(i));
				} else {
					if (adStates.get(i).isLoaded()) {
						PelmeVex.serviceListener.onAdDidLoad(adStates.get(i));
					}
				}
			}
			ArrayList<AdState> adControllers = PelmeVexService
					.getClosedControllers();
			Loggy.activity("AdClosedControllers size " + adControllers.size());
			// Each closed controller is reported here once. The list is purged below, so a later
			// resume does not repeat onAdClosed.
			for (int i = 0; i < adControllers.size(); i++) {
				Loggy.service("setServiceListener:adController:" + adControllers.get(i));
				PelmeVex.serviceListener.onAdClosed(adControllers.get(i), adControllers.get(i).hasRewardedConfirmation(), adControllers.get(i).getMbrixVars());
				if(OfflineMetrics.getInstance(context).canRunMetrics()){
					OfflineMetrics.getInstance(context).addDelayed();
				}
			}
			PelmeVexService.purgeClosedControllers();

			// Skipped while an ad is showing, so the engine is not told the app resumed or paused
			// during the ad.
			if (adShowing == false) {
				PelmeVexService.action(context.getApplicationContext(),
						"app-resumed");
			}
		} else {
			if (adShowing == false) {
				PelmeVexService.action(context.getApplicationContext(),
						"app-paused");
			}
			// The receiver is removed only after app-paused has been sent.
			PelmeVexService.unregisterBroadcastReceiver(context.getApplicationContext(),
					broadcastReceiver);
			
		}
	}

	/**
	 * Call this to start up the PelmeVexEngine. You should generally call this
	 * once in your main Activity.
	 * 
	 * @param context
	 *            android context for application wide
	 * @param url
	 *            url for service discover
	 * @param appId
	 *            identifier of this publisher domain
	 */
	public static void deviceInit(Context context, String url, String appId,boolean loggy) {
		deviceInit(context, url, appId,loggy, new HashMap<String, String>());
	}

	/**
	 * Call this to start up the PelmeVexEngine. You should generally call this
	 * once in your main Activity.
	 * 
	 * @param context
	 *            android context for application wide
	 * @param url
	 *            url for service discover
	 * @param appId
	 *            identifier of this publisher domain
	 * @param mbrixVars
	 *            HashMap<String, String> an object of options where the key and
	 *            the value are both Strings
	 */
	public static void deviceInit(Context context, String url, String appId,boolean loggy,
			HashMap<String, String> mbrixVars) {
		Bundle misc = new Bundle();
		PelmeVexService.setLoadedContext(context);
		// Caller vars go in first, so server-url, app-id and loggy overwrite any entries with the
		// same names.
		for (String key : mbrixVars.keySet()) {
			misc.putString(key, mbrixVars.get(key));
		}
		misc.putString("server-url", url);
		misc.putString("app-id", appId);
		misc.putBoolean("loggy", loggy);
		PelmeVexService.action(context, "device-init", misc);
	}

	/**
	 * Starts PelmeVex engine, this should be done after device init.
	 */
	public static void engineStart(Context context) {
		PelmeVexService.action(context, "engine-start");
	}

	public static void engineStop(Context context) {
		PelmeVexService.action(context, "engine-stop");
	}

	/**
	 * Inform the PelmeVexEngine that your App has resumed. This should be done
	 * in your main Activity onResume() lifecycle callback method. You should
	 * pair this with a app paused.
	 * 
	 * @param context
	 */
	public static void appWillEnterForeground(Context context) {
		PelmeVexService.registerBroadcastReceiver(context.getApplicationContext(),
				broadcastReceiver);
		PelmeVexService.action(context, "app-resumed");
	}

	/**
	 * Inform the PelmeVexEngine that your App has paused. This should be done
	 * in your main Activity onPause() lifecycle callback method.
	 * 
	 * @param context
	 */
	public static void appWillEnterBackground(Context context, boolean isClosing) {
		Bundle data = new Bundle();
		// Tells the engine whether the app is exiting or only pausing.
		data.putString("closed", isClosing ? "Closed" : "Pause");
		PelmeVexService.unregisterBroadcastReceiver(context.getApplicationContext(),
				broadcastReceiver);
		PelmeVexService.action(context, "app-paused", data);
	}

	/**
	 * Sets the Mbrix vars
	 * 
	 * @param context
	 * @param vars
	 */
	public static void setMbrixVars(Context context, HashMap<String, String> vars) {
		Bundle data = Utils.hashMapToBundle(vars);
		PelmeVexService.action(context, "set-social-vars", data);
	}

	public static HashMap<String, String> getSocialVars(Context context) {
		return PelmeVexService.getSocialVars();
	}

	/**
	 * Initializes the ad controller
	 * 
	 * @param context
	 * @param req
	 */
	public static void initAdController(Context context, AdLoadRequestEvent req) {
		Loggy.service("adLoadReqeust()");
		AdState adController = getAdController(req.getZone());
		if (adController != null) {
			// Age in milliseconds. For example, 1,800,001 ms is over the 30-minute limit of
			// 1,800,000.
			Long timeFresh = System.currentTimeMillis()- adController.getTimeCreated();
			//=== 30 minutes
			if(adController.isClosed() == true|| adController.isFailed() == true ||  timeFresh >1800000){
				 PelmeVexService.removeByZone(req.getZone());
				 Bundle data = new Bundle();
				 data.putString("adunit", req.getZone());
				 // The request extras are the zone's mbrixVars plus the adunit key.
				 PelmeVexService.action(context, "init-ad", Utils.hashMapToBundle(req.getMbrixVars(), data));
			}else if(adController.isLoaded() == true){				
				adController.notifyReady();
				Notifier.getInstance().notifyLoaded(adController, false);
			}			
		} else {
			Bundle data = new Bundle();
			data.putString("adunit", req.getZone());
			PelmeVexService.action(context, "init-ad", Utils.hashMapToBundle(req.getMbrixVars(), data));
		}
	}

	public static AdState getAdController(String zone) {
		return PelmeVexService.getByZone(zone);
	}
}
