/*
 * Receives GCM messages through the GcmListenerService callback; onMessageReceived takes no action
 * with the sender or data.
 */
package plugin.tpnpushnotifications;

import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;

/**
 * Notification Listener Service for Google Cloud Messaging
 */
public class TPNGcmListenerService extends GcmListenerService {

    private static final String TAG = "MyGcmListenerService";

    @Override
    public void onMessageReceived(String from, Bundle data) {}
}
