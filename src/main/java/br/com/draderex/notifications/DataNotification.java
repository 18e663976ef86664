/*
 * Carries a notification's type, message id and game data string between intents and JSON.
 * fromIntent and populateIntent use the same three keys, as do fromJson and toJson, so values
 * round-trip through either form.
 */
package br.com.draderex.notifications;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Immutable representation of a notification's data payload.
 * Use {@link #fromJson(JSONObject)} to create an instance from a FCM message.
 * Use {@link #toJson()} to convert in instance to a message representation.
 */
public class DataNotification {
    private final static String GAME_DATA_FIELD = "game_data";
    private final static String MESSAGE_ID_FIELD = "message_id";
    private final static String NOTIFICATION_TYPE_FIELD = "notification_type";
    /**
     * fromIntent treats -1 as "missing", so a real type of -1 cannot be read back from an intent.
     */
    private final int notificationType;

    @NonNull
    private final String gameData;

    @NonNull
    private final String messageId;

    public DataNotification(int notificationType, @NonNull String gameData, @NonNull String messageId) {
        this.notificationType = notificationType;
        this.gameData = gameData;
        this.messageId = messageId;
    }

    /**
     * The map is stored as its JSON text; for example, a map with level 3 becomes the string
     * {"level":3}.
     */
    public DataNotification(int notificationType, @NonNull Map<String, Object> gameData, @NonNull String messageId) {
        this(notificationType, new JSONObject(gameData).toString(), messageId);
    }

    @Nullable
    public static DataNotification fromIntent(@NonNull Intent intent) {
        int notificationType = intent.getIntExtra(NOTIFICATION_TYPE_FIELD, -1);
        String messageId = intent.getStringExtra(MESSAGE_ID_FIELD);
        String gameData = intent.getStringExtra(GAME_DATA_FIELD);

        if (notificationType == -1 || messageId == null || gameData == null) {
            return null;
        }

        return new DataNotification(notificationType, gameData, messageId);
    }

    @NonNull
    public static DataNotification fromJson(@NonNull JSONObject data) throws JSONException {
        int notificationType = data.getInt(NOTIFICATION_TYPE_FIELD);
        String gameData = data.getString(GAME_DATA_FIELD);
        String messageId = data.getString(MESSAGE_ID_FIELD);

        return new DataNotification(notificationType, gameData, messageId);
    }

    @NonNull
    public String getGameData() {
        return gameData;
    }

    @NonNull
    public String getMessageId() {
        return messageId;
    }

    public int getNotificationType() {
        return notificationType;
    }

    /**
     * Writes exactly the keys fromIntent reads, so a filled intent yields an equal type, id and
     * data.
     */
    public void populateIntent(@NonNull Intent intent) {
        intent.putExtra(NOTIFICATION_TYPE_FIELD, notificationType);
        intent.putExtra(MESSAGE_ID_FIELD, messageId);
        intent.putExtra(GAME_DATA_FIELD, gameData);
    }

    @NonNull
    public JSONObject toJson() {
        Map<String, Object> json = new HashMap<>();
        json.put(MESSAGE_ID_FIELD, this.getMessageId());
        json.put(GAME_DATA_FIELD, this.getGameData());
        json.put(NOTIFICATION_TYPE_FIELD, this.getNotificationType());

        return new JSONObject(json);
    }
}
