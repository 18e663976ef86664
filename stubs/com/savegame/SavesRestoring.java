// Stand-in for com.savegame.SavesRestoring (outside code that can't be had here): there are no saves
// to restore here, so it does nothing.
package com.savegame;

import android.content.Context;

public final class SavesRestoring {

    private SavesRestoring() {
    }

    public static void DoSmth(Context context) {
    }
}
