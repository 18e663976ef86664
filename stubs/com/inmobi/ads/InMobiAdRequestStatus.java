// Stand-in for InMobi's InMobiAdRequestStatus (see com.inmobi.sdk.InMobiSdk).
package com.inmobi.ads;

public class InMobiAdRequestStatus {
    private final String message;

    InMobiAdRequestStatus(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
