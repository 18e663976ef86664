/*
 * Registers a Lua library with one function, request, which reads the referrer query saved by
 * InstallReferrerReceiver and queues a task on the Corona runtime thread. That task dispatches a
 * TPInstallReferrer event carrying the source and query, then deletes the saved value so it is
 * delivered once.
 */
package plugin.tpninstallreferrer;

import android.content.Context;
import android.content.SharedPreferences;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeTask;
import com.ansca.corona.CoronaRuntimeTaskDispatcher;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

public class LuaLoader implements JavaFunction {
    private static CoronaRuntimeTaskDispatcher getDispatcher() {
        CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
        // Null when no Corona activity exists, which makes sendReferrerEvent skip the event.
        return (activity != null ? activity.getRuntimeTaskDispatcher() : null);
    }

    private void sendReferrerEvent(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(InstallReferrerReceiver.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        final String query = preferences.getString(InstallReferrerReceiver.SHARED_PREFERENCES_FIELD, null);

        CoronaRuntimeTaskDispatcher dispatcher = getDispatcher();
        // With nothing stored or no runtime the request does nothing, and the saved value is kept
        // for a later request.
        if (query == null || dispatcher == null) {
            return;
        }

        dispatcher.send(new CoronaRuntimeTask() {
            @Override
            public void executeUsing(CoronaRuntime runtime) {
                // An earlier request's task may have delivered and removed it already.
                if (!preferences.contains(InstallReferrerReceiver.SHARED_PREFERENCES_FIELD)) {
                    return;
                }
                LuaState L = runtime.getLuaState();

                // Builds the event table on top of the Lua stack; each setField(-2, ...) pops the
                // pushed string into that table.
                CoronaLua.newEvent(L, "TPInstallReferrer");
                L.pushString("androidInstallReferrerIntent");
                L.setField(-2, "source");
                L.pushString(query);
                L.setField(-2, "query");

                CoronaLua.dispatchRuntimeEvent(L, 0);

                // Clearing the key marks the referrer as delivered.
                preferences.edit().remove(InstallReferrerReceiver.SHARED_PREFERENCES_FIELD) .apply();
            }
        });
    }

    @Override
    public int invoke(LuaState L) {
        // The library name comes from the first Lua argument; register leaves the library table on
        // the stack, which is the one value returned.
        String libName = L.toString(1);

        NamedJavaFunction[] luaFunctions = new NamedJavaFunction[]{new requestFunction()};
        L.register(libName, luaFunctions);

        return 1;
    }

    private class requestFunction implements NamedJavaFunction {
        @Override
        public String getName() {
            return "request";
        }

        @Override
        public int invoke(LuaState L) {
            Context context = CoronaEnvironment.getCoronaActivity();
            sendReferrerEvent(context);
            return 0;
        }
    }
}
