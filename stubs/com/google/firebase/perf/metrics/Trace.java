// Stand-in for Firebase Performance's Trace (an analytics service, not rebuilt here): it measures
// the time between start and stop.
package com.google.firebase.perf.metrics;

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
        startMillis = System.currentTimeMillis();
    }

    public void stop() {
        if (startMillis >= 0) {
            durationMillis = System.currentTimeMillis() - startMillis;
        }
    }

    /** Milliseconds between start and stop, or -1 while not stopped. */
    public long getDurationMillis() {
        return durationMillis;
    }
}
