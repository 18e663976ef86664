/*
 * Keeps an ad manifest current by fetching it from a server on a dedicated looper thread,
 * persisting it to the app's private "pelmevex" directory and refetching on a schedule. start()
 * spawns the thread, which loads any stored manifest, passes its ad source to the AdSourceManager
 * and posts the first fetch task; each fetch task then posts at most one successor, delayed by the
 * manifest TTL on success or by a growing backoff on failure. fetchNewManifest() sends a
 * conditional POST and reports a 404 or 5xx outcome to the task through the shared is404 flag,
 * while attempts and attempts404 carry retry counts between tasks. The server URI, app id and
 * AdSourceManager must be set before start(), since the loader and fetch task use them without
 * checks. stop() clears the pending tasks, quits the looper and drops the singleton.
 */
package com.pelmevex.android.service.impl;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.pelmevex.android.service.PelmeVexService;
import com.pelmevex.android.service.geography.Address;
import com.pelmevex.android.service.manifest.Asset;
import com.pelmevex.android.service.manifest.Creative;
import com.pelmevex.android.service.manifest.Manifest;
import com.pelmevex.android.service.manifest.ManifestRequest;
import com.pelmevex.android.service.mdos.network.AdSourceManager;
import com.pelmevex.android.service.mdos.network.ManifestManager;
import com.pelmevex.android.trackers.TrackerManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StringWriter;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The Class ManifestManager is responsible for manifest retrieval and storage.
 */
public class ManifestManagerImpl implements ManifestManager {
	
	static boolean DFPTEST = false;
	/**
	 * Response header whose value is stored on a freshly parsed manifest; it is sent back later
	 * under If-None-Match so the server can answer 304 when nothing changed.
	 */
	private static String ETAG = "ETag";

	private static String IF_NONE_MATCH = "If-None-Match";

	private static String MBX_SESSION_ID = "MBX-Session";
	
    /** The Constant MAX_RETRY_ATTEMPTS. */
    private final static int MAX_RETRY_ATTEMPTS = 1000;

    /** The Constant QUICK_RETRY_INTERVAL. */
    private final static int QUICK_RETRY_INTERVAL = 20000;
    
    /** The instance. */
    private static ManifestManagerImpl singleton;

    /** The handler. */
    private volatile Handler handler;

    /** The current manifest. */
    private Manifest currentManifest = new Manifest();

    /** The started. */
    final AtomicBoolean started = new AtomicBoolean(false);
    
    /**
     * Guards the one-time "device-initialized" notification and PelmeVexService.setHasInit():
     * getAndSet(true) lets only the first success or failure path send it, until stop() clears the
     * flag.
     */
    final AtomicBoolean deviceInitialized = new AtomicBoolean(false);

    /**
     * Set by fetchNewManifest() when it returns null for a 404 or 5xx reply, and read by the fetch
     * task right afterwards to pick the 404 retry schedule instead of the TTL schedule.
     */
    private boolean is404 = false;
    
    /** The asset base path. */
    private File assetBasePath;
    
    /** The attempts. */
    private int attempts = 0;
    
    /**
     * Counts retries after 404 or 5xx replies; it drives both the delay (attempts404 × 20 s) and
     * the cap in fetchNewManifest(), and is reset whenever a fetch reaches the normal TTL
     * schedule.
     */
    private int attempts404 = 0;

    /** The context. */
    private final Context context;
    
    /** The server uri. */
    private String serverURI;

    /** The request. */
    private final ManifestRequest request;

    /** The looper thread. */
    private Thread looperThread;

    /**
     * Receives the ad source of each loaded or fetched manifest; it is dereferenced without a null
     * check, so it must be set before start().
     */
    private AdSourceManager adSourceManager;

	/**
	 * With the 20 s step the 404 retries wait 20, 40, 60, 80 and 100 s; once five have been used,
	 * a further 404 or 5xx reply is parsed as if it were a manifest body.
	 */
	private final int MAX_ATTEMPTS_404 = 5;  

