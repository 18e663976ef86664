// Stand-in for the Swrve SDK's com.swrve.sdk.messaging.SwrveCustomButtonListener (an analytics
// service, not rebuilt here): told the action of an in-app message's custom button.
package com.swrve.sdk.messaging;

public interface SwrveCustomButtonListener {

    void onAction(String customAction);
}
