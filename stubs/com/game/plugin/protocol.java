// Stand-in for com.game.plugin.protocol (outside code that can't be had here). Its caller uses no
// result or effect of it, so the stand-in does nothing.
package com.game.plugin;

import android.app.Activity;

public class protocol {

    public static void r(Activity activity) {
    }
}