    /**
     * Instantiates a new manifest manager.
     *
     * @param context the context
     */
    public ManifestManagerImpl(Context context) {
        this.request = new ManifestRequest(context);
        this.context = context;
        attempts=0;
    }

    @Override
    public void reset() {
        // Only the persisted file and the singleton reference are touched; the in-memory manifest
        // and any running looper of this instance stay as they are, so stop() is needed to end
        // fetching.
        File base = context.getDir("pelmevex", Context.MODE_PRIVATE);
        File manifest = new File(base, "pelmevex.manifest.current");
        if (manifest.exists()) {
           manifest.delete();
           Loggy.manifest("manifest deleted");
        }
    	singleton = null;
    }
    
    @Override
    public void setServerURI(String uri) {
        this.serverURI = uri;
        Loggy.manifest("server uri set to: " + uri);
    }

	/**
	 * The context passed on the first call is kept; later calls return the same instance and
	 * ignore their argument until reset() or stop() clears the singleton.
	 */
	public static synchronized ManifestManager getInstance(Context context) {
        if (singleton == null) {
            singleton = new ManifestManagerImpl(context);
        }
        return singleton;
    }

    /**
     * Returns null until getInstance(Context) has run, and again after reset() or stop().
     */
    public static synchronized ManifestManager getInstance() {
        return singleton;
    }

    /**
     * Save a manifest in its raw form to disk.
     *
     * @param m the m
     *
     * @throws FileNotFoundException the file not found exception
     * @throws IOException           Signals that an I/O exception has occurred.
     */
    private void saveNewManifestFile(Manifest m) throws FileNotFoundException, IOException {
        // Writing to the ".new" name first and renaming afterwards means a failed write leaves the
        // current file untouched.
        File base = context.getDir("pelmevex", Context.MODE_PRIVATE);
        File newManifest = new File(base, "pelmevex.manifest.new");
        ObjectOutputStream fos = new ObjectOutputStream(new FileOutputStream(newManifest));
        try {
            fos.writeObject(m);
        } finally {
            fos.close();
        }
    }

    /**
     * Checks for manifest.
     *
     * @return true, if successful
     */
    private boolean haveCurrentManifestFile() {
        File base = context.getDir("pelmevex", Context.MODE_PRIVATE);
        File manifest = new File(base, "pelmevex.manifest.current");
        return manifest.exists();
    }

    /**
     * Load manifest file.
     *
     * @return the manifest
     *
     * @throws Throwable the throwable
     */
    private Manifest loadManifestFile() throws Throwable {
        // Returns null when no current file exists; on any read or cast failure the file is
        // deleted before rethrowing, so the next start does not meet the same corrupt file.
        File base = context.getDir("pelmevex", Context.MODE_PRIVATE);
        File file = new File(base, "pelmevex.manifest.current");
        ObjectInputStream os = null;
        try {
            if (file.exists()) {
                os = new ObjectInputStream(new FileInputStream(file));
                return (Manifest) os.readObject();
            }
        }
        catch (Throwable t) {
            /*
             * the file could be bad so try and delete for next iteration
             */
            file.delete();
            throw t;
        }
        finally {
            // A failure while closing is swallowed so it cannot replace the returned manifest or
            // the original exception.
            if (os != null) {
            	try {
            		os.close();
            	}
            	catch (Throwable ti) {
            		// ignore for now...
            	}
            }
        }
        return null;
    }

    /**
     * Reconcile asset differences.
     */
    private void reconcileAssetDifferences() {
    	// Deletes every file in the asset directory whose name is not an asset id defined in the
    	// current manifest; the two manifest file names are spared in case they share that
    	// directory. A missing, unset or empty directory leaves nothing to do.
    	if ((assetBasePath != null) && assetBasePath.exists()) {
    		Loggy.manifest("reconciling assets in base path: " + assetBasePath);
	    	File[] assets = assetBasePath.listFiles();
	    	if (assets != null) {
	    		if (assets.length > 0) {
	    			for (File asset: assets) {
	    				String id = extractIdFromName(asset);
	    				if (id != null) {
	    					if (!"pelmevex.manifest.current".equals(id) && !"pelmevex.manifest.new".equals(id)) {
		    					if (!currentManifest.isAssetDefined(id)) {
		    						asset.delete();
		    					}
	    					}
	    				}
	    			}
	    		}
	    	}
    	}
    }

