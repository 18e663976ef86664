// Stand-in for com.google.firebase.perf.FirebasePerformance (an analytics service, not rebuilt
// here): the collection switch and traces, kept in memory.
package com.google.firebase.perf;

import com.google.firebase.perf.metrics.Trace;

public class FirebasePerformance {

    private static final FirebasePerformance instance = new FirebasePerformance();

    private boolean performanceCollectionEnabled = true;

    public static FirebasePerformance getInstance() {
        return instance;
    }

    public synchronized void setPerformanceCollectionEnabled(boolean enabled) {
        performanceCollectionEnabled = enabled;
    }

    public synchronized boolean isPerformanceCollectionEnabled() {
        return performanceCollectionEnabled;
    }

    public Trace newTrace(String name) {
        return new Trace(name);
    }
}
