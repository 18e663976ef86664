package br.com.draderex.notifications;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Singleton queue of scheduled tray notifications keyed by time. Only one alarm is armed at a
 * time: each delivery arms the next queued time.
 */
public class NotificationSystem {
    private static NotificationSystem INSTANCE = null;
    private static final String NOTIFICATION_ID = "notification-id";
    private static final String NOTIFICATION = "notification";
    private int mIncrementalNotificationId = 0;
    private int currentNotification = 0;
    /**
     * Times are unique keys. notificationTimes is kept sorted ascending, and currentNotification
     * is the index of the next time to arm.
     */
    private HashMap<Double, TrayNotification> notificationMessages = new HashMap<>();
    private List<Double> notificationTimes = new ArrayList<>();
    private List<PendingIntent> pendingIntentsList = new ArrayList<>();
    private boolean isInForeground = false;

    /**
     *  Shouldn't be instantiated this way, we need a single publishing resource.
     *  Use {@link #getInstance()}.
     */
    private NotificationSystem(){}

    /**
     * Builds the base notification for a tray notification, opening the app when tapped.
     * @param inNotification notification data to display.
     * @param context
     * @return notification builder.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @NonNull public static Notification.Builder baseNotificationBuilder(@NonNull TrayNotification inNotification, @NonNull Context context) {
        String packageName = context.getPackageName();
        @SuppressWarnings("ConstantConditions")
        int icon = context.getResources().getIdentifier("notification_icon", "drawable", packageName);

        // The launch intent carries the notification data so the activity can dispatch it. The
        // flags reuse an existing activity instead of stacking a new one.
        Intent baseIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        //noinspection ConstantConditions
        baseIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        inNotification.getData().populateIntent(baseIntent);

        // The request code comes from the tray notification, so each one gets its own
        // PendingIntent and building the next one leaves the extras of the one shown alone.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, inNotification.hashCode(), baseIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification.Builder builder = new Notification.Builder(context)
                .setContentText(inNotification.getBody())
                .setSmallIcon(icon)
                .setAutoCancel(true)
                .setContentIntent(resultPendingIntent)
                .setSound(inNotification.getSound());

        if (inNotification.getTitle() != null) {
            builder.setContentTitle(inNotification.getTitle());
        } else {
            builder.setContentTitle(context.getString(context.getApplicationInfo().labelRes));
        }

        List<Integer> notificationLed;
        if ((notificationLed = inNotification.getNotificationLed()) != null) {
            // LED list is [on ms, off ms] and needs at least two entries.
            builder.setLights(Color.WHITE, notificationLed.get(0), notificationLed.get(1));
        }

        List<Integer> color;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP  && (color = inNotification.getColor()) != null){
            // Color list order is R, G, B, A, e.g. [255, 0, 0, 255] gives opaque red.
            int argb = Color.argb(color.get(3), color.get(0), color.get(1), color.get(2));
            builder.setColor(argb);
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ){
            // Use the default notification channel
            String channel_id = context.getString(R.string.default_channel_id);
            //noinspection ConstantConditions
            builder.setChannelId(channel_id);
        }

        if (inNotification.getUseLargeIcon()) {
            @SuppressWarnings("ConstantConditions")
            int largeIconId = context.getResources().getIdentifier("icon", "mipmap", packageName);
            //noinspection ConstantConditions
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIconId));
        }

        return builder;
    }

    /**
     * Creates a pending intent for this notification.
     * @param context Android context bound to this.
     * @param inNotification Android notification to bind to pending intent.
     * @return
     */
    @NonNull
    private PendingIntent createPendingIntent(Context context, Notification inNotification) {
        Intent notificationIntent = new Intent(context, NotificationBroadcastReceiver.class);

        // Every scheduled notification is shown under id 1, so each replaces the previous one in
        // the tray.
        notificationIntent.putExtra(NOTIFICATION_ID , 1);
        notificationIntent.putExtra(NOTIFICATION, inNotification);

        // Using the running id as request code keeps each alarm's PendingIntent distinct. Each one
        // is tracked so it can be cancelled.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, mIncrementalNotificationId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        pendingIntentsList.add(pendingIntent);
        return pendingIntent;
    }

