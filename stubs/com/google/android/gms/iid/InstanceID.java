// Stand-in for Google Play Services' com.google.android.gms.iid.InstanceID (a service that can't be
// had here): the token is made from the sender id and the app's package name.
package com.google.android.gms.iid;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;

public class InstanceID {

    private final Context context;

    private InstanceID(Context context) {
        this.context = context;
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        return authorizedEntity + ":" + context.getPackageName();
    }
}
