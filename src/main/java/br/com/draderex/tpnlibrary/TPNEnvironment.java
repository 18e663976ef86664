/*
 * Holds only static state. Callers set the current activity and the task dispatcher, and forward
 * lifecycle and result callbacks through the notify methods, which call every registered listener
 * in registration order. Tasks and runtime events go to LuaTPNRuntimeDispatcher and reach Lua on
 * its next flush; dispatchRuntimeEvent first turns an event into a task through LuaTools.
 */
package br.com.draderex.tpnlibrary;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import br.com.draderex.love.LuaTPNRuntimeDispatcher;
import br.com.draderex.notifications.DataNotification;

import com.crashlytics.android.Crashlytics;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.love2d.android.GameActivity;

/**
 * The game's native environment: the current activity, the queue of tasks for the Lua thread, and
 * the activity listeners that receive the lifecycle callbacks.
 */
public class TPNEnvironment {

    private static GameActivity currentActivity;
    private static LuaTPNRuntimeDispatcher runtimeTaskDispatcher;
    /**
     * Copy-on-write, so a listener that registers listeners during a notify loop does not disturb
     * the loop, which sees the list as it was when it started. The same listener added twice is
     * called twice.
     */
    private static final List<TPNActivityListener> activityListeners = new CopyOnWriteArrayList<>();

    public static GameActivity getActivity() {
        return currentActivity;
    }

    public static void setCurrentActivity(GameActivity activity) {
        currentActivity = activity;
    }

    public static void setRuntimeTaskDispatcher(LuaTPNRuntimeDispatcher dispatcher) {
        runtimeTaskDispatcher = dispatcher;
    }

    /**
     * Safe from any thread; the task runs when Lua next flushes the native callbacks.
     */
    public static void dispatchTask(TPNRuntimeTask task) {
        // setRuntimeTaskDispatcher must have run first, because the field is used directly.
        runtimeTaskDispatcher.dispatch(task);
    }

    @SuppressWarnings("unchecked")
    public static void dispatchRuntimeEvent(RuntimeEvent event) {
        // The double cast retypes asMap's result for LuaTools without copying it, and the
        // unchecked warning it raises is suppressed.
        dispatchTask(LuaTools.createRuntimeEventDispatchTask((Map<Object, Object>) (Map<?, ?>) event.asMap()));
    }

    public static void dispatchLaunchNotificationEvent(DataNotification data) {
        // Lua receives an event named launchNotification carrying the notification's type, its
        // message id and its game data.
        RuntimeEvent event = new RuntimeEvent("launchNotification");
        event.put("notificationType", data.getNotificationType());
        event.put("messageId", data.getMessageId());
        event.put("gameData", data.getGameData());
        dispatchRuntimeEvent(event);
    }

    public static void registerActivityListeners(TPNActivityListener... listeners) {
        for (TPNActivityListener listener : listeners) {
            activityListeners.add(listener);
        }
    }

    public static void runOnUiThread(Runnable runnable) {
        // Code already on the main thread runs inline, in order with its caller; other threads
        // post to the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    public static void logException(Throwable throwable) {
        // Reports a caught exception to Crashlytics without rethrowing it.
        Crashlytics.logException(throwable);
    }

    public static void notifyActivityResult(int requestCode, int resultCode, Intent data) {
        for (TPNActivityListener listener : activityListeners) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }

    public static void notifyPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        for (TPNActivityListener listener : activityListeners) {
            listener.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public static void notifyOnCreate() {
        for (TPNActivityListener listener : activityListeners) {
            listener.onCreate();
        }
    }

    public static void notifyOnStart() {
        for (TPNActivityListener listener : activityListeners) {
            listener.onStart();
        }
    }

    public static void notifyOnResume() {
        for (TPNActivityListener listener : activityListeners) {
            listener.onResume();
        }
    }

    public static void notifyOnPause() {
        for (TPNActivityListener listener : activityListeners) {
            listener.onPause();
        }
    }

    public static void notifyOnStop() {
        for (TPNActivityListener listener : activityListeners) {
            listener.onStop();
        }
    }

    public static void notifyOnDestroy() {
        for (TPNActivityListener listener : activityListeners) {
            listener.onDestroy();
        }
    }
}
