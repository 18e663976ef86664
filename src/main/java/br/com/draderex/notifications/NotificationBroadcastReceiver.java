/*
 * Forwards every received broadcast, with its context and intent, to the NotificationSystem
 * singleton; the receiver itself keeps no state.
 */
package br.com.draderex.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the alarms NotificationSystem arms and hands each to it, which shows the notification
 * and arms the next one.
 */
public class NotificationBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationSystem.getInstance().onReceive(context, intent);
    }
}
