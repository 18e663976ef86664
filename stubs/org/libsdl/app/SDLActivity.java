// Stand-in for SDL's org.libsdl.app.SDLActivity (a host: the native SDL layer is not rebuilt here).
// It keeps SDL's native state switch; the LÖVE stand-in's frame loop runs only while RESUMED.
package org.libsdl.app;

import android.app.Activity;

public class SDLActivity extends Activity {

    public enum NativeState {
        INIT, RESUMED, PAUSED
    }

    public static NativeState mNextNativeState = NativeState.INIT;
    public static NativeState mCurrentNativeState = NativeState.INIT;

    /** Moves the native side to mNextNativeState. */
    public static void handleNativeState() {
        // Switches at once; SDL's waits for a ready surface and focus before resuming.
        mCurrentNativeState = mNextNativeState;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mNextNativeState = NativeState.PAUSED;
        handleNativeState();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mNextNativeState = NativeState.RESUMED;
        handleNativeState();
    }
}
