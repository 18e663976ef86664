package plugin.pelmeVex;

import android.util.Log;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.ansca.corona.CoronaRuntimeTask;
import com.ansca.corona.CoronaRuntimeTaskDispatcher;
import com.pelmevex.android.api.IAdEventsListener;
import com.pelmevex.android.api.PelmevexAPI;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;
import com.naef.jnlua.NamedJavaFunction;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Provides a bridge between the Corona Lua library and the pelmeVex Android library
 *
 */
public class LuaLoader implements JavaFunction, CoronaRuntimeListener
{
	// Private constants
    private final String kName = "plugin.pelmeVex";
    /**
     * Every event sent to the Lua listener has this name; the phase tells them apart.
     */
    private final String kEvent = "adsRequest";
    private final String kProviderName = "pelmeVex";
    private final String kVersionNumber = "1";
             
	private final String CORONA_LOG_TAG = "Corona"; 
	private final String HAS_LOADED_KEY = "hasLoaded";
	private final String PELMEVEX_AD_NAME = "pelmeVexAd";

    // Private instance fields
    private CoronaRuntimeTaskDispatcher fRuntimeTaskDispatcher;
	/**
	 * Maps each placementId to that placement's state map holding HAS_LOADED_KEY. It is null until
	 * init and after exit. load adds an entry, and close, unavailable and resume remove entries.
	 */
	private Map<String, Object> pelmeVexAds = null;
	
	// Listener callback for Lua, -1 for none
	private int fListener = -1;

	// Listener for pelmeVex SDK events
	private static PelmeVexListener pelmeVexListener;
	
	/**
	 * Initialize pelmeVex instance variables and register runtime listener  
	 */
	public LuaLoader() {
		// Registers for runtime lifecycle events; onLoaded supplies the task dispatcher that the
		// event methods need.
		CoronaEnvironment.addRuntimeListener(this);
	}

	/**
	 * Dispatch a Lua event to our callback
	 * @param phase Lua event phase property (e.g. phase="done")
	 * @param type Lua event type or subtype property (e.g. type="failed")
	 */
	public void dispatchLuaEvent(final String phase, final String type) {
        // Hops to the UI thread, then to the Lua runtime thread, because the Lua state is touched
        // only inside the runtime task. Without an activity the event is dropped.
        final CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();

        if (coronaActivity != null) {
        	Runnable runnableActivity = new Runnable() {
        		public void run() {
        			final CoronaRuntimeTask task = new CoronaRuntimeTask() {
        				public void executeUsing(CoronaRuntime runtime) {
        				try {

        					/*
                             * pelmeVexAd event phases:
                             * "init" -- init requested
                             * "failed" -- ad is unavailable
                             * "loaded" -- ad has loaded and is ready to be shown
                             * "closed" -- ad is closing
                             * "displayed" -- ad is about to be shown
                             * "clicked" -- ad has been clicked
                             * "reward" -- user has been rewarded
                             */
        					
        					LuaState L = runtime.getLuaState();
        					// newEvent leaves the event table on top, so each setField(-2) stores
        					// the value just pushed into it.
        					CoronaLua.newEvent(L, kEvent);

        					if (phase != null) {
        						L.pushString(phase);
        						L.setField(-2, "phase");
        					}
        					
        					if (type != null) {
        						L.pushString(type);
        						L.setField(-2, "type");
        					}

        					// kProviderName is a non-null constant, so provider is always set.
        					if (kProviderName != null) {
        						L.pushString(kProviderName);
        						L.setField(-2, "provider");
        					}

        					// Calls the listener referenced by fListener with the event table.
        					CoronaLua.dispatchEvent(L, fListener, 0);
        				} catch (Exception ex) {
        					// Failed to dispatch Lua event
        					ex.printStackTrace();
        				}
        			}
        		};
        		
        		fRuntimeTaskDispatcher.send(task);
        		}
        	};
            
            coronaActivity.runOnUiThread(runnableActivity);
        }
	}
        
