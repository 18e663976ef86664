// Stand-in for the Corona engine's com.ansca.corona.CoronaEnvironment (a host, not rebuilt here):
// the current CoronaActivity, the application context and the runtime listeners.
package com.ansca.corona;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class CoronaEnvironment {

    static final List<CoronaRuntimeListener> runtimeListeners = new CopyOnWriteArrayList<>();
    static CoronaActivity activity;
    static Context applicationContext;

    private CoronaEnvironment() {
    }

    /** The running CoronaActivity, or null when there is none. */
    public static CoronaActivity getCoronaActivity() {
        return activity;
    }

    /** The context of the application that last ran a CoronaActivity. */
    public static Context getApplicationContext() {
        return applicationContext;
    }

    public static void addRuntimeListener(CoronaRuntimeListener listener) {
        runtimeListeners.add(listener);
    }

    public static void removeRuntimeListener(CoronaRuntimeListener listener) {
        runtimeListeners.remove(listener);
    }
}
