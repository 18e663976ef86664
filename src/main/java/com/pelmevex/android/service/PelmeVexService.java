/*
 * Commands arrive on the main thread through onStartCommand. init-ad builds an AdState for the
 * zone and loads it on a new thread, which resolves the zone's creative, fetches its assets and
 * posts the outcome back to the main thread. Shared state is static and guarded by the class lock,
 * which every synchronized static method takes, and the list getters hand out copies. Ad screens
 * report closes through instance.adClosed, and engine-stop tears down the manifest manager, the
 * storage and all shared state.
 */
package com.pelmevex.android.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.pelmevex.android.GPSHelper;
import com.pelmevex.android.service.geography.Address;
import com.pelmevex.android.service.impl.AdSourceManagerImpl;
import com.pelmevex.android.service.impl.Loggy;
import com.pelmevex.android.service.impl.ManifestManagerImpl;
import com.pelmevex.android.service.impl.StorageManagerImpl;
import com.pelmevex.android.service.manifest.AdSource;
import com.pelmevex.android.service.manifest.Asset;
import com.pelmevex.android.service.mdos.local.Utils;
import com.pelmevex.android.service.mdos.network.AdSourceManager;
import com.pelmevex.android.service.mdos.network.ManifestManager;
import com.pelmevex.android.service.mdos.network.StorageManager;
import com.pelmevex.android.trackers.Macros;
import com.pelmevex.android.trackers.TrackerManager;
import com.pelmevex.android.workflow.AdLoadRequestEvent;
import com.pelmevex.android.workflow.AdState;
import com.pelmevex.android.workflow.AdStateFactory;
import com.pelmevex.android.workflow.Continuation;
import com.pelmevex.android.workflow.DownloadItem;
import com.pelmevex.android.workflow.DownloadSet;
import com.pelmevex.android.workflow.Notifier;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.UUID;

/**
 * The engine's service. PelmeVex sends it commands as intent actions (device-init, engine-start,
 * engine-stop, app-resumed, app-paused, init-ad, set-social-vars); it answers with broadcasts
 * (device-initialized, engine-started, engine-stopped, ad-did-load, ad-did-fail, ad-closed, error)
 * and keeps the engine's shared state: the zone's ad states, the loads and closes kept for replay
 * while no listener is set, and the init and started flags.
 */
public class PelmeVexService extends Service {

	/**
	 * Set in onCreate; AdViewActivity calls adClosed on it, so the service must exist before an ad
	 * screen finishes.
	 */
	public static PelmeVexService instance;

	/**
	 * Every receiver's filter lists all of these names, so a new broadcast name must be added here
	 * before any receiver can hear it.
	 */
	private static final String[] BROADCASTS = { "device-initialized", "engine-started",
			"engine-stopped", "ad-did-load", "ad-did-fail", "ad-closed", "error" };

	/**
	 * Keyed by zone, so a second state for a zone replaces the first. deviceInit also hands this
	 * map itself to Macros.
	 */
	private static final HashMap<String, AdState> adStates = new HashMap<String, AdState>();
	private static final ArrayList<AdState> adStateListeners = new ArrayList<AdState>();
	/**
	 * Closes that happened while no receiver was registered, kept until purgeClosedControllers
	 * runs.
	 */
	private static final ArrayList<AdState> closedControllers = new ArrayList<AdState>();
	/**
	 * In adClosed, whether this set is empty decides if a close is broadcast or kept.
	 */
	private static final HashSet<BroadcastReceiver> receivers = new HashSet<BroadcastReceiver>();
	/** Non-empty while set; the listener that takes the event clears it. */
	private static String hasInit = "";
	/**
	 * Set to engine-started by the engine-start command.
	 */
	private static String hasStarted = "";
	private static HashMap<String, String> socialVars = new HashMap<String, String>();
	private static String sessionId = "";
	private static Address address;
	private static Map<String, String> targetingKeywords;
	private static boolean adTrackingOptOut;
	private static Context loadedContext;

	/**
	 * Static and shared by every service instance; engineStop clears its properties but keeps the
	 * object.
	 */
	private static final AdSourceManager adSourceManager = new AdSourceManagerImpl();

	/**
	 * Load outcomes are posted here so AdState callbacks run on the main thread, as the commands
	 * do.
	 */
	private final Handler main = new Handler(Looper.getMainLooper());
	private StorageManager storageManager;

	public static void action(Context context, String action) {
		// An empty Bundle means the command still carries an extras bundle.
		action(context, action, new Bundle());
	}

	public static void action(Context context, String action, Bundle extras) {
		context.startService(new Intent(context, PelmeVexService.class).setAction(action).putExtras(extras));
	}