	/**
	 * Dispatch a Lua event to our callback
	 * @param phase Lua event phase property (e.g. phase="done")
	 * @param type Lua event type or subtype property (e.g. type="failed")
	 */
	public void dispatchLuaEvent(final String phase, final String type, final String placementId) {
        final CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();

        if (coronaActivity != null) {
            Runnable runnableActivity = new Runnable() {
                public void run() {
                    final CoronaRuntimeTask task = new CoronaRuntimeTask() {
                        public void executeUsing(CoronaRuntime runtime) {
                            try {
                            	/*
                                 * pelmeVexAd event phases:
                                 * "init" -- init requested
                                 * "failed" -- ad is unavailable
                                 * "loaded" -- ad has loaded and is ready to be shown
                                 * "closed" -- ad is closing
                                 * "displayed" -- ad is about to be shown
                                 * "clicked" -- ad has been clicked
                                 * "reward" -- user has been rewarded
                                 */
                            	
                                LuaState L = runtime.getLuaState();
                                CoronaLua.newEvent(L, kEvent);

                                if (phase != null) {
                                    L.pushString(phase);
                                    L.setField(-2, "phase");
                                }
                                
                                if (type != null) {
                                    L.pushString(type);
                                    L.setField(-2, "type");
                                }
   
                                if (placementId != null) {
                                	L.pushString(placementId);
                                	L.setField(-2, "placementId");
                                }
                                
                                if (kProviderName != null) {
                                    L.pushString(kProviderName);
                                    L.setField(-2, "provider");
                                }

                                CoronaLua.dispatchEvent(L, fListener, 0);
                            } catch (Exception ex) {
                                // Failed to dispatch Lua event
                                ex.printStackTrace();
                            }
                        }
                    };
                 
                    fRuntimeTaskDispatcher.send(task);
                }
            };

            coronaActivity.runOnUiThread(runnableActivity);
        }
	}

	/**
	 * Dispatch a Lua event to our callback
	 * @param phase Lua event phase property (e.g. phase="done")
	 * @param type Lua event type or subtype property (e.g. type="failed")
	 */
	public void dispatchLuaEvent(final String phase, final String type, final String placementId, final String errorMessage) {
        final CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();

        if (coronaActivity != null) {
            Runnable runnableActivity = new Runnable() {
                public void run() {
                    final CoronaRuntimeTask task = new CoronaRuntimeTask() {
                        public void executeUsing(CoronaRuntime runtime) {
                            try {

                            	/*
                                 * pelmeVexAd event phases:
                                 * "init" -- init requested
                                 * "failed" -- ad is unavailable
                                 * "loaded" -- ad has loaded and is ready to be shown
                                 * "closed" -- ad is closing
                                 * "displayed" -- ad is about to be shown
                                 * "clicked" -- ad has been clicked
                                 * "reward" -- user has been rewarded
                                 */
                            	
                                LuaState L = runtime.getLuaState();
                                CoronaLua.newEvent(L, kEvent);
                                
                                if (phase != null) {
                                    L.pushString(phase);
                                    L.setField(-2, "phase");
                                }
                                
                                if (type != null) {
                                    L.pushString(type);
                                    L.setField(-2, "type");
                                }
   
                                if (placementId != null) {
                                	L.pushString(placementId);
                                	L.setField(-2, "placementId");
                                }
                                
                                if (errorMessage != null) {
                                    L.pushBoolean(true);
                                    L.setField(-2, "isError");
                                	L.pushString(errorMessage);
                                	L.setField(-2, "response");
                                }
                                
                                if (kProviderName != null) {
                                    L.pushString(kProviderName);
                                    L.setField(-2, "provider");
                                }

                                CoronaLua.dispatchEvent(L, fListener, 0);
                            } catch (Exception ex) {
                                // Failed to dispatch Lua event
                                ex.printStackTrace();
                            }
                        }
                    };

                    fRuntimeTaskDispatcher.send(task);
                }
            };

            coronaActivity.runOnUiThread(runnableActivity);
        }
	}    
    
