/*
 * Sets up Firebase at startup. initialized first makes sure a default app exists, since the remote
 * config instance depends on it. It then reads a remote config flag to switch performance
 * monitoring on or off and starts a boot trace. Last, it registers two extra named apps.
 */
package br.com.draderex.tpnlibrary;

import android.content.Context;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;

import plugin.firebase_performance_monitoring.LuaLoader;

public class TPFirebase {

    private static void ensureDefaultFirebaseApp(Context context) {
        if (FirebaseApp.getApps(context).isEmpty()) {
            FirebaseApp.initializeApp(context);
        }
    }

    private static void initializeFirebaseAuthenticator(Context context) {
        // Fewer than two apps means only the default app is present, so both named apps are added;
        // with two or more, both are skipped.
        if (FirebaseApp.getApps(context).size() < 2) {
            FirebaseApp.initializeApp(context,
                    new FirebaseOptions.Builder()
                            .setApplicationId("YOUR_DEV_APPLICATION_ID")
                            .setApiKey("YOUR_DEV_API_KEY")
                            .build(), "devAuthServer");
            FirebaseApp.initializeApp(context,
                    new FirebaseOptions.Builder()
                            .setApplicationId("YOUR_PROD_APPLICATION_ID")
                            .setApiKey("YOUR_PROD_API_KEY")
                            .build(), "prodAuthServer");
        }
    }

    private static void initializePerformanceMonitoring() {

        FirebaseRemoteConfigValue value = FirebaseRemoteConfig.getInstance().getValue("DisableFirebasePerformanceMonitoring");
        boolean enablePerformanceCollection;

        // Fallback to enable the performance collection
        if (value.getSource() == FirebaseRemoteConfig.VALUE_SOURCE_STATIC) {
            enablePerformanceCollection = true;
        } else {
            enablePerformanceCollection = !value.asBoolean();
        }

        LuaLoader.setPerformanceCollectionEnabled(enablePerformanceCollection);
        LuaLoader.startNewTrace("boot_until_before_lua_loading");

    }

    public static void initialized(Context context) {
        TPFirebase.ensureDefaultFirebaseApp(context);
        TPFirebase.initializePerformanceMonitoring();
        TPFirebase.initializeFirebaseAuthenticator(context);
    }

}
