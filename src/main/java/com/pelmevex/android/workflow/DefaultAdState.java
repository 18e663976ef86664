package com.pelmevex.android.workflow;

/**
 * Ad state created when the ad source type is "default"; it has no replaced HTML.
 */
public class DefaultAdState extends AdState
{
    public final static String TYPE = "default";

    public DefaultAdState(AdLoadRequestEvent request)
    {
        super(request, DefaultAdState.TYPE);
    }

    public Object clone() throws CloneNotSupportedException
    {
        return super.clone();
    }

    @Override
    public String getReplacedHtml()
    {
        // Returns null, so callers of getReplacedHtml must handle a null result.
        return null;
    }
}