    /**
     * Drops every placement's state, so isLoaded reports false and show refuses until load is
     * called again.
     */
    private void removeAdsFromDict() {
        
    	if (pelmeVexAds != null) {
            // Iterate the ads and remove each placement's state dictionary
            Iterator<Map.Entry<String, Object>> adsIterator = pelmeVexAds.entrySet().iterator();
            
            while (adsIterator.hasNext()) {
                Map.Entry<String, Object> pair = adsIterator.next();

                final String placementId = pair.getKey();
                // Read by key before the iterator removes the entry; the nested map is cleared
                // afterward.
                final Map<String, Object> pelmeVexAd = (Map<String, Object>)pelmeVexAds.get(placementId);

            	// Remove dictionary from the list
                adsIterator.remove();
                pelmeVexAd.clear();
            }

            pelmeVexAds.clear();
    	}
    }

    /** 
     * Required entry point for Corona plugins
     */
	@Override
	public int invoke(LuaState L) {
		// These names are the Lua-visible functions of the library.
		NamedJavaFunction[] luaFunctions = new NamedJavaFunction[] {
            new init(),
            new load(),
            new isLoaded(),
			new show()
        };
		
        // The runtime loaded before Lua required this plugin, so onLoaded has not run for it.
        fRuntimeTaskDispatcher = CoronaEnvironment.getCoronaActivity().getRuntimeTaskDispatcher();
        // Lua passes the module name as the first argument to the loader.
        String libName = L.toString( 1 );
        L.register(libName, luaFunctions);

        // Returns the library table that register left on the stack.
        return 1;
	 }
	
	/**
	 * Corona runtime handler 
	 */
	@Override
	public void onLoaded(CoronaRuntime runtime) {
		// Created once per runtime; onExiting resets it to null so the next runtime gets its own.
		if (fRuntimeTaskDispatcher == null) { 
			// Retrieve a Corona runtime task dispatcher 
			fRuntimeTaskDispatcher = new CoronaRuntimeTaskDispatcher(runtime); 
		}
	}

    @Override
    public void onStarted(CoronaRuntime runtime) {
    }

    @Override
    public void onSuspended(CoronaRuntime runtime) {
    }

    @Override
    public void onResumed(CoronaRuntime runtime) {
        final CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();

        if (coronaActivity != null) {
        	Runnable runnableActivity = new Runnable() {
        		public void run() {
        			// After a resume the SDK is told of it and all local load states are
        			// forgotten, so ads must be loaded again.
        			PelmevexAPI.getInstance().onResume(coronaActivity);
        			removeAdsFromDict();
        		}
        	};
            coronaActivity.runOnUiThread(runnableActivity);
        }
    }

	/**
	 * Corona runtime handler 
	 */
	@Override
	public void onExiting(CoronaRuntime runtime) {
		// Remove the Lua listener reference
		CoronaLua.deleteRef(runtime.getLuaState(), fListener);
		// Resetting to -1 marks the plugin as not initialized, so init can run again in a new
		// runtime.
		fListener = -1;
		
		pelmeVexListener = null;

		if (pelmeVexAds != null) {
			pelmeVexAds.clear();
		}
		pelmeVexAds = null;

        fRuntimeTaskDispatcher = null;
    }
	
    /**
     * Class that associates java function with name for Lua 
     */
    private class init implements NamedJavaFunction {	
		
		@Override
		public String getName() {
			return "init";
		}

