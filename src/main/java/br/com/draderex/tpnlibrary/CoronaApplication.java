/*
 * Prepares the native side of the Corona runtime. onCreate first runs SavesRestoring.DoSmth, then
 * installs a runtime listener, then initializes the parse plugin by reflection when that plugin is
 * present. When the runtime loads, the listener gives TPNTaskDispatcher a dispatcher for that
 * runtime. It then builds one TPNLuaModule for each class name listed in the raw resource
 * native_modules and registers each module into Lua. The listener also tracks whether the runtime
 * is running, and onExiting waits on that flag.
 */
package br.com.draderex.tpnlibrary;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;
import android.util.JsonReader;
import android.util.Log;

import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.ansca.corona.CoronaRuntimeTask;
import com.ansca.corona.CoronaRuntimeTaskDispatcher;
import com.naef.jnlua.LuaState;
import com.savegame.SavesRestoring;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class CoronaApplication extends Application {
    /**
     * Filled in onLoaded with the modules created for the current runtime.
     */
    private List<TPNLuaModule> luaModules;
    /**
     * True from onStarted or onResumed until the next onSuspended, and polled by onExiting.
     */
    private boolean waitForSuspend;

    @Override
    public void onCreate() {
        SavesRestoring.DoSmth(this);
        super.onCreate();
        CoronaEnvironment.addRuntimeListener(new CoronaRuntimeEventHandler());

        try {
            final Class<?> clazz = Class.forName("plugin.parse.LuaLoader");
            Method method = clazz.getMethod("initialize", Context.class);
            // initialize is looked up as a static method, hence the null receiver. Every failure
            // except an absent class is only logged, and startup carries on.
            method.invoke(null, this);
        }
        catch (ClassNotFoundException cnfe) {
            // the parse plugin is not part of this build
        }
        catch (NoSuchMethodException nsme) {
            Log.d("Corona", "Method initialize(Context) not found in plugin.parse.LuaLoader: " + nsme);
        }
        catch (IllegalAccessException iae) {
            Log.d("Corona", "IllegalAccessException during plugin.parse.LuaLoader.initialize: " + iae);
        }
        catch (InvocationTargetException ite) {
            Log.d("Corona", "Invocation Exception during plugin.parse.LuaLoader.initialize: " + ite.getTargetException());
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex needs the base context to be attached first, so install must come after
        // super.attachBaseContext.
        MultiDex.install(this);
    }

    /**
     * Thin static forwarders to TPNTaskDispatcher.
     */
    public static void dispatchTask(final CoronaRuntimeTask coronaRuntimeTask) {
        TPNTaskDispatcher.dispatchTask(coronaRuntimeTask);
    }

    // runs or sends a runnable to the ui thread
    public static void runOnUiThread(final Runnable runnable){
        TPNTaskDispatcher.runOnUiThread(runnable);
    }

    public List<TPNLuaModule> createLuaModulesList() {
        List<String> classNames = new ArrayList<>();

        try {
            JsonReader jsonReader = null;
            try {
                // The resource is resolved by name at run time. Its content must be a JSON array
                // of strings, each a fully qualified class name.
                jsonReader = new JsonReader(new InputStreamReader(
                        getResources().openRawResource(getResources().getIdentifier("native_modules",
                                "raw", getPackageName())), "UTF-8"));
                jsonReader.beginArray();
                while (jsonReader.hasNext()) {
                    classNames.add(jsonReader.nextString());
                }
                jsonReader.endArray();
            } finally {
                if (jsonReader != null)
                    jsonReader.close();
            }
        } catch (UnsupportedEncodingException e) {
            Log.d("Corona", e.toString());
        } catch (IOException e) {
            // A read or parse error stops reading early, but names already collected stay in the
            // list and are still instantiated.
            Log.d("Corona", e.toString());
        }

        Log.d("Corona", "classNames: " + classNames);
        List<TPNLuaModule> tpnLuaModules = new ArrayList<>();

        for (String className : classNames) {
            try {
                // asSubclass throws ClassCastException for a class that is not a TPNLuaModule, and
                // newInstance needs an accessible no-argument constructor. Each such failure is
                // logged and that name is skipped, so the returned list can be shorter than the
                // resource: three names with one misspelt give two modules.
                final Class<? extends TPNLuaModule> clazz = Class.forName(className).asSubclass(TPNLuaModule.class);
                TPNLuaModule instance = clazz.newInstance();
                tpnLuaModules.add(instance);
            } catch (ClassNotFoundException e) {
                Log.d("Corona", "ClassNotFoundException : " + e);
            } catch (ClassCastException e) {
                Log.d("Corona", "ClassCastException : " + e);
            } catch (InstantiationException e) {
                Log.d("Corona", "InstantiationException : " + e);
            } catch (IllegalAccessException e) {
                Log.d("Corona", "IllegalAccessException : " + e);
            }
        }

        return tpnLuaModules;
    }

    private class CoronaRuntimeEventHandler implements CoronaRuntimeListener {
        @Override
        public void onLoaded(CoronaRuntime runtime) {
            // Set before any module is created, so anything that dispatches during module creation
            // or registration already finds a dispatcher for this runtime.
            TPNTaskDispatcher.setCoronaRuntimeTaskDispatcher(new CoronaRuntimeTaskDispatcher(runtime));

            LuaState luaState = runtime.getLuaState();

            // The list is rebuilt and every module is registered again each time a runtime loads.
            luaModules = createLuaModulesList();
            for (TPNLuaModule luaModule : luaModules) {
                luaModule.registerModule(luaModule.getModuleName(), luaState);
            }
        }

        @Override
        public void onStarted(CoronaRuntime runtime) {
            waitForSuspend = true;
        }

        @Override
        public void onSuspended(CoronaRuntime runtime) {
            waitForSuspend = false;
        }

        @Override
        public void onResumed(CoronaRuntime runtime) {
            waitForSuspend = true;
        }

        @Override
        public void onExiting(CoronaRuntime runtime) {
            try {
                // Blocks the exiting thread in 10 ms sleeps until onSuspended clears the flag. An
                // interrupt ends the wait after printing the stack trace.
                while (waitForSuspend){
                    Thread.sleep(10);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