    /**
     * Singleton instantiation.
     * @return NotificationSystem simgleton instance
     */
    @NonNull public static synchronized NotificationSystem getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new NotificationSystem();
        }
        return INSTANCE;
    }

    /**
     * Schedule the consecutive notification using this handy function.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void scheduleNextNotification(@NonNull Context context) {
        // The queue is exhausted, so no further alarm is armed and none is left pending.
        if (currentNotification >= notificationTimes.size()) {
            pendingIntentsList.clear();
            return;
        }

        double time = notificationTimes.get(currentNotification);
        TrayNotification inNotification = notificationMessages.get(time);

        // Counters are advanced before building so the group styling counts this notification.
        currentNotification++;
        mIncrementalNotificationId++;

        Notification.Builder builder = baseNotificationBuilder(inNotification, context);
        adaptToGroupNotification(builder, context, time);

        scheduleNotification(context, time, createPendingIntent(context, builder.build()));
    }

    /**
     * Abstracted function to avoid code replication.
     * @param context
     * @param time
     * @param pendingIntent
     */
    private void scheduleNotification(@NonNull Context context, double time, PendingIntent pendingIntent) {
        AlarmManager manager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        //noinspection ConstantConditions
        manager.set(AlarmManager.ELAPSED_REALTIME, (long) time, pendingIntent);
    }

    /**
     * Adapts the notificaction to a stack notification.
     *
     * @param builder Original notification builder
     * @param context Android context to build resources from
     * @param time    Time to schedule notification
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void adaptToGroupNotification(@NonNull Notification.Builder builder, @NonNull Context context, double time) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            // From the second delivery on, the notification becomes a group summary.
            builder.setGroupSummary(currentNotification > 1).setGroup("draderexNotification");
        }

        if (currentNotification > 1) {
            final int labelRes = context.getApplicationInfo().labelRes;
            builder.setContentText("You have " + Integer.toString(mIncrementalNotificationId) + " new alerts");
            final Notification.InboxStyle style = new Notification.InboxStyle();
            style.setBigContentTitle(context.getString(labelRes));
            style.setSummaryText(currentNotification + " new alerts.");
            // Lists the bodies of every queued notification up to and including this time.
            for (int i = 0; i <= notificationTimes.indexOf(time); i++) {
                TrayNotification tn = notificationMessages.get(notificationTimes.get(i));
                style.addLine(tn.getBody());
            }
            builder.setStyle(style);
        }
    }

    /**
     * Cancel all pending notifications
     * @param context
     */
    public void cancelNotification(@NonNull Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // Clears the tray, all armed alarms, the queue and both counters, so the next schedule
        // starts from zero.
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        for (PendingIntent p : pendingIntentsList) {
            am.cancel(p);
            p.cancel();
        }
        pendingIntentsList.clear();

        notificationMessages.clear();
        notificationTimes.clear();

        mIncrementalNotificationId = 0;
        currentNotification = 0;
    }

    /**
     * Creates the default FCM channel
     * @param context
     */
    public void createDefaultChannel(@NonNull Context context){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            String channel_id = context.getString(R.string.default_channel_id);
            String channel_name = context.getString(R.string.default_channel_name);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel notificationChannel = new NotificationChannel(channel_id, channel_name, importance);
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            //noinspection ConstantConditions
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    /**
     * Display a notification, if the app is in background.
     * @param context Android context.
     * @param notification Android notification to display.
     * @param notificationId Id for this notification to display.
     */
    public void notify(@NonNull Context context, @NonNull Notification notification, int notificationId) {
        // Foreground deliveries are dropped rather than shown.
        if (isInForeground) {
            Log.i("NotificationSystem", "Refusing to display a notification because app is in foreground.");
        } else {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            //noinspection ConstantConditions
            notificationManager.notify(notificationId, notification);
        }
    }

    /**
     * Receiver and rescheduler for notifications
     * @param context
     * @param intent
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void onReceive(Context context, @NonNull Intent intent) {
        Notification notification = intent.getParcelableExtra(NOTIFICATION);
        int id = intent.getIntExtra(NOTIFICATION_ID, 0);
        // The next alarm is armed even when display was suppressed, so the chain continues.
        notify(context, notification, id);
        scheduleNextNotification(context);
    }

    /**
     * Schedules a new notification
     * @param context Current android context
     * @param time    Time, in MS to schedule the notification.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void scheduleNewNotification(@NonNull Context context, double time, @NonNull TrayNotification inNotification) {
        //If the time is already taken, shift it forward until it is free.
        while (notificationMessages.keySet().contains(time)) {
            // A taken time is shifted by 1 ms until free, e.g. 5000 taken becomes 5001.
            time++;
        }

        notificationMessages.put(time, inNotification);
        notificationTimes.add(time);
        Collections.sort(notificationTimes);

        // A time before the armed one, or any time once the chain has ended (nothing pending),
        // restarts the chain there: armed alarms are cancelled and arming resumes from the new
        // time's index. Later times wait their turn in the chain.
        int index = notificationTimes.indexOf(time);
        if(index < currentNotification || pendingIntentsList.isEmpty()){
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            for (PendingIntent p : pendingIntentsList) {
                am.cancel(p);
                p.cancel();
            }
            pendingIntentsList.clear();

            mIncrementalNotificationId = index;
            currentNotification = index;

            scheduleNextNotification(context);
        }
    }

    /**
     * Update if the app is in foreground or not.
     */
    public void setInForeground(boolean inForeground){
        isInForeground = inForeground;
    }
}
