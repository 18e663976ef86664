/*
 * Pairs a DataNotification payload with its display options for NotificationSystem. Only the data
 * and body are required; null in any other field means unset. The lists are stored as passed,
 * without copies.
 */
package br.com.draderex.notifications;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.List;

public class TrayNotification {
    @NonNull
    private final DataNotification data;

    @NonNull
    private final String body;

    private final String title;
    /**
     * This is a nullable Boolean object, not a primitive.
     */
    private final Boolean useLargeIcon;
    /**
     * NotificationSystem reads indexes 0 to 3 as red, green, blue and alpha.
     */
    private final List<Integer> color;
    /**
     * NotificationSystem passes the first two entries to setLights as the on and off times in
     * milliseconds.
     */
    private final List<Integer> notificationLed;
    private final Uri sound;

    public TrayNotification(@NonNull DataNotification data,
                            @Nullable String title,
                            @NonNull String body,
                            @Nullable Uri sound,
                            @Nullable List<Integer> color,
                            @Nullable Boolean useLargeIcon,
                            @Nullable List<Integer> notificationLed) {
        this.data = data;
        this.title = title;
        this.body = body;
        this.sound = sound;
        this.color = color;
        this.useLargeIcon = useLargeIcon;
        this.notificationLed = notificationLed;
    }

    @Nullable
    public String getTitle() {
        return this.title;
    }

    @NonNull
    public String getBody() {
        return body;
    }

    public Uri getSound() {
        return sound;
    }

    public List<Integer> getColor() {
        return color;
    }

    /**
     * Package-private, so only code in this package such as NotificationSystem reads it.
     */
    Boolean getUseLargeIcon() {
        return useLargeIcon;
    }

    List<Integer> getNotificationLed() {
        return notificationLed;
    }

    @NonNull
    public DataNotification getData() {
        return data;
    }
}
