/*
 * Holds one ad load request: its zone, a map of mbrix variables, an optional code and the times it
 * was created and shown. The Bundle constructor takes the zone from the "adunit" key and the
 * variables from Utils.bundleToHashMap.
 */
package com.pelmevex.android.workflow;

import android.os.Bundle;

import com.pelmevex.android.service.mdos.local.Utils;

import java.util.HashMap;

public class AdLoadRequestEvent
{
    private final String zone;
    /**
     * Kept by reference, so AdState.setMbrixVars changes this map in place for every holder of the
     * request.
     */
    private final HashMap<String, String> mbrixVars;
    private final long creationTime;
    /**
     * Zero until show() is called.
     */
    private long showTime;
    private String _code;


    public AdLoadRequestEvent(Bundle bundle)
    {
        this(bundle.getString("adunit"), Utils.bundleToHashMap(bundle));
    }

    public AdLoadRequestEvent(String zone, HashMap<String, String> mbrixVars)
    {
        this.zone = zone;
        this.mbrixVars = mbrixVars;
        creationTime = System.currentTimeMillis();
    }

    public String getZone()
    {
        return zone;
    }

	public String getCode() {
		return _code;
	}

	public void setCode(String code) {
		_code = code;
	}

	public HashMap<String, String> getMbrixVars()
    {
        return mbrixVars;
    }

    public static final String getZone(Bundle bundle)
    {
        return bundle.getString("adunit");
    }

    public final long getCreationTime()
    {
        return creationTime;
    }

    public final void show()
    {
        showTime = System.currentTimeMillis();
    }

    public final long getShowTime()
    {
        return showTime;
    }
}
