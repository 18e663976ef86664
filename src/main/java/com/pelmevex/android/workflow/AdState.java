/*
 * Holds the state of one ad: its request, workflow type, identifiers, HTML and a State value. The
 * notify methods set that state, and isLoaded, isClosed and isFailed read it back. The identifier
 * setters also write a macros map, read with get and keyed by %-delimited placeholder names. show
 * requires READY and an SD card, posts OnAdShowing to the TrackerManager and starts AdViewActivity
 * with the local URL and zone; failures go to Notifier and PelmeVexService. Subclasses supply
 * getReplacedHtml, and clone gives TrackerManager a snapshot for its tracker tasks.
 */
package com.pelmevex.android.workflow;

import android.content.Context;
import android.content.Intent;

import com.pelmevex.android.service.AdViewActivity;
import com.pelmevex.android.service.PelmeVexService;
import com.pelmevex.android.service.impl.Loggy;
import com.pelmevex.android.service.manifest.AdSource;
import com.pelmevex.android.service.mdos.local.Utils;
import com.pelmevex.android.trackers.TrackerManager;

import java.util.HashMap;

import org.json.JSONObject;

public abstract class AdState implements Cloneable
{
    private final AdLoadRequestEvent request;
    private final String type;
    /**
     * setAdId and setLineItemId write the same %LINE_ITEM_ID% key, and setCreativeId, setLocalAdId
     * and setAd the same %CRID% key, so whichever runs last wins.
     */
    private HashMap<String, String> macros = new HashMap<String, String>();
    protected String replacedHtml;
    protected volatile String html;
    public String localUrl;
    private AdSource adSource;
    public String orderId;
    public String adId;
    public String creativeId;
    public String brandName;
    public String lineItemId;
    public String productType;
    /**
     * Set by show when it starts the activity and not cleared in this class, so later show calls
     * start no second activity.
     */
    public boolean showing;

    public boolean clicked;
    private volatile JSONObject dfpJSON;

    public String localAdId;
    /**
     * Creation time in milliseconds, boxed as Long and unboxed by getTimeCreated.
     */
    protected Long created;
    protected boolean rewardedConfirmation;
    /**
     * Volatile so the is* checks on other threads see the latest value; only notifyFailed is
     * synchronized.
     */
    protected volatile State state;

    /**
     * getValue gives each constant's numeric code, from -1 for CREATED up to 6 for DESTROYED, so
     * READY is 2.
     */
    public enum State
    {
        CREATED(-1),
        DID_LOAD(0),
        DID_FAIL(1),
        READY(2),
        SHOW(3),
        CLOSE(4),
        WILL_CLEANUP(5),
        DESTROYED(6);

        final int state;

        private State(int aState)
        {
            state = aState;
        }

        public int getValue()
        {
            return state;
        }

    }

    public JSONObject getDfpJSON() {
		return dfpJSON;
	}

	public void setDfpJSON(JSONObject dfpJSON) {
		this.dfpJSON = dfpJSON;
	}

	/**
	 * Starts in CREATED and seeds %WORKFLOW% and %ZONE%. request is dereferenced here, so a null
	 * request throws NullPointerException.
	 */
	public AdState(AdLoadRequestEvent request, String type)
    {
        this.type = type;
        this.request = request;
        state = State.CREATED;
        rewardedConfirmation = false;
        created = System.currentTimeMillis();

        macros.put("%WORKFLOW%", type);
        macros.put("%ZONE%", request.getZone());
    }

    public String getType()
    {
        return type;
    }

    public void loadHTML(Context c)
    {
        Notifier.getInstance().loadHtml(c, this);
    }

    /**
     * Merges into the request's map in place: incoming keys overwrite and other keys stay, so
     * {a=1,b=2} merged with {b=3} gives {a=1,b=3}. Null clears the whole map.
     */
    public void setMbrixVars(HashMap<String, String> incomingVars)
    {
        if (incomingVars == null)
        {
            request.getMbrixVars().clear();
            return;
        }

        for (String key : incomingVars.keySet())
        {
            request.getMbrixVars().put(key, incomingVars.get(key));
        }
    }

    public HashMap<String, String> getMbrixVars()
    {
        return request.getMbrixVars();
    }

    /**
     * Returns an empty string instead of null when there is no request or no zone.
     */
    public String getZone()
    {
        if (request == null || request.getZone() == null)
        {
            return "";
        }
        return request.getZone();
    }

    /**
     * Unlike getZone, this assumes request is non-null.
     */
    public String getCode()
    {
        return request.getCode();
    }

    public void setLocalUrl(String filePath)
    {
        localUrl = filePath;
    }

    /**
     * Returns an empty string when unset, while show passes the raw localUrl field, which may be
     * null.
     */
    public String getLocalUrl()
    {
        if (localUrl != null)
        {
            return localUrl;
        }
        return "";
    }

    public void setOrderId(String orderId)
    {
        this.orderId = orderId;
        macros.put("%ORDID%", orderId);
    }

    public String getOrderId()
    {
        if (orderId == null)
        {
            return "";
        }
        return orderId;
    }

    public void setAdId(String adId)
    {
        this.adId = adId;
        macros.put("%LINE_ITEM_ID%", adId);
    }

    public String getAdId()
    {
        if (adId == null)
        {
            return "";
        }
        return adId;
    }
    
    public void setCreativeId(String creativeId)
    {
        this.creativeId = creativeId;
        macros.put("%CRID%", creativeId);
    }
    
    public String getCreativeId()
    {
        if (creativeId == null)
        {
            return "";
        }
        return creativeId;
    }

    public void setLineItemId(String lineItemId)
    {
        this.lineItemId = lineItemId;
        macros.put("%LINE_ITEM_ID%", lineItemId);
    }

