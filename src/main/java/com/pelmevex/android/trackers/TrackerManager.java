/*
 * Keeps a registry from ad lifecycle event names to Tracker objects and sends each posted event to
 * every tracker registered for it on a background thread pool. configure reads a JSON array of
 * tracker definitions, fills static macros into each URL and registers the resulting Tracker under
 * each of its trigger events through add. When no entry has type apptrak, a built-in apptrak
 * tracker is registered on every known event except OnTargeting. postEvent clones the given
 * AdState once and hands that snapshot, the value and the shared Macros instance to each tracker's
 * postEvent. A process-wide instance sits in a static field, created lazily by getInstance or
 * newInstance or replaced through setConfiguredInstance.
 */
package com.pelmevex.android.trackers;

import com.pelmevex.android.service.impl.Loggy;
import com.pelmevex.android.workflow.AdState;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each instance owns its own event registry and executor, so an instance can be built and
 * configured before it is installed as the shared one with setConfiguredInstance.
 */
public class TrackerManager implements Cloneable {
	public static final String TRACKERS_TAG = "TRACKERS";

	public static final String OnInit = "OnInit";
	public static final String OnStarted = "OnStarted";
	public static final String OnResume = "OnResume";
	public static final String OnPause = "OnPause";
	public static final String OnAdRequested = "OnAdRequested";
	public static final String OnAdReturned = "AdReturned";
	public static final String OnMediationRequested = "OnMediationRequested";
	public static final String OnMediationReturned = "OnMediationReturned";
	public static final String OnMediationFailed = "OnMediationFailed";
	public static final String OnAdReady = "OnAdReady";
	public static final String OnAdShowing = "OnAdShowing";
	public static final String OnAdClosed = "OnAdClosed";
	public static final String OnAdRewarded = "OnAdRewarded";
	public static final String OnDestroyed = "OnDestroyed";
	public static final String OnManifestLoaded = "OnManifestLoaded";
	public static final String OnAdProviderChange = "OnAdProviderChange";
	public static final String OnAdUnavailable = "OnAdUnavailable";
	public static final String OnBackPressed = "OnBackPressed";
	public static final String OnTargeting = "OnTargeting";

	/**
	 * The names that add accepts, filled once by the static block below with 19 names; addAppTrak
	 * also walks this set to choose its events.
	 */
	public static final HashSet<String> EventNames = new HashSet<String>();
	//Sets the number of threads to kept in the pool (at most the maximum below)
	private static int NUMBER_OF_CORES = Runtime.getRuntime().availableProcessors();
	// Sets the maximum number of threads to kept in the pool
	private static final int EXECUTOR_MAX_POOL_SIZE = 8;
	// Sets the time for which idle threads are kept alive
	private static final int KEEP_ALIVE_TIME = 1;
	//Sets the Time Unit to seconds
	private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;

	/**
	 * Shared instance, read and written only inside the synchronized static methods below.
	 */
	private static TrackerManager singleton;

	/**
	 * Set when configure sees an apptrak entry or when addAppTrak succeeds, and never reset, so a
	 * second configure call does not add the built-in tracker again.
	 */
	private boolean hasAppTrak;
	private boolean onInitCalled = false;

	/**
	 * Lists are created on the first add for an event, so an event that never got a tracker has no
	 * key here and postEvent returns early for it.
	 */
	public Hashtable<String, ArrayList<Tracker>> events = new Hashtable<String, ArrayList<Tracker>>();

	private LinkedBlockingQueue linkedBlockingQueue;
	private ThreadPoolExecutor threadPoolExecutor;

	static {
		EventNames.add(OnInit);
		EventNames.add(OnStarted);
		EventNames.add(OnResume);
		EventNames.add(OnPause);
		EventNames.add(OnAdRequested);
		EventNames.add(OnAdReturned);
		EventNames.add(OnMediationRequested);
		EventNames.add(OnMediationReturned);
		EventNames.add(OnMediationFailed);
		EventNames.add(OnAdReady);
		EventNames.add(OnAdShowing);
		EventNames.add(OnAdClosed);
		EventNames.add(OnAdRewarded);
		EventNames.add(OnDestroyed);
		EventNames.add(OnManifestLoaded);
		EventNames.add(OnAdProviderChange);
		EventNames.add(OnAdUnavailable);
		EventNames.add(OnBackPressed);
		EventNames.add(OnTargeting);
	}

	/**
	 * The apptrak URL template: the raw url of the first apptrak entry seen by configure, or the
	 * built-in template from addAppTrak. It is stored before macro substitution, unlike the URL
	 * handed to the Tracker.
	 */
	private String URL;

	/**
	 * Appends the tracker to the list for eventName and creates the list on first use; names
	 * outside EventNames are logged and ignored. Duplicates are not checked, so a tracker added
	 * twice under one event receives each post twice, and one Tracker object added under several
	 * events is shared by all of them.
	 */
	public void add(String eventName, Tracker tracker) {
		if (!EventNames.contains(eventName)) {
			Loggy.log(TRACKERS_TAG, "undefined event name " + eventName
					+ ". Not registering tracker " + tracker.getType());
			return;
		}

		ArrayList<Tracker> list = events.get(eventName);
		if (list == null) {
			list = new ArrayList<Tracker>();
			events.put(eventName, list);
		}
		Loggy.log(TRACKERS_TAG, "adding tracker with url "
				+ tracker.getTemplatedURL() + " at event " + eventName);
		list.add(tracker);
	}

