/*
 * setCoronaRuntimeTaskDispatcher must run before dispatchTask, which sends straight to the stored
 * dispatcher, so the task then runs on that Corona runtime. runOnUiThread goes through the current
 * Corona activity.
 */
package br.com.draderex.tpnlibrary;

import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaRuntimeTask;
import com.ansca.corona.CoronaRuntimeTaskDispatcher;

/**
 * Sends native work to the loaded Corona runtime's Lua thread, or to the UI thread.
 */
public class TPNTaskDispatcher {

    private static CoronaRuntimeTaskDispatcher coronaRuntimeTaskDispatcher;

    public static void setCoronaRuntimeTaskDispatcher(CoronaRuntimeTaskDispatcher dispatcher) {
        coronaRuntimeTaskDispatcher = dispatcher;
    }

    public static void dispatchTask(CoronaRuntimeTask task) {
        coronaRuntimeTaskDispatcher.send(task);
    }

    /** Runs at once on the UI thread, else is posted to it. */
    public static void runOnUiThread(Runnable runnable) {
        CoronaEnvironment.getCoronaActivity().runOnUiThread(runnable);
    }
}
