// Stand-in for the Swrve SDK's com.swrve.sdk.SwrveSDK (an analytics and in-app message service, not
// rebuilt here). It records the identified user, events and user updates in memory; identify
// answers success from the main looper; only a test's own pressCustomButton presses an in-app
// message's custom button.
package com.swrve.sdk;

import android.os.Handler;
import android.os.Looper;

import com.swrve.sdk.messaging.SwrveCustomButtonListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SwrveSDK {

    public static String userId;
    /** Each event as its name, a space and its payload map. */
    public static final List<String> events = new ArrayList<>();
    public static final List<Map<String, String>> userUpdates = new ArrayList<>();
    private static SwrveCustomButtonListener customButtonListener;

    /**
     * Always succeeds here, with status "new" and the given id; the SDK's identify asks Swrve's
     * servers and can answer onError.
     */
    public static void identify(final String id, final SwrveIdentityResponse response) {
        userId = id;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                response.onSuccess("new", id);
            }
        });
    }

    public static void event(String name, Map<String, String> payload) {
        events.add(name + " " + payload);
    }

    public static void userUpdate(Map<String, String> attributes) {
        userUpdates.add(attributes);
    }

    public static void setCustomButtonListener(SwrveCustomButtonListener listener) {
        customButtonListener = listener;
    }

    /** Test control: presses a custom button with this action, from the main looper. */
    public static void pressCustomButton(final String action) {
        final SwrveCustomButtonListener listener = customButtonListener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAction(action);
            }
        });
    }
}
