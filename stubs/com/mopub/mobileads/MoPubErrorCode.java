// Stand-in for MoPub's MoPubErrorCode (see com.mopub.common.MoPub).
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_FILL,
    VIDEO_PLAYBACK_ERROR
}
