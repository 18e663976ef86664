// Stand-in for Supersonic's com.supersonic.mediationsdk.integration.IntegrationHelper (an ad service,
// not rebuilt here): there is no integration to check.
package com.supersonic.mediationsdk.integration;

import android.app.Activity;

public final class IntegrationHelper {

    private IntegrationHelper() {
    }

    /**
     * Empty here; the SDK's version logs the results of its integration checks.
     */
    public static void validateIntegration(Activity activity) {
    }
}
