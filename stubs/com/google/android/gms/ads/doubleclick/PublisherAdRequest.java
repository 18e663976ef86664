// Stand-in for Google Mobile Ads' PublisherAdRequest (see MobileAds).
package com.google.android.gms.ads.doubleclick;

import android.os.Bundle;

import com.google.android.gms.ads.AdRequest;

import java.util.Map;

public final class PublisherAdRequest extends AdRequest {
    private PublisherAdRequest(Map<Class<?>, Bundle> extras) {
        super(extras);
    }

    public static final class Builder extends AdRequest.Builder {
        @Override
        public PublisherAdRequest build() {
            return new PublisherAdRequest(extras);
        }
    }
}
