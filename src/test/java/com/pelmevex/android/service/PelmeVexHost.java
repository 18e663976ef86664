/*
 * Delivers the service commands that PelmeVexService would receive from the system and polls for
 * conditions that the engine's background threads make true. runServices drains every intent
 * started since the last call, and waitFor repeats runServices and a main-looper idle between
 * short sleeps.
 */
package com.pelmevex.android.service;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Test helper: plays the system's part for the engine's service (Robolectric only records started
 * services) while the engine works on its own threads.
 */
public final class PelmeVexHost {

    private PelmeVexHost() {
    }

    /** Hands each command started since the last call to the service. */
    public static void runServices() {
        for (Intent command; (command = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            // Each command gets a freshly created service instance, with flags 0 and start id 1.
            Robolectric.buildService(PelmeVexService.class, command).create().startCommand(0, 1);
        }
    }

    /** Runs services and the main looper until done holds (at most 5 s), then asserts it. */
    public static void waitFor(BooleanSupplier done, Object seen) throws InterruptedException {
        // 1000 rounds with a 5 ms sleep give about 5 s, plus the time the work itself takes.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            runServices();
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // The failure message is seen's string form, such as the events recorded so far.
        assertTrue(String.valueOf(seen), done.getAsBoolean());
    }
}