		@Override
		public int invoke(LuaState L) {

			// Verify pelmeVex does not get initialized twice
			if (fListener == -1) {
				// Created before validation. The listener's reference is taken only once every
				// check has passed, so after a failed check fListener stays -1 and the next init
				// call recreates them.
				pelmeVexAds = new ConcurrentHashMap<String, Object>();
				pelmeVexListener = new PelmeVexListener();

				// Check the listener for pelmeVex events
				if (!CoronaLua.isListener(L, 1, kProviderName)) {
					Log.e(CORONA_LOG_TAG, String.format("ERROR: " + kProviderName + ".init() Ad listener expected, got " + L.typeName(1)));
					return 0;
				}

				// options table validation
				if (L.type(2) != LuaType.TABLE) {
					Log.e(CORONA_LOG_TAG, "ERROR: " + kProviderName + ".init(adListener, options) options table expected, got " + L.typeName(2));
					return 0;
				}

				// appId validation
				L.getField(-1, "appId");

				// getField above read from the top of the stack, which is the options table only
				// when it is the last argument passed.
				if (!(L.type(-1) == LuaType.STRING)) {
					Log.e(CORONA_LOG_TAG, "ERROR: " + kProviderName + ".init(adListener, options) options.appId (string) expected, got " + L.typeName(-1));
					return 0;
				}

				final String appId = L.toString(-1);
				// Pops appId so the stack is as the caller left it.
				L.pop(1);

				// Set up listener for pelmeVex events
				fListener = CoronaLua.newRef(L, 1);

				// Device values are gathered asynchronously, so a beacon from an early load may
				// still carry "unknown".
				CoronaBeacon.getDeviceInfo();


				final CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();
				if (coronaActivity != null) {
					Runnable runnableActivity = new Runnable() {
						public void run() {
							PelmevexAPI.getInstance().onResume(coronaActivity);
							PelmevexAPI.getInstance().initialize(coronaActivity, System.getProperty("pelmevex.manifest.url", "http://mobile.pelmevex.com/v2/manifest"), appId, pelmeVexListener);
							}
					};
					coronaActivity.runOnUiThread(runnableActivity);
					
					// Dispatched right after queuing, before the SDK reports anything. Both paths
					// go through runOnUiThread, so initialize runs before this event is sent.
					dispatchLuaEvent("init", null);
				}
			}			
			return 0;
		}
    }

    /**
     * Loads a pelmeVexAd
     * API:
     * pelmeVex.load(placementId)
     */
    private class load implements NamedJavaFunction {	
		
		@Override
		public String getName() {
			return "load";
		}

		@Override
		public int invoke(LuaState L) {
			
			// Without init this only logs, and nothing is returned to Lua.
			if (fListener == -1)
	        {
	            Log.e(CORONA_LOG_TAG, "ERROR: " + kProviderName + ".load() you must call " + kProviderName + ".init() before making any other " + kProviderName + ".* Api calls");
	        }
	        else
	        {            
	        	int argIndex = 1;
	            
	        	// 1: placementId (string, required)
	            String tempPlacementId = null;

	            if ( L.type(argIndex) == LuaType.STRING )
	            {
	                tempPlacementId = L.toString( argIndex );
	            }
	            else
	            {
	                Log.e(CORONA_LOG_TAG, "ERROR: " + kProviderName + ".load(placementId) placementId (string) expected, got " + L.typeName( 1 ) );
	                return 0;
	            }

	            // Make placementId effectively final      
	            final String placementId = tempPlacementId;

	            final CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();
	            
	            if( coronaActivity != null )
	            {
	            	Runnable runnableActivity = new Runnable()
	                {
	                    public void run()
	                    {
	                		// A placement that is already pending or ready is ignored, so repeated
	                		// load calls send no extra request or beacon.
	                		if (!pelmeVexAds.containsKey(placementId)) {
	                			CoronaBeacon.sendDeviceDataToBeacon(fRuntimeTaskDispatcher, kName, kVersionNumber, CoronaBeacon.REQUEST, placementId, new PerkBeaconListener());
	                			
	                			PelmevexAPI.getInstance().load(coronaActivity, placementId);	                			
	                			
	                			// Insert into dictionary and set its state to NOT loaded yet
	                    		Map<String, Object> pelmeVexAd = new ConcurrentHashMap<String, Object>();
	                            // Stays false until onAdReady sets it.
	                            pelmeVexAd.put(HAS_LOADED_KEY, false);
	                            pelmeVexAds.put(placementId, pelmeVexAd);
	                		}
	                    }
	                };

	                coronaActivity.runOnUiThread(runnableActivity);
	            } 
	        }		
			return 0;
		}
    }

    /**
     * Displays the pelmeVexAd in an overlay on top of the screen
     * API:
     * pelmeVex.show(placementId [, reloadWhenFinished])
     * Params: placement identifier, optional boolean reloadWhenFinished
     */
    private class show implements NamedJavaFunction {	
		
		@Override
		public String getName() {
			return "show";
		}