    /**
     * Extract id from name.
     *
     * @param name the name
     *
     * @return the string
     */
    private String extractIdFromName(File name) {
    	// The whole file name, extension included, is used as the asset id.
    	return name.getName();
    }

    /**
     * Change new manifest file to current.
     */
    private void changeNewManifestFileToCurrent() {
        File base = context.getDir("pelmevex", Context.MODE_PRIVATE);
        File from = new File(base, "pelmevex.manifest.new");
        File to = new File(base, "pelmevex.manifest.current");
        // renameTo reports failure only by returning false; the ".new" file then stays on disk,
        // while the caller still installs the manifest in memory.
        if (!from.renameTo(to)) {
        	Loggy.manifest("problem encountered attempting to rename new manifest to current");
        }
    }

    /**
     * Creates the fetch task.
     *
     * @return the runnable
     */
    private Runnable createFetchTask() {
        // Each run posts at most one successor task, so a single chain of fetches exists on the
        // looper and stop() can end it by clearing the queue.
        return new Runnable() {
        	
            public void run() {
            	// Offline handling shares the attempts counter with fetch failures: the delay
            	// grows linearly, so the first retry waits 20 s and the third 60 s. Once 1000
            	// attempts are reached nothing more is posted, and the error is reported only if
            	// initialization never happened.
            	if (!isNetworkConnected()) {
            		attempts++;
            		Loggy.manifest("internet unavailable. will retry in " + ((attempts * QUICK_RETRY_INTERVAL) / 1000f) + " seconds");
            		if( attempts < MAX_RETRY_ATTEMPTS) {
            			handler.postDelayed(createFetchTask(), attempts * QUICK_RETRY_INTERVAL);
            		} else if(!deviceInitialized.get()){	
            			PelmeVexService.instance.notifyError(100,"Manifest Not Found. Please ensure BASE_URL & APP ID are correct.");
            		}
            		return;
            		
            	}
                long start = System.currentTimeMillis();
                Manifest newManifest = null;
                try {
                	// A server URI equal to the text "null" is treated as unconfigured: the error,
                	// engine-started and initialization notices go out and no further fetch is
                	// scheduled.
                	if(serverURI.compareTo("null") == 0){
                		PelmeVexService.instance.notifyError(100,"Manifest Not Found. Please ensure BASE_URL & APP ID are correct.");
                    	PelmeVexService.instance.notify("engine-started",new Bundle());
                    	if(!deviceInitialized.getAndSet(true)){
                    		PelmeVexService.setHasInit();
                    		PelmeVexService.instance.notify("device-initialized",new Bundle());
                    	}
                    	return;
                	}
                    newManifest = fetchNewManifest();
                    Loggy.manifest("retrieved new manifest in " + (System.currentTimeMillis() - start) / 1000f + "  seconds");
                    if (newManifest != null) {
                    	// A manifest without an ad source is reported as an error and not saved,
                    	// yet the chain continues at that manifest's TTL, and the finally block
                    	// still makes it the current manifest.
                    	if(newManifest.getAdSource() == null){
                    		Loggy.manifest("invalid manifest received" + "... ad_source null");
                    		PelmeVexService.instance.notifyError(100,"Manifest Not Found. Please ensure BASE_URL & APP ID are correct.");
                        	PelmeVexService.instance.notify("engine-started",new Bundle());
                        	if(!deviceInitialized.getAndSet(true)){
                        		PelmeVexService.setHasInit();
                        		PelmeVexService.instance.notify("device-initialized",new Bundle());
                        	}
                        	attempts=0;
                        	attempts404=0;
                        	// The TTL is in seconds; for example a TTL of 300 gives a delay of 300
                        	// × 1000 = 300000 ms.
                        	handler.postDelayed(createFetchTask(), newManifest.getTTL() * 1000L);
                        	return;
                    	}else
                    	{
                        	adSourceManager.setAdSourceProperties(newManifest.getAdSource());
                        	// Identity, not equality, is compared: fetchNewManifest() returns the
                        	// currentManifest object itself for a 304 reply and for the
                        	// recent-file fallback, so the same reference means nothing new to
                        	// store and the event carries "304".
                        	if (newManifest != currentManifest) {
                        		// The order matters: the file is saved and renamed, then the
                        		// manifest is installed in memory, and only then are assets
                        		// reconciled, because reconciliation checks ids against
                        		// currentManifest.
                        		saveNewManifestFile(newManifest);
                        		changeNewManifestFileToCurrent();
                        		Loggy.manifest("successfully committed creative manifest file");
                            	currentManifest = newManifest;
                            	TrackerManager.getInstance().postEvent("OnInit", "", null);
                            	TrackerManager.getInstance().postEvent("OnManifestLoaded", "ext",null);
                            	TrackerManager.getInstance().postEvent("OnTargeting", "",null);
                            	reconcileAssetDifferences();
                        	}
                        	else {
                        		TrackerManager.getInstance().postEvent("OnInit", "", null);
                            	TrackerManager.getInstance().postEvent("OnManifestLoaded", "304",null);
                            	TrackerManager.getInstance().postEvent("OnTargeting", "",null);
                        	}
                        	if(!deviceInitialized.getAndSet(true)){
                        		PelmeVexService.setHasInit();
                        		PelmeVexService.instance.notify("device-initialized",new Bundle());
                        	}
                    	}
                    }
                    else {
                    	// A null result with is404 set means a 404 or 5xx reply with no recent
                    	// stored manifest; it retries after attempts404 × 20 s without touching
                    	// the TTL schedule. Otherwise the current manifest is kept and the normal
                    	// TTL schedule follows.
                    	if (is404 && attempts404 < MAX_ATTEMPTS_404) {
                    	   attempts404++;
                    	   Loggy.manifest("Request Failed." + "Please ensure that you have entered correct base url and app id, if correct ignore. the service " +
                    	   		"will make another request. The request will retry in " + (attempts404 * QUICK_RETRY_INTERVAL) / 1000f  + " seconds");
                           handler.postDelayed(createFetchTask(), attempts404 * QUICK_RETRY_INTERVAL);
                    		return;
                    	}
                    	else 
                    	   Loggy.manifest("fetch new manifest returned null... keeping current version...");

                    }
                    // Reached after a stored or kept manifest; both counters reset, so a later
                    // failure starts its backoff again at 20 s.
                    attempts = 0;
                    attempts404=0;
                    handler.postDelayed(createFetchTask(), currentManifest.getTTL() * 1000L);
                }
                 catch (IllegalStateException e) {
					Loggy.manifest("Malformed url",e);
                	PelmeVexService.instance.notifyError(100,"Manifest Not Found. Please ensure BASE_URL & APP ID are correct.");
                	PelmeVexService.instance.notify("engine-started",new Bundle());
                	if(!deviceInitialized.getAndSet(true)){
                		PelmeVexService.setHasInit();
                		PelmeVexService.instance.notify("device-initialized",new Bundle());
                	}
                }catch (URISyntaxException e) {
					Loggy.manifest("URI Syntax", e);
					PelmeVexService.instance.notifyError(100,"Manifest Not Found. Please ensure BASE_URL & APP ID are correct.");
					PelmeVexService.instance.notify("engine-started",new Bundle());
					if(!deviceInitialized.getAndSet(true)){
	            		PelmeVexService.setHasInit();
	            		PelmeVexService.instance.notify("device-initialized",new Bundle());
	            	}
                }
                catch (Throwable t1) {
    				// Any other failure, such as an I/O, HTTP, JSON or save error, backs off like
    				// the offline case using the same counter; after 1000 attempts only the error
    				// notice and setHasInit() remain.
    				attempts++;
                	Loggy.manifest("problem encountered attempting fetch.  we will retry in " + ((attempts * QUICK_RETRY_INTERVAL) / 1000f) + " seconds", t1);
                	if( attempts < MAX_RETRY_ATTEMPTS) {
	        			handler.postDelayed(createFetchTask(), attempts * QUICK_RETRY_INTERVAL);
	        		} else if(!deviceInitialized.get()){	
	        			PelmeVexService.setHasInit();
	        			PelmeVexService.instance.notifyError(100,"Manifest Not Found. Please ensure BASE_URL & APP ID are correct.");
	        		}
                }finally{
                	// Keeps currentManifest at the last non-null fetched manifest on every exit
                	// path, including one without an ad source or one whose save failed.
                	currentManifest = newManifest == null ? currentManifest : newManifest;
                }
            }
        };
    }