    public void setBrandName(String brandName)
    {
        this.brandName = brandName;
    }

    public String getBrandName()
    {
        if (brandName == null)
        {
            return "";
        }
        return brandName;
    }

    public boolean isClicked()
    {
        return clicked;
    }

    public String getLineItemId()
    {
        if (lineItemId == null)
        {
            return "";
        }
        return lineItemId;
    }

    public void setProductType(String aProductType)
    {
        productType = aProductType;
    }

    public String getProductType()
    {
        return productType;
    }

    public boolean hasRewardedConfirmation()
    {
        return rewardedConfirmation;
    }

    /**
     * CLOSE, WILL_CLEANUP and DESTROYED all count as closed; the result is logged on each call.
     */
    public boolean isClosed()
    {
        Loggy.controller("url: " + getLocalUrl() + ", " + "isClosed: " + (state == State.CLOSE || state == State.WILL_CLEANUP || state == State.DESTROYED));
        return state == State.CLOSE || state == State.WILL_CLEANUP || state == State.DESTROYED;
    }

    /**
     * DID_LOAD and READY both count as loaded.
     */
    public boolean isLoaded()
    {
        Loggy.controller("url: " + getLocalUrl() + ", " + "isReady: " + (state == State.DID_LOAD || state == State.READY));
        return state == State.DID_LOAD || state == State.READY;
    }

    public boolean isFailed()
    {
        Loggy.controller("url: " + getLocalUrl() + ", " + "isFailed: " + (state == State.DID_FAIL));
        return state == State.DID_FAIL;
    }

    /**
     * Synchronized so that concurrent callers see a consistent state; only the first
     * failure is reported, further calls are dropped.
     *
     * @param c
     * @param state
     */
    public synchronized void notifyFailed(Context c, AdState state)
    {
        if (this.state == State.DID_FAIL)
        {
            Loggy.controller("ad already failed. dropping additional - notifyFailed call");
            return;
        }

        this.state = State.DID_FAIL;
        Loggy.controller("notifyFailed");
        Notifier.getInstance().notifyFailed(c, this);
        // Registers the state argument, not this; show passes this, so in that path both are the
        // same.
        PelmeVexService.addAdStateForListener(state);
    }

    /**
     * This and the setters below overwrite the state without checking the current one.
     */
    public void notifyShow()
    {
        Loggy.controller("notifyShow");
        state = State.SHOW;
    }

    public void notifyClose()
    {
        Loggy.controller("notifyClose");
        state = State.CLOSE;
    }

    public void notifyWillCleanup()
    {
        Loggy.controller("notifyWillCleanup");
        state = State.WILL_CLEANUP;
    }

    public void notifyDestroy()
    {
        Loggy.controller("notifyDestroy");
        state = State.DESTROYED;
    }

    /**
     * The flag is set before Notifier runs, so hasRewardedConfirmation is already true inside that
     * call.
     */
    public void notifyRewardConfirmation(Context c)
    {
        Loggy.controller("notifyRewardConfirmation");
        rewardedConfirmation = true;
        Notifier.getInstance().notifyRewardConfirmation(c, this);
    }

    public void notifyAdShown(Context c)
    {
        Loggy.controller("adShown");
        Notifier.getInstance().notifyAdShown(c, this);
    }

    public void setHtml(String html)
    {
        this.html = html;
    }
    
    public String getHtml()
    {
        return html;
    }

    public String getURL()
    {
        return getLocalUrl();
    }

    /**
     * Goes through setLocalAdId, so it also overwrites %CRID%.
     */
    public void setAd(String ad)
    {
        setLocalAdId(ad);
    }

    public void setReplacedHtml(String html)
    {
        replacedHtml = html;
    }
    
    public long getTimeCreated()
    {
        return created;
    }
    
    public void setLocalAdId(String adId)
    {
        macros.put("%CRID%", adId);
        this.localAdId = adId;
    }
    
    public String getLocalAdId()
    {
        return localAdId;
    }

    public void show(Context context)
    {
        show(context, false);
    }

    public void show(Context context, boolean showOnTop)
    {
        // let delegate know it failed to show - already closed or never loaded
        if (state != State.READY)
        {
            notifyFailed(context, this);
            return;
        }
        if (!Utils.isSdCardPresent())
        {
            notifyFailed(context, this);
            return;
        }
        // Posted on every call that passes both checks and before the showing check, so a repeated
        // show posts OnAdShowing again without opening another activity.
        TrackerManager.getInstance().postEvent(TrackerManager.OnAdShowing, getType(), this);
        Loggy.controller("show");
        if (!showing)
        {
            showing = true;
            Intent intent = new Intent(context, AdViewActivity.class);
            intent.putExtra("url", localUrl);
            if (showOnTop)
            {
                // start in a new task so the ad is displayed above
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            intent.putExtra("adunit", getZone());
            intent.putExtra("socialrewards", true);
            context.startActivity(intent);
        }
    }

    public void notifyReady()
    {
        state = State.READY;

    }

    public final AdLoadRequestEvent getRequestEvent()
    {
        return request;
    }

    public void setAdSource(AdSource source)
    {
        this.adSource = source;
    }

    public AdSource getAdSource()
    {
        return adSource;
    }

    abstract public String getReplacedHtml();

    /**
     * Always true here.
     */
    public boolean loadDone()
    {
        return true;
    }

    /**
     * A shallow copy through Object.clone: the clone shares request, macros and dfpJSON with the
     * original, so setter calls on the original later still change the clone's macros.
     */
    @Override
    public Object clone() throws CloneNotSupportedException
    {
        return super.clone();
    }

    /**
     * Returns null for keys that no setter or the constructor has written.
     */
    public String get(String key) {
        return macros.get(key);
    }

}
