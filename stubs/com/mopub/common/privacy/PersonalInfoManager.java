// Stand-in for MoPub's PersonalInfoManager (see MoPub): takes the consent and keeps nothing.
package com.mopub.common.privacy;

public class PersonalInfoManager {
    public void grantConsent() {
    }

    public void revokeConsent() {
    }
}