    /**
     * Checks if is gzipped.
     *
     * @param resp the resp
     *
     * @return true, if is gzipped
     */
    private boolean isGzipped(HttpResponse resp) {
        // Only the first Content-Encoding header is checked, case-insensitively; isDeflated()
        // below applies the same test for "deflate".
        boolean retVal = false;
        Header contentEncoding = resp.getFirstHeader("Content-Encoding");
        if ((contentEncoding != null) && (contentEncoding.getValue().equalsIgnoreCase("gzip"))) {
            retVal = true;
        }
        return retVal;
    }
    
    private boolean isDeflated(HttpResponse resp) {
        boolean retVal = false;
        Header contentEncoding = resp.getFirstHeader("Content-Encoding");
        if ((contentEncoding != null) && (contentEncoding.getValue().equalsIgnoreCase("deflate"))) {
            retVal = true;
        }
        return retVal;
    }

    /**
     * Configures the tracker manager from a configuration.
     *
     * @param config a tracker configuration
     */
    public void configureTrackerManager(JSONObject config) {
        // A fresh TrackerManager is configured from the "trackers" array and installed only after
        // configure() succeeds; a missing array or any failure is logged and the previous
        // configuration stays in place.
        try {
            JSONArray trackers = config.getJSONArray("trackers");
            TrackerManager tmgr = TrackerManager.newInstance();
            tmgr.configure(trackers);
            TrackerManager.setConfiguredInstance(tmgr);
        }
        catch (Exception t) {
            Loggy.log("TRACKERS", "problem encountered configuring tracker manager", t);
        }
    }

