/*
 * Builds AdState subclasses from a type string through one shared factory instance, registering
 * each state it makes through create with PelmeVexService.
 */
package com.pelmevex.android.workflow;

import com.pelmevex.android.service.PelmeVexService;
import com.pelmevex.android.service.manifest.MediationSource;

public class AdStateFactory
{
    /**
     * Created eagerly when the class loads; the private constructor keeps it the only instance.
     */
    private static final AdStateFactory instance = new AdStateFactory();

    public static AdStateFactory getInstance()
    {
        return instance;
    }

    private AdStateFactory()
    {
        // No construction outside of the factory method
    }

    public AdState createNull(AdLoadRequestEvent request)
    {
        return create("null", request);
    }

    public AdState createDefault(AdLoadRequestEvent request)
    {
        return create(DefaultAdState.TYPE, request);
    }

    /**
     * Maps "pelmevex" to PelmeVexAdState, "vast" or MediationSource.TYPE to VastAdState, "null" to
     * NullAdState and DefaultAdState.TYPE to DefaultAdState; any other type, null included,
     * returns null and registers nothing.
     */
    public AdState create(String type, AdLoadRequestEvent request)
    {
    	AdState state = null;
    	
        if ("pelmevex".equals(type))
        {
        	state = new PelmeVexAdState(request);
        }
        else if ("vast".equals(type) || MediationSource.TYPE.equals(type))
        {
        	state = new VastAdState(request);
        }
        else if ("null".equals(type))
        {
        	state = new NullAdState(request);
        }
        else if (DefaultAdState.TYPE.equals(type))
        {
        	state = new DefaultAdState(request);
        }

        if (state != null) {
        	PelmeVexService.setAdState(state);
        }
        
        return state;
    }
    
    /**
     * Unlike create(), this does not register the state with PelmeVexService.
     */
    public AdState createVastAdState(AdLoadRequestEvent request)
    {
    	return new VastAdState(request);
    }
}
