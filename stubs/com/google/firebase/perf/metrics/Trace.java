// Stand-in for Firebase Performance's Trace (an analytics service, not rebuilt here): stop logs the
// time since start.
package com.google.firebase.perf.metrics;

import android.util.Log;

public class Trace {

    private final String name;
    private long startMillis;

    public Trace(String name) {
        this.name = name;
    }

    public void start() {
        startMillis = System.currentTimeMillis();
    }

    public void stop() {
        Log.d("FirebasePerformance", "Trace " + name + ": " + (System.currentTimeMillis() - startMillis) + " ms");
    }
}