	/** A receiver is registered once, however often it is passed. */
	public static synchronized void registerBroadcastReceiver(Context context, BroadcastReceiver receiver) {
		// HashSet.add returns false for a receiver already held, which skips a second
		// registration.
		if (receivers.add(receiver)) {
			IntentFilter filter = new IntentFilter();
			for (String action : BROADCASTS) {
				filter.addAction(action);
			}
			// From Android 13 the receiver is registered as not exported, so it hears only
			// broadcasts from this app.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				context.registerReceiver(receiver, filter);
			}
		}
	}

	public static synchronized void unregisterBroadcastReceiver(Context context, BroadcastReceiver receiver) {
		// Receivers not held here are ignored rather than passed to Context.unregisterReceiver,
		// which throws for a receiver it does not know.
		if (receivers.remove(receiver)) {
			context.unregisterReceiver(receiver);
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		storageManager = new StorageManagerImpl(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Unknown actions match no branch and only get logged.
		String action = intent.getAction();
		Bundle extras = intent.getExtras();
		Loggy.service("command " + action);
		if ("device-init".equals(action)) {
			deviceInit(extras);
		} else if ("engine-start".equals(action)) {
			// The flag is set before the broadcast, so a listener attached later can still read it
			// through hasStarted.
			synchronized (PelmeVexService.class) {
				hasStarted = "engine-started";
			}
			notify("engine-started", new Bundle());
		} else if ("engine-stop".equals(action)) {
			engineStop();
		} else if ("app-resumed".equals(action)) {
			TrackerManager.getInstance().postEvent(TrackerManager.OnResume, "", null);
		} else if ("app-paused".equals(action)) {
			// The closed extra defaults to an empty string when it is absent.
			TrackerManager.getInstance().postEvent(TrackerManager.OnPause, extras.getString("closed", ""), null);
		} else if ("init-ad".equals(action)) {
			initAd(new AdLoadRequestEvent(extras));
		} else if ("set-social-vars".equals(action)) {
			setSocialVars(Utils.bundleToHashMap(extras));
		}
		// The service is not recreated if its process is killed, so commands must be sent again.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Starts the manifest manager for the server and app id; its first manifest sends
	 * device-initialized.
	 */
	private void deviceInit(Bundle extras) {
		Loggy.Enabled = extras.getBoolean("loggy");
		GPSHelper gps = new GPSHelper();
		gps.getIdThread(this);
		// The lock is taken because other threads read these values through synchronized getters.
		synchronized (PelmeVexService.class) {
			adTrackingOptOut = gps.getFlag();
			// Each device-init makes a new session id, which the macros and the ad page's
			// getSession share.
			sessionId = UUID.randomUUID().toString();
			Macros.getInstance().macros.put("%APP_ID%", extras.getString("app-id"));
			Macros.getInstance().macros.put("%DEVICE_ID%", gps.getId());
			Macros.getInstance().macros.put("%SESSION_ID%", sessionId);
			Macros.getInstance().macros.put("%OS%", "Android");
			// This is the live map, not a copy, so later setAdState and engineStop changes show
			// through it.
			Macros.getInstance().macros.put("%ADSTATE%", adStates);
		}
		ManifestManager manifestManager = ManifestManagerImpl.getInstance(this);
		manifestManager.setServerURI(extras.getString("server-url"));
		manifestManager.setAppId(extras.getString("app-id"));
		manifestManager.setAdSourceManager(adSourceManager);
		manifestManager.setAssetBasePath(storageManager.getAssetBasePath());
		// Started only after its server, app id, ad source manager and asset path are set.
		manifestManager.start();
	}

	/**
	 * Creates the zone's ad state for the manifest's ad source (NullAdState before there is one)
	 * and loads it off the main thread.
	 */
	private void initAd(AdLoadRequestEvent request) {
		final ManifestManager manifestManager = ManifestManagerImpl.getInstance();
		// With no manifest manager yet the source is null, and the factory is asked for the type
		// string null.
		AdSource source = manifestManager == null ? null : manifestManager.getManifest().getAdSource();
		AdState created = AdStateFactory.getInstance().create(source == null ? "null" : source.getType(), request);
		// If the factory returns null, the default state for the request is used.
		final AdState state = created != null ? created : AdStateFactory.getInstance().createDefault(request);
		state.setAdSource(source);
		// loadHTML runs on the calling main thread before the loading thread starts.
		state.loadHTML(this);
		// Each request gets its own thread, so the ad lookup and the asset setup do not block the
		// main thread.
		new Thread(new Runnable() {
			public void run() {
				loadAd(state, manifestManager);
			}
		}).start();
	}

	/**
	 * The zone's ad is the id of its creative; its assets are fetched into the asset folder, and
	 * its text/html asset is the page the ad screen shows. The state's outcome is set on the main
	 * thread.
	 */
	private void loadAd(final AdState state, ManifestManager manifestManager) {
		String ad = adSourceManager.getAd(state.getType(), "text/html", state.getZone());
		// A null ad skips the asset lookup; otherwise the id is trimmed of surrounding whitespace
		// before use.
		Map<String, Asset> assets = ad == null ? null : manifestManager.getAssetsForCreativeId(ad.trim());
		// The first continuation marks the state ready and reports it loaded, and the second
		// reports failure; both end on the main thread.
		DownloadSet set = new DownloadSet(new Continuation() {
			public void proceed() {
				main.post(new Runnable() {
					public void run() {
						state.notifyReady();
						Notifier.getInstance().notifyLoaded(state, true);
					}
				});
			}
		}, new Continuation() {
			public void proceed() {
				fail(state);
			}
		});
		if (assets != null) {
			state.setAd(ad.trim());
			for (Asset asset : assets.values()) {
				String file = new File(storageManager.getAssetBasePath(), asset.id).getPath();
				set.add(new DownloadItem(asset.url, file, asset.size));
				if ("text/html".equals(asset.mimeType)) {
					state.setLocalUrl("file://" + file);
				}
			}
		}
		// When no local URL has been set there is no page to show, so the load fails without
		// fetching anything.
		if (state.localUrl == null) {
			fail(state);
		} else {
			storageManager.fetch(set);
		}
	}

	private void fail(final AdState state) {
		main.post(new Runnable() {
			public void run() {
				// Posted to the main thread, as the success path is.
				state.notifyFailed(PelmeVexService.this, state);
			}
		});
	}

	/**
	 * Broadcasts an event to the engine's receivers.
	 */
	public void notify(String action, Bundle extras) {
		// Setting the package limits delivery to receivers in this app.
		sendBroadcast(new Intent(action).setPackage(getPackageName()).putExtras(extras));
	}

	public void notifyError(int errorCode, String message) {
		Bundle data = new Bundle();
		// Receivers read the error-code and error-message extras.
		data.putInt("error-code", errorCode);
		data.putString("error-message", message);
		notify("error", data);
	}

	/**
	 * The ad screen's close: broadcast, or kept for replay while no receiver is registered.
	 */
	void adClosed(AdState state) {
		synchronized (PelmeVexService.class) {
			// The check runs under the lock; the broadcast itself is sent outside it.
			if (receivers.isEmpty()) {
				closedControllers.add(state);
				return;
			}
		}
		Bundle data = new Bundle();
		data.putString("adunit", state.getZone());
		notify("ad-closed", data);
	}

	/**
	 * Stops the manifest manager and drops the engine's ad source, ad states, replay lists and flags.
	 */
	public void engineStop() {
		ManifestManager manifestManager = ManifestManagerImpl.getInstance();
		if (manifestManager != null) {
			manifestManager.stop();
		}
		storageManager.stop();
		adSourceManager.setAdSourceProperties(null);
		synchronized (PelmeVexService.class) {
			adStates.clear();
			adStateListeners.clear();
			closedControllers.clear();
			// Clearing both flags keeps a later listener from seeing stale initialized or started
			// events.
			hasInit = "";
			hasStarted = "";
		}
		// engine-stopped is sent even when no manifest manager existed, before the service stops
		// itself.
		notify("engine-stopped", new Bundle());
		stopSelf();
	}

	public static synchronized void setLoadedContext(Context context) {
		loadedContext = context;
	}

	public static synchronized void setAdState(AdState state) {
		adStates.put(state.getZone(), state);
	}

	public static synchronized AdState getByZone(String zone) {
		return adStates.get(zone);
	}

	public static synchronized void removeByZone(String zone) {
		adStates.remove(zone);
	}

	public static synchronized void addAdStateForListener(AdState state) {
		adStateListeners.add(state);
	}

	public static synchronized void removeAdStateForListener(AdState state) {
		adStateListeners.remove(state);
	}

	public static synchronized ArrayList<AdState> getAdStateListners() {
		// Returns a copy, so callers can iterate and change it without holding the lock.
		return new ArrayList<AdState>(adStateListeners);
	}

	public static synchronized ArrayList<AdState> getClosedControllers() {
		return new ArrayList<AdState>(closedControllers);
	}

	public static synchronized void purgeClosedControllers() {
		closedControllers.clear();
	}

	public static synchronized String hasInit() {
		return hasInit;
	}

	public static synchronized void setHasInit() {
		hasInit = "device-initialized";
	}

	public static synchronized void removeHasInit() {
		hasInit = "";
	}

	public static synchronized String hasStarted() {
		return hasStarted;
	}

	public static synchronized void removeHasStarted() {
		hasStarted = "";
	}

	public static synchronized HashMap<String, String> getSocialVars() {
		// Returns the stored map itself; setSocialVars replaces it with a new map and never merges
		// into it.
		return socialVars;
	}

	private static synchronized void setSocialVars(HashMap<String, String> vars) {
		socialVars = vars;
	}

	public static synchronized String getSessionId() {
		return sessionId;
	}

	public static String getUserAgent() {
		// The platform's http.agent property, or an empty string when it is not set.
		return System.getProperty("http.agent", "");
	}

	public static synchronized void setAddress(Address geography) {
		address = geography;
	}

	public static synchronized boolean getAdTrackingOptOutFlag() {
		return adTrackingOptOut;
	}

	public static synchronized void setAdditionalTargetingKeywords(Map<String, String> keywords) {
		targetingKeywords = keywords;
	}
}
