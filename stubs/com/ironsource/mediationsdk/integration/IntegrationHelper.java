// Stand-in for IronSource's IntegrationHelper (see com.ironsource.mediationsdk.IronSource): the
// integration is always valid.
package com.ironsource.mediationsdk.integration;

import android.app.Activity;

public class IntegrationHelper {
    /**
     * Empty here, while IronSource's version checks the integration and logs what it finds.
     */
    public static void validateIntegration(Activity activity) {
    }
}