    /**
     * Fetch new manifest.
     *
     * @return the manifest
     *
     * @throws Throwable the throwable
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public Manifest fetchNewManifest() throws Throwable {
    	Manifest newManifest;
    	BasicHttpParams params = new BasicHttpParams();
    	// Connection setup may take up to 120 s and each read may wait up to 60 s before the fetch
    	// fails into the backoff path.
    	HttpConnectionParams.setConnectionTimeout(params, 120000);
    	HttpConnectionParams.setSoTimeout(params, 60000);
    	HttpClient httpClient = new DefaultHttpClient(params);
        HttpPost httpPost = new HttpPost();
        httpPost.setHeader("Accept", "application/json; charset=UTF-8");
        httpPost.setHeader("Accept-Encoding", "gzip, deflate");
        httpPost.setHeader("Accept-Language","en-US,en;q=0.8");
        httpPost.setHeader("User-Agent",PelmeVexService.getUserAgent());
        // Sends the stored ETag so an unchanged manifest can come back as 304 without a body.
        String etag = currentManifest.getETag();
        if (etag != null)
            httpPost.setHeader(IF_NONE_MATCH, etag);
        httpPost.setURI(new URI(serverURI));
        StringEntity postEntity = new StringEntity(getPostData());
        httpPost.setEntity(postEntity);
        InputStream is = null;
        HttpResponse response = httpClient.execute(httpPost);
        try {
            // The ETag is captured before the status checks but only applied when a body is parsed
            // into a new manifest.
            Header newEtag = response.getLastHeader(ETAG);
       
            // Location headers are parsed from every reply, including 304 and error replies.
            setGeoLocation(response);
        
            /*
             * try and defer to cached version
             */
            if (response.getStatusLine().getStatusCode() == 304) {
            	Loggy.manifest("manifest not modified" + " - returning current...");
            	is404 = false;
                return currentManifest;
            }
            else if(response.getStatusLine().getStatusCode() == 404 || response.getStatusLine().getStatusCode() >= 500) {
            	File base = context.getDir("pelmevex", Context.MODE_PRIVATE);
                File manifest = new File(base, "pelmevex.manifest.current");
                if (manifest.exists()) {
                	// The age is in milliseconds against 30 × 60 × 1000 = 1800000; a file written
                	// 10 minutes ago gives 600000, below the limit, so the current manifest is
                	// kept.
                	if (System.currentTimeMillis() - manifest.lastModified() < 30 * 60 * 1000) {
                		is404 = false;
                		return currentManifest;
                	}
                	else {
                		if (attempts404 < MAX_ATTEMPTS_404) {
                			is404 = true;
                			return null;
                		}
                	}
                }
                else if(attempts404 < MAX_ATTEMPTS_404){
                	is404=true;
                	return null;
                }
            }
        
