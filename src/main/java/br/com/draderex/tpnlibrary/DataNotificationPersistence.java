/*
 * Keeps data notifications as one JSON array string in private shared preferences. The constructor
 * loads the stored array once, falling back to an empty array if it cannot be parsed.
 * addNotification only changes the in-memory array, so commit must run to write it back. clear
 * erases the stored preferences but leaves the in-memory array as it is, so a later commit writes
 * those entries again.
 */
package br.com.draderex.tpnlibrary;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import br.com.draderex.notifications.DataNotification;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataNotificationPersistence {
    
    private static final String DATA_FIELD = "data";
    private SharedPreferences preferences;
    private final JSONArray dataNotifications;
    
    public DataNotificationPersistence(@NonNull Context context) {
        this.preferences = context.getSharedPreferences("data-notification-persistence", Context.MODE_PRIVATE);
        // A missing key yields an empty JSON array, so a first run starts with no notifications.
        String currentData = this.preferences.getString(DataNotificationPersistence.DATA_FIELD, "[]");
        JSONArray dataNotifications;
        try {
            dataNotifications = new JSONArray(currentData);
        } catch (JSONException e) {
            TPNEnvironment.logException(new Exception("Exception when decoding persisted data notifications: " + e));
            dataNotifications = new JSONArray();
        }
        this.dataNotifications = dataNotifications;
    }
    
    public void addNotification(@NonNull DataNotification notification) {
        this.dataNotifications.put(notification.toJson());
    }

    public void clear() {
        this.preferences.edit()
                .clear()
                .apply();
    }

    public void commit() {
        this.preferences
                .edit()
                .putString(DataNotificationPersistence.DATA_FIELD, this.dataNotifications.toString())
                .apply();
    }
    
    public List<DataNotification> getDataNotifications() {
        List<DataNotification> list = new ArrayList<>();
        // Entries that fail to convert are logged and skipped, so the returned list can be shorter
        // than the stored array.
        for (int i = 0; i < this.dataNotifications.length(); i++) {
            try {
                list.add(DataNotification.fromJson((JSONObject) this.dataNotifications.get(i)));
            } catch (JSONException e) {
                TPNEnvironment.logException(new Exception("Exception when creating a DataNotification from stored data: " + e));
            }
        }
        return list;
    }
    
}
