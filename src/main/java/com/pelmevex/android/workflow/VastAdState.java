package com.pelmevex.android.workflow;

/**
 * Ad state for "vast" and mediation ad sources.
 */
public class VastAdState extends AdState
{
    public VastAdState(AdLoadRequestEvent request)
    {
        super(request, "vast");
    }

    @Override
    public String getReplacedHtml()
    {
        return replacedHtml;
    }
}
