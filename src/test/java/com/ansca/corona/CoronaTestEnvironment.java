package com.ansca.corona;

import java.util.List;

import org.robolectric.RuntimeEnvironment;

/**
 * Test helper: the Corona stand-in's statics outlive Robolectric's application of each test.
 */
public final class CoronaTestEnvironment {

    private CoronaTestEnvironment() {
    }

    /** Forgets earlier tests' runtime listeners and activity; this test's application registers again. */
    public static void reset() {
        CoronaEnvironment.runtimeListeners.clear();
        CoronaEnvironment.activity = null;
        RuntimeEnvironment.getApplication().onCreate();
    }

    public static List<CoronaRuntimeListener> listeners() {
        return CoronaEnvironment.runtimeListeners;
    }
}
