// Stand-in for Supersonic's com.supersonic.mediationsdk.sdk.SupersonicFactory (an ad service, not
// rebuilt here): one mediation agent.
package com.supersonic.mediationsdk.sdk;

public final class SupersonicFactory {

    private static final Supersonic instance = new Supersonic();

    private SupersonicFactory() {
    }

    public static Supersonic getInstance() {
        return instance;
    }
}
