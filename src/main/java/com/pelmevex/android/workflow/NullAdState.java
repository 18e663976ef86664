package com.pelmevex.android.workflow;

/**
 * Ad state for a zone requested while the manifest names no ad source; its load fails.
 */
public class NullAdState extends AdState
{
    public NullAdState(AdLoadRequestEvent request)
    {
        super(request, "null");
    }

    @Override
    public String getReplacedHtml()
    {
        return null;
    }
}