		@Override
		public int invoke(LuaState L) {

			if (fListener == -1)
	        {
	            Log.e(CORONA_LOG_TAG, "ERROR: " + kProviderName + ".show() you must call " + kProviderName + ".init() before making any other " + kProviderName + ".* Api calls");
	        }
	        else
	        {    
	        	
	        	int argIndex = 1;
	            
	        	// 1: placementId (string, required)
	            String tempPlacementId = null;

	            if ( L.type(argIndex) == LuaType.STRING )
	            {
	            	tempPlacementId = L.toString( argIndex );
	                argIndex++;
	            }
	            else
	            {
	                Log.e(CORONA_LOG_TAG, "ERROR: " + kProviderName + ".show(placementId [, reloadWhenFinished]) placementId (string) expected, got " + L.typeName( argIndex ) );
	                return 0;
	            }

	            // Make placementId effectively final      
	            final String placementId = tempPlacementId;
	            
	            final boolean reloadWhenFinished;

	            // An absent or nil second argument means false.
	            if ( L.isNoneOrNil( argIndex ) )
	            {
	                reloadWhenFinished = false;
	            }
	            else if ( L.type(argIndex ) == LuaType.BOOLEAN )
	            {
	                reloadWhenFinished = L.toBoolean( argIndex );
	            }
	            else
	            {
	                Log.e(CORONA_LOG_TAG, "ERROR: " + kProviderName + ".show(placementId [, reloadWhenFinished]) reloadWhenFinished (boolean) expected, got " + L.typeName( argIndex ) );
	                return 0;
	            }     

	            final CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();
	            
	            if( coronaActivity != null )
	            {
	            	Runnable runnableActivity = new Runnable()
	                {
	                    public void run()
	                    {
	                    	// show needs a load entry whose flag is true. Otherwise only a warning
	                    	// is logged and no Lua event is sent.
	                    	if (pelmeVexAds.containsKey(placementId)) {
	                    		                    		
	                    		Map<String, Object> pelmeVexAd = (Map<String, Object>)pelmeVexAds.get(placementId);
	                    		
	                    		boolean hasLoaded = Boolean.TRUE.equals(pelmeVexAd.get(HAS_LOADED_KEY)); 
	                    		
	                            if (hasLoaded) {
	                            	CoronaBeacon.sendDeviceDataToBeacon(fRuntimeTaskDispatcher, kName, kVersionNumber, CoronaBeacon.IMPRESSION, placementId, new PerkBeaconListener());
	                            	
	            	                // Dispatch displayed event onto our callback
	                                dispatchLuaEvent("displayed", null, placementId);
	                            	
	                            	// The "displayed" event is queued before this SDK call. The
	                            	// entry stays until onAdClosed or onAdUnavailable removes it.
	                            	PelmevexAPI.getInstance().show(coronaActivity, placementId, reloadWhenFinished);
	                            	
	                            } else {
	                            	Log.w(CORONA_LOG_TAG, "WARNING: " + kProviderName + ".show(placementId [, reloadWhenFinished]) The Ad has not finished loading yet");
	                            }
	                    	} else {
	                    		Log.w(CORONA_LOG_TAG, "WARNING: " + kProviderName + ".show(placementId [, reloadWhenFinished]) The Ad has not been loaded. Use " + kProviderName + ".load(placementId) to load an Ad, before attempting to show it");	                    		
	                    	}
	                    }
	                };

	                coronaActivity.runOnUiThread(runnableActivity);
	            }           
	        }
			
			return 0;
		}
    }

    /**
     * Is the pelmeVexAd loaded yet?
     * API:
     * pelmeVex.isLoaded(placementId)
     */
    private class isLoaded implements NamedJavaFunction {	
		
		@Override
		public String getName() {
			return "isLoaded";
		}