	public TrackerManager() {
		onInitCalled = false;
		// Example: on a 4-core device the pool keeps 4 threads, and since the queue never rejects
		// a task the pool does not grow toward the maximum of 8.
		linkedBlockingQueue = new LinkedBlockingQueue();
		// The queue is unbounded, so once the core threads are busy, further tasks wait in the
		// queue. The core size may not exceed the maximum.
		threadPoolExecutor = new ThreadPoolExecutor(Math.min(NUMBER_OF_CORES, EXECUTOR_MAX_POOL_SIZE), EXECUTOR_MAX_POOL_SIZE, KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, linkedBlockingQueue);
		// Idle core threads end too, so an instance that setConfiguredInstance replaced leaves none.
		threadPoolExecutor.allowCoreThreadTimeOut(true);
	}

	/**
	 * Queues one task per registered tracker and returns without waiting; the trackers run in no
	 * fixed order relative to each other.
	 */
	public void postEvent(final String event, final String value, AdState state) {
		ArrayList<Tracker> list = events.get(event);
		if (list == null) {
			Loggy.log(TRACKERS_TAG, "no trackers set for event " + event);
			return;
		}

		// The state is cloned once on the caller's thread, so every tracker task sees the field
		// values from the moment of posting even if the ad moves on before the tasks run. A null
		// state is passed through as null.
		final AdState finalState;
		try {
			if (state != null) {
				finalState = (AdState) state.clone();
			} else {
				finalState = null;
			}
		} catch (CloneNotSupportedException e) {
			// If the clone fails, no tracker is notified for this event.
			Loggy.log(TRACKERS_TAG, "unable to duplicate ad state object for trackers. not posting events", e);
			return;
		}

		for (final Tracker tracker : list) {
			threadPoolExecutor.execute(new Runnable() {
				public void run() {
					try {
						Loggy.tracker("TRACKER " + tracker.getType());
						// Macros.getInstance() is read when the task runs, not when the event is
						// posted.
						tracker.postEvent(event, value, Macros.getInstance(), finalState);
					} catch (Throwable e) {
						// A failing tracker is only logged; each tracker has its own task, so the
						// others still run.
						Loggy.log(TRACKERS_TAG, "problem encountered dispatching tracking event ", e);
						return;
					}

				}
			});
		}
	}

	public String getURL() {
		return URL;
	}

	public void setURL(String url) {
		URL = url;
	}

	/**
	 * Each entry is handled on its own: a missing key, a wrong type or an encoding error skips the
	 * rest of that entry only. Triggers are registered one at a time, so with triggers
	 * [{"event":"OnInit"},{}] the tracker stays on OnInit, then the second getString throws and
	 * the entry ends.
	 */
	public void configure(JSONArray array) {
		for (int i = 0; i < array.length(); i++) {
			try {
				JSONObject trackerObject = array.getJSONObject(i);
				String type = trackerObject.getString("tracker_type");
				// Only the first apptrak entry sets URL. The flag and URL are set before the
				// method and trigger checks, so such an entry counts even if it is skipped later.
				if (type.equals("apptrak") && !hasAppTrak) {
					hasAppTrak = true;

					URL = trackerObject.getString("url");
				}

				String url = trackerObject.getString("url");
				String method = trackerObject.getString("method");
				boolean noSendOnDoNotTrack = false;

				if (trackerObject.has("no_send_on_do_not_track")) {
					noSendOnDoNotTrack = trackerObject.getBoolean("no_send_on_do_not_track");
				}

				// Only GET passes, in any case ("get" is accepted); any other method skips the
				// entry before a Tracker is built or a trigger registered.
				if (!"GET".equalsIgnoreCase(method)) {
					Loggy.log(TRACKERS_TAG, "unsupported method " + method
							+ " received for tracker " + type);
					continue;
				}

				// headers stays null when the entry has no header object.
				Map<String, String> headers = null;
				if (trackerObject.has("header")) {
					headers = new Hashtable<String, String>();
					JSONObject header = trackerObject.getJSONObject("header");
					Iterator<String> itr = header.keys();
					while (itr.hasNext()) {
						String key = itr.next();
						headers.put(key, header.getString(key));
					}
				}

				// Static macros are filled in now, once per tracker: each key in
				// Macros.STATIC_FIELDS is replaced by its URL-encoded value, or removed if Macros
				// has no value for it. Example: a value "a b" is inserted as "a+b". Placeholders
				// outside STATIC_FIELDS stay in the URL for the Tracker.
				Macros macros = Macros.getInstance();
				for (String staticField : Macros.STATIC_FIELDS) {
					String staticMacro = macros.get(staticField);
					if (staticMacro == null) {
						url = url.replace(staticField, "");
					} else {
						url = url.replace(staticField, URLEncoder.encode(staticMacro, "UTF-8"));
					}
				}
				Loggy.tracker("Tracker URL " + url);
				Tracker tracker = new Tracker(type, url, headers,
						noSendOnDoNotTrack);
				JSONArray triggers = trackerObject.getJSONArray("triggers");
				for (int j = 0; j < triggers.length(); j++) {
					JSONObject trigger = triggers.getJSONObject(j);
					String event = trigger.getString("event");
					add(event, tracker);
				}
			} catch (Exception e) {
				Loggy.log(TRACKERS_TAG, "problem encountered processing tracker", e);
				continue;
			}
		}

		// Checked after all entries are done, so the built-in tracker is added only when no entry
		// of type apptrak appeared.
		if (!hasAppTrak) {
			addAppTrak();
		}
	}