            // Every other status, including 4xx codes other than 404, reaches body parsing.
            is404 = false;
            HttpEntity entity = response.getEntity();
            if (isGzipped(response)) {
                is = new GZIPInputStream(entity.getContent());
            }
            else if (isDeflated(response)) {
                is = new InflaterInputStream(entity.getContent());
            }
            else {
                is = entity.getContent();
            }
            Loggy.manifest("using server manifest");

            // No charset is given, so the body is decoded with the platform default; it is read
            // fully in 4096-character chunks before any parsing.
            BufferedReader ir = new BufferedReader(new InputStreamReader(is));
            StringWriter out = new StringWriter();
            char[] buffer = new char[4096];
            int lread = ir.read(buffer);
            while (lread >= 0) {
                out.write(buffer, 0, lread);
                lread = ir.read(buffer);
            }
            ir.close();
            String bufferStr = out.toString();
                      
            Loggy.manifest("retrieved manifest" + " - " + bufferStr);
            newManifest = new Manifest();
            JSONObject json = new JSONObject(bufferStr);
            // A body that is not valid manifest JSON throws here, which the fetch task handles
            // with the backoff retry.
            newManifest.read(json);
            if (newEtag != null) {
                newManifest.setETag(newEtag.getValue());
            }
            // Tracker configuration is rebuilt from every parsed body, not only when the manifest
            // changed.
            configureTrackerManager(json);
            return newManifest;
        } finally {
        	// The client is this fetch's own: shutting it down closes its connection on every
        	// return and error, whether the body was read or not.
        	httpClient.getConnectionManager().shutdown();
        }
    }

    /**
     * Gets the post data.
     *
     * @return the post data
     */
    private String getPostData() {
    	// Refreshes the session id on the request before serializing it; the same string is both
    	// logged and sent as the POST body.
    	if(currentManifest != null){
    		request.setSessionId(PelmeVexService.getSessionId());
    	}
        Loggy.manifest("getPostData - data =" + request.toString());
        return request.toString();
    }

    /**
     * Gets the current manifest.
     *
     * @return the current manifest
     */
    public Manifest getCurrentManifest() {
        return currentManifest;
    }

    /**
     * {@inheritDoc}
     *
     * @see ManifestManager#stop()
     */
    @Override
    public void stop() {
       // Clearing deviceInitialized lets a later start() send the initialization notice again.
       started.set(false);
       deviceInitialized.set(false);
       // Removes every pending fetch task, including a scheduled retry or TTL refresh, and quits
       // the looper, so its thread ends and a running fetch task can post no successor. Before
       // the looper thread has its handler there is nothing to remove; that thread then sees
       // started cleared and ends by itself.
       if (handler != null) {
           handler.removeCallbacksAndMessages(null);
           handler.getLooper().quit();
       }
       singleton = null;
       attempts = 0;
       attempts404 = 0;
    }

    /**
     * {@inheritDoc}
     *
     * @see ManifestManager#start()
     */
    @Override
    public void start() {
        // compareAndSet makes repeated start() calls start only one thread while running; after
        // stop() clears the flag, a new call starts a new thread.
        if (started.compareAndSet(false, true)) {
        	looperThread = new Thread(new Runnable() {
        		public void run() {
        			// Looper.prepare() must come before the Handler so the handler binds to this
        			// thread's queue; every fetch task then runs on this thread.
        			Looper.prepare();
        			handler = new Handler();
        			// stop() came before the handler was set, so it found nothing to quit.
        			if (!started.get()) {
        				return;
        			}
        			Manifest manifest = null;
        			// The stored manifest is loaded before the first fetch so its ETag is sent
        			// with that request and its ad source is available at once.
        			if (haveCurrentManifestFile()) {
        				try {
        					manifest = loadManifestFile();
        					adSourceManager.setAdSourceProperties(manifest.getAdSource());
        				}
        				catch (Throwable t) {
        					Loggy.manifest("problem encountered loading stored manifest file", t);
        				}
        			}
        			if (manifest == null) {
        				Loggy.manifest("no former manifest to load or could not be read");
        			}
        			else {
        				currentManifest = manifest;
        				Loggy.manifest("persisted current manifest file read...");
        			}
        			// The first fetch runs immediately; loop() then blocks this thread until
        			// stop() quits the looper.
        			handler.post(createFetchTask());
        			Looper.loop();
        		}
        	});
            // As a daemon the thread does not keep the process alive, and minimum priority keeps
            // fetching behind other work.
            looperThread.setDaemon(true);
            looperThread.setPriority(Thread.MIN_PRIORITY);
            looperThread.start();
        }
    }

    /**
     * Sets the geo location.
     *
     * @param response the new geo location
     */
    private void setGeoLocation(HttpResponse response) {
        // The parsed address replaces the one held by PelmeVexService on every reply.
        Address address = new Address();
        address.parseHeaders(response);
        PelmeVexService.setAddress(address);
    }

    /**
     * {@inheritDoc}
     *
     * @see ManifestManager#setAppId(String)
     */
    @Override
    public void setAppId(String applicationId) {
        this.request.setApplicationId(applicationId);
        Loggy.manifest("app id set to: " + applicationId);
    }
    
    /**
     * {@inheritDoc}
     *
     * @see ManifestManager#setAssetBasePath(File)
     */
    @Override
    public void setAssetBasePath(File path) {
    	this.assetBasePath = path;
    }

    /**
     * {@inheritDoc}
     *
     * @see ManifestManager#setAdSourceManager(AdSourceManager)
     */
	@Override
	public void setAdSourceManager(AdSourceManager adSourceMgr) {
		this.adSourceManager = adSourceMgr;
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see ManifestManager#getAssetsForCreativeId(String)
	 */
	@Override
	public Map<String, Asset> getAssetsForCreativeId(String id) {
		try {
			// Long.decode accepts decimal, "0x" or "#" hex and leading-zero octal, so "0x1F" finds
			// creative 31; a non-numeric id is logged and yields null.
			Long cid = Long.decode(id);
			Creative c = currentManifest.getCreative(cid);
			if(c != null){
				return c.getAssets(currentManifest);
			} else{
				Loggy.manifest("could not find creative with id " + cid + " in manifest");
				return null;
			}
		} catch (NumberFormatException neo) {
			Loggy.manifest("invalid id format", neo);
			return null;
		}
	}
	
	/**
	 * Determines if network is currently connected and available.
	 *
	 * @return true, if network is connected
	 */
	public boolean isNetworkConnected() {
		ConnectivityManager cm =  
		(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);    
		NetworkInfo ni = cm.getActiveNetworkInfo();
	    // True only when an active network exists and reports itself connected; no active network
	    // counts as offline.
	    if (ni != null && ni.isConnected()) {
	        return true;
	    } 
	    return false;    
	}

	@Override
	public Manifest getManifest() {
		return currentManifest;
	}
}