		@Override
		public int invoke(LuaState L) {
			
			if (fListener == -1) {
	            Log.e(CORONA_LOG_TAG, "ERROR: " + kProviderName + ".isLoaded() you must call " + kProviderName + ".init() before making any other " + kProviderName + ".* Api calls");
	            return 0;
	        }
        
	    	int argIndex = 1;
	        
	    	// 1: placementId (string, required)
	        String tempPlacementId = null;

	        if ( L.type(argIndex) == LuaType.STRING )
	        {
	        	tempPlacementId = L.toString(argIndex);
	            argIndex++;
	        }
	        else
	        {
	            Log.e(CORONA_LOG_TAG, "ERROR: " + kProviderName + ".isLoaded(placementId) placementId (string) expected, got " + L.typeName( argIndex ));
	            return 0;
	        }

	        // Make placementId effectively final      
	        final String placementId = tempPlacementId;
			
			boolean hasLoaded = false;
			
	    	// Runs on the calling Lua thread while the UI thread changes the maps, which are
	    	// concurrent for that; one get, as the entry may go meanwhile. Unknown placements report
	    	// false.
	    	Map<String, Object> pelmeVexAd = (Map<String, Object>)pelmeVexAds.get(placementId);
	    	if (pelmeVexAd != null) {
	    		hasLoaded = Boolean.TRUE.equals(pelmeVexAd.get(HAS_LOADED_KEY));	    		
	    	}
			
            L.pushBoolean(hasLoaded);

			// Returns exactly one boolean to Lua.
			return 1;
		}
    }
    
    /**
     * A new instance is passed for each beacon request.
     */
    public class PerkBeaconListener implements JavaFunction {
        /**
         * Handler for the beacon network response; the response is ignored.
         * @param L the lua state that holds the event.
         * @return -- number
         */
        @Override
        public int invoke(LuaState L) {

            return 0;
        }
    }
    
    /**
    * IAdEventsListener for pelmeVex events
    */
	private class PelmeVexListener implements IAdEventsListener {


		@Override
		public void onStarted(String message) {

		}

		@Override
		public void onAdUnavailable(String placementId) {

			
			// Removing the entry lets a later load request this placement again. The event is sent
			// even for untracked placements.
			if (pelmeVexAds.containsKey(placementId)) {
	    		
				// Get dictionary for associated placement id
				Map<String, Object> pelmeVexAd = (Map<String, Object>)pelmeVexAds.get(placementId);
	    		
            	// Remove the placement's dictionary
            	pelmeVexAds.remove(placementId);
            	pelmeVexAd.clear();
			}
			
			// Dispatch ad failed event onto our callback
			dispatchLuaEvent("failed", PELMEVEX_AD_NAME, placementId);
			
		}

		@Override
		public void onAdReady(String placementId) {
			
			// Only tracked placements get the flag; "loaded" is dispatched regardless.
			if (pelmeVexAds.containsKey(placementId)) {
				Map<String, Object> pelmeVexAd = (Map<String, Object>)pelmeVexAds.get(placementId);
				pelmeVexAd.put(HAS_LOADED_KEY, true);
			}

			// Dispatch loaded event onto our callback
			dispatchLuaEvent("loaded", PELMEVEX_AD_NAME, placementId);
		}


		@Override
		public void onAdShown(String placementId) {
			
		}
		
		@Override
		public void onAdClosed(String placementId) {

			
			// Closing ends the placement's state, so it must be loaded again before the next show.
			if (pelmeVexAds.containsKey(placementId)) {
	    		
				// Get dictionary for associated placement id
				Map<String, Object> pelmeVexAd = (Map<String, Object>)pelmeVexAds.get(placementId);
	    		
            	// Remove the placement's dictionary
            	pelmeVexAds.remove(placementId);
            	pelmeVexAd.clear();
			}
			
			// Dispatch closed event onto our callback
			dispatchLuaEvent("closed", PELMEVEX_AD_NAME, placementId);
		}

		/**
		 * A reward changes no local state.
		 */
		@Override
		public void onAdRewardConfirmation(String placementId) {

			// Dispatch reward event onto our callback
			dispatchLuaEvent("reward", PELMEVEX_AD_NAME, placementId);			
		}
		
		@Override
		public void onAdClicked(String placementId) {

			// Dispatch clicked event onto our callback
			dispatchLuaEvent("clicked", PELMEVEX_AD_NAME, placementId);
		}


		
	}

}
