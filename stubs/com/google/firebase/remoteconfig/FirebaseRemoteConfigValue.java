// Stand-in for Firebase Remote Config's value (an analytics service, not rebuilt here).
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigValue {

    private final String value;
    private final int source;

    FirebaseRemoteConfigValue(String value, int source) {
        this.value = value;
        this.source = source;
    }

    public int getSource() {
        return source;
    }

    /**
     * Other strings give false here, while Firebase's throws IllegalArgumentException.
     */
    public boolean asBoolean() {
        return value.equalsIgnoreCase("true") || value.equals("1") || value.equalsIgnoreCase("yes")
                || value.equalsIgnoreCase("on");
    }
}
