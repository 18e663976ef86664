// Stand-in for Firebase Performance's Trace (an analytics service, not rebuilt here): it measures
// the time between start and stop.
package com.google.firebase.perf.metrics;

import android.os.SystemClock;

public class Trace {

    private final String name;
    private long startMillis = -1;
    private long durationMillis = -1;

    public Trace(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void start() {
        startMillis = SystemClock.elapsedRealtime();
    }

    public void stop() {
        if (startMillis >= 0) {
            durationMillis = SystemClock.elapsedRealtime() - startMillis;
        }
    }

    /** Milliseconds between start and stop, or -1 while not stopped. */
    public long getDurationMillis() {
        return durationMillis;
    }
}
