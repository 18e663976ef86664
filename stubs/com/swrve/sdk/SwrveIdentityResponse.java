// Stand-in for the Swrve SDK's com.swrve.sdk.SwrveIdentityResponse (an analytics service, not
// rebuilt here): the answer to SwrveSDK.identify.
package com.swrve.sdk;

public interface SwrveIdentityResponse {

    void onSuccess(String status, String swrveId);

    void onError(int responseCode, String errorMessage);
}
