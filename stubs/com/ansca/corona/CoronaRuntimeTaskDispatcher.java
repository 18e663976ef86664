// Stand-in for the Corona engine's com.ansca.corona.CoronaRuntimeTaskDispatcher (a host, not rebuilt
// here). Sends tasks to the runtime's Lua thread, which in the Corona stand-in is the main thread.
package com.ansca.corona;

import android.os.Handler;
import android.os.Looper;

public class CoronaRuntimeTaskDispatcher {

    private final CoronaRuntime runtime;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public CoronaRuntimeTaskDispatcher(CoronaRuntime runtime) {
        this.runtime = runtime;
    }

    /** Safe from any thread; the task runs later on the Lua thread, or not at all once the runtime has exited. */
    public void send(final CoronaRuntimeTask task) {
        handler.post(() -> {
            if (runtime.getLuaState().isOpen()) {
                task.executeUsing(runtime);
            }
        });
    }
}
