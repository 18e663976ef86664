// Stand-in for android.support.multidex.MultiDex (outside code that can't be had here): this build
// has no secondary dex files, so there is nothing to install.
package android.support.multidex;

import android.content.Context;

public final class MultiDex {

    private MultiDex() {
    }

    public static void install(Context context) {
    }
}
