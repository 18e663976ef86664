// Stand-in for StartApp's com.startapp.android.publish.AdDisplayListener (an ad service, not rebuilt here).
package com.startapp.android.publish;

public interface AdDisplayListener {
    void adHidden(Ad ad);

    void adDisplayed(Ad ad);

    void adClicked(Ad ad);

    void adNotDisplayed(Ad ad);
}