	/**
	 * Builds the built-in apptrak tracker with the same static macro substitution as configure and
	 * registers it on every name in EventNames except OnTargeting. URL keeps the unsubstituted
	 * template, while the tracker gets the substituted copy. On an exception hasAppTrak stays
	 * false, although events already added keep the tracker.
	 */
	private void addAppTrak() {
		try {
			URL = "https://metrics.example/v2/metrics/?adsvrLineItemID=%LINE_ITEM_ID%&adsvrAdvertiserID=%ADVERTISER_ID%&adsvrOrderID=%ORDID%&adsvrCreativeID=%CRID%&adsvrPropertyAdUnit=%PROPERTY%&adsvrZoneAdUnit=%ZONE%&mbrixAppKey=%APP_ID%&mbrixDeviceID=%DEVICE_ID%&mbrixVideoDuration=%VIDEO_DURATION%&mbrixHost=%DFP_URL%&mbrixSDKVersion=%SDK_VERSION%&mbrixSDKBuild=%SDK_BUILD_VERSION%&mbrixOS=%OS%&mbrixPlatform=%PLATFORM%&mbrixAction=%EVENT_NAME%&mbrixClientTimeStamp=%TIME_STAMP%&mbrixClientWidth=%SCREEN_WIDTH%&mbrixClientHeight=%SCREEN_HEIGHT%&mbrixAppSession=%SESSION_ID%&mbrixValue=%VALUE%";

			Map<String, String> headers = new HashMap<String, String>();
			// The header value is not substituted here; it is passed to the Tracker as the
			// %USER_AGENT% token.
			headers.put("User-Agent", "%USER_AGENT%");

			String url =  "https://metrics.example/v2/metrics/?adsvrLineItemID=%LINE_ITEM_ID%&adsvrAdvertiserID=%ADVERTISER_ID%&adsvrOrderID=%ORDID%&adsvrCreativeID=%CRID%&adsvrPropertyAdUnit=%PROPERTY%&adsvrZoneAdUnit=%ZONE%&mbrixAppKey=%APP_ID%&mbrixDeviceID=%DEVICE_ID%&mbrixVideoDuration=%VIDEO_DURATION%&mbrixHost=%DFP_URL%&mbrixSDKVersion=%SDK_VERSION%&mbrixSDKBuild=%SDK_BUILD_VERSION%&mbrixOS=%OS%&mbrixPlatform=%PLATFORM%&mbrixAction=%EVENT_NAME%&mbrixClientTimeStamp=%TIME_STAMP%&mbrixClientWidth=%SCREEN_WIDTH%&mbrixClientHeight=%SCREEN_HEIGHT%&mbrixAppSession=%SESSION_ID%&mbrixValue=%VALUE%";

			Macros macros = Macros.getInstance();
			for (String staticField : Macros.STATIC_FIELDS) {
				String staticMacro = macros.get(staticField);
				if (staticMacro == null) {
					url = url.replace(staticField, "");
				} else {
					url = url.replace(staticField, URLEncoder.encode(staticMacro, "UTF-8"));
				}
			}

			Tracker tracker = new Tracker("apptrak", url, headers, false);

			for (String event : EventNames) {
				if (event.equals(OnTargeting)) continue;
				add(event, tracker);
			}

			hasAppTrak = true;
		} catch (Exception e) {
			Loggy.log(TRACKERS_TAG, "problem encountered processing tracker", e);
		}
	}

	/**
	 * Replaces the shared instance. Callers that already hold the previous instance keep using it
	 * and its thread pool, whose threads end once idle.
	 */
	public static synchronized void setConfiguredInstance(TrackerManager manager) {
		TrackerManager.singleton = manager;
	}

	/**
	 * Same as getInstance: returns the shared instance and creates an empty, unconfigured one only
	 * when none exists yet.
	 */
	public synchronized static TrackerManager newInstance() {
		if (singleton == null) {
			singleton = new TrackerManager();
		}
		return singleton;
	}

	/**
	 * An instance created here has no trackers until configure is called on it.
	 */
	public synchronized static TrackerManager getInstance() {
		if (singleton == null) {
			singleton = new TrackerManager();
		}
		return singleton;
	}
}
