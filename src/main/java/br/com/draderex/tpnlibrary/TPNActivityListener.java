/*
 * TPNEnvironment's notify methods call each registered listener for the matching event. Permission
 * results have an empty default, so a listener overrides that method only when it needs it.
 */
package br.com.draderex.tpnlibrary;

import android.content.Intent;

/**
 * Receives the game activity's lifecycle callbacks and results from TPNEnvironment.
 */
public interface TPNActivityListener {
    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onCreate();

    void onDestroy();

    void onPause();

    void onResume();

    void onStart();

    void onStop();

    default void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
