/*
 * Hosts the LÖVE game runtime and connects its lifecycle to TPNEnvironment. onCreate starts
 * Crashlytics and Firebase, forces the configured orientation, and hands this activity and a
 * shared Lua dispatcher to TPNEnvironment before the base class runs. If the native libraries
 * loaded, it then adds a splash image, dispatches an "applicationStart" system event and installs
 * the screen-off and system-bar listeners. Each later lifecycle callback calls super first and
 * then forwards to TPNEnvironment. Incoming intents become "applicationOpen" or
 * launch-notification events.
 */
package br.com.draderex.love;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import br.com.draderex.notifications.DataNotification;
import br.com.draderex.tpnlibrary.RuntimeEvent;
import br.com.draderex.tpnlibrary.TPFirebase;
import br.com.draderex.tpnlibrary.TPNEnvironment;

import com.crashlytics.android.Crashlytics;
import com.naef.jnlua.LuaState;

import io.fabric.sdk.android.Fabric;

import org.libsdl.app.SDLActivity;
import org.love2d.android.GameActivity;

public class LoveActivity extends GameActivity{

    /**
     * Created once per activity. The same instance is registered with TPNEnvironment and exposed
     * to every Lua state, so both sides use one object.
     */
    private LuaTPNRuntimeDispatcher luaRuntimeDispatcher;
    /**
     * Stays null if onCreate returned early because of broken libraries, which is the case
     * onDestroy logs instead of unregistering.
     */
    private BroadcastReceiver receiver;

    public LoveActivity() {
        super();
        luaRuntimeDispatcher = new LuaTPNRuntimeDispatcher();
    }

    /**
     * Fills the whole layout with a centre-cropped image. It is only called once super.onCreate
     * has succeeded.
     */
    private void createSplash() {
        customSplash = new ImageView(this);
        customSplash.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        customSplash.setScaleType(ImageView.ScaleType.CENTER_CROP);
        customSplash.setImageResource(R.drawable.splash_screen);

        mLayout.addView(customSplash);
    }

    /**
     * Every system event is named "system" and differs only by its "type" key, such as
     * "applicationStart" or "applicationOpen".
     */
    private RuntimeEvent createSystemEvent(String type) {
        RuntimeEvent event = new RuntimeEvent("system");
        event.put("type", type);

        return event;
    }

    private void forceOrientation() {
        // The wanted orientation comes from a resource integer and is only requested if it differs
        // from the current request.
        final int requestedOrientation = getResources().getInteger(R.integer.screen_orientation);
        if (getRequestedOrientation() != requestedOrientation) {
            setRequestedOrientation(requestedOrientation);
        }

        // Below API 18 user landscape is not available, so fixed landscape is used instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 && requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    private void initializeFabric() {
        Fabric.with(new Fabric.Builder(this)
                .kits(new Crashlytics())
                .build());
    }

    /**
     * On screen off, sets SDL's next native state to paused and applies it at once, without
     * waiting for onPause.
     */
    private void registerScreenLockListener() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                SDLActivity.mNextNativeState = SDLActivity.NativeState.PAUSED;
                SDLActivity.handleNativeState();
            }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(receiver, filter);
    }

    /**
     * Runs from onCreate and again from onResume. When the system bars come back (the fullscreen
     * flag is cleared), immersive mode is re-entered.
     */
    public void addImmersiveModeVisibilityChangeListener() {
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    enterImmersiveMode();
                }
            }
        });
    }

    @Override
    public LuaState createLuaState() {
        LuaState luaState = super.createLuaState();

        luaState.pushJavaFunction(luaRuntimeDispatcher.getLuaFlushNativeCallbacks());
        luaState.setGlobal("_flushNativeCallbacks");

        return luaState;
    }

    @Override
    public void enterImmersiveMode() {
        super.setWindowStyle(true);
    }

    @Override
    protected void handleIntent(Intent intent) {
        String url = intent.getDataString();
        if (url != null) {
            RuntimeEvent event = createSystemEvent("applicationOpen");
            event.put("url", url);

            TPNEnvironment.dispatchRuntimeEvent(event);
        }

        DataNotification data = DataNotification.fromIntent(intent);
        if (data != null) {
            TPNEnvironment.dispatchLaunchNotificationEvent(data);
        } else {
            Log.i("TPLove", "App was opened via an intent, but didn't have a DataNotification.");
        }
    }

    @Override
    protected void logException(UnsatisfiedLinkError linkError) {
        Log.d("TPLove", "Logging exception to Crashlytics: " + linkError);
        Crashlytics.logException(linkError);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        TPNEnvironment.notifyActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed()
    {
        // A visible focused WebView consumes the back press, navigating back if it can
        if (getContentView().getFocusedChild() instanceof WebView) {
            WebView webView = (WebView)getContentView().getFocusedChild();

            if (webView.getVisibility() == View.VISIBLE) {
                if (webView.canGoBack()) {
                    webView.goBack();
                }
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        initializeFabric();

        //Initialize Firebase
        TPFirebase.initialized(this);

        forceOrientation();

        TPNEnvironment.setCurrentActivity(this);
        TPNEnvironment.setRuntimeTaskDispatcher(luaRuntimeDispatcher);

        super.onCreate(savedInstanceState);
        if (mBrokenLibraries) {
            return;
        }

        createSplash();

        TPNEnvironment.notifyOnCreate();
        TPNEnvironment.dispatchRuntimeEvent(createSystemEvent("applicationStart"));

        registerScreenLockListener();
        addImmersiveModeVisibilityChangeListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TPNEnvironment.notifyOnDestroy();
        TPNEnvironment.setCurrentActivity(null);

        if (receiver != null) {
            unregisterReceiver(receiver);
        } else {
            Log.i("TPLove", "BroadcastReceiver is null, but this isn't expected");
        }
    }

    @Override
    protected void onPause() {

        super.onPause();
        TPNEnvironment.notifyOnPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[],
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        TPNEnvironment.notifyPermissionResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        TPNEnvironment.notifyOnResume();
        addImmersiveModeVisibilityChangeListener();
    }

    @Override
    protected void onStart() {
        super.onStart();
        TPNEnvironment.notifyOnStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        TPNEnvironment.notifyOnStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            enterImmersiveMode();
        }
    }
}
