/*
 * Registers a Lua module with storeKey and retrieveKey, both backed by the private
 * SharedPreferences of the activity that TPNEnvironment currently holds. The module name is
 * require's first argument. Each call looks the preferences up again, so it always uses whichever
 * activity is current, and an activity must be set.
 */
package plugin.tpnpersistence;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import br.com.draderex.tpnlibrary.TPNEnvironment;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

/**
 * The LÖVE build's persistence plugin: TPNPersistence's storeKey and one-shot retrieveKey, on the
 * game activity's private preferences, which native code reaches through getPreferences.
 */
public class LuaLoader implements JavaFunction {

    public static SharedPreferences getPreferences() {
        return TPNEnvironment.getActivity().getPreferences(Context.MODE_PRIVATE);
    }

    @Override
    public int invoke(LuaState luaState) {
        // register builds the module table from the two named functions and leaves it on the
        // stack; returning 1 hands that table back to require.
        luaState.register(luaState.checkString(1),
                new NamedJavaFunction[]{new StoreKeyFunction(), new RetrieveKeyFunction()});
        return 1;
    }

    private static class StoreKeyFunction implements NamedJavaFunction {
        @Override
        public String getName() {
            return "storeKey";
        }

        @Override
        public int invoke(LuaState L) {
            String key = L.checkString(1);
            SharedPreferences.Editor editor = getPreferences().edit();
            // Chooses how to store by the Lua type of the value. nil, tables and functions fall to
            // the default branch, which logs an error and stores nothing.
            switch (L.type(2)) {
                case NUMBER:
                    // Stored as float, as TPNPersistence does: about 7 significant digits.
                    editor.putFloat(key, (float) L.checkNumber(2));
                    break;
                case BOOLEAN:
                    editor.putBoolean(key, L.checkBoolean(2));
                    break;
                case STRING:
                    editor.putString(key, L.checkString(2));
                    break;
                default:
                    Log.e("TPNPersistence", "storeKey: Invalid key type " + L.typeName(2));
                    break;
            }
            // commit writes synchronously, so the value is saved before storeKey returns to Lua.
            editor.commit();
            return 0;
        }
    }

    private static class RetrieveKeyFunction implements NamedJavaFunction {
        @Override
        public String getName() {
            return "retrieveKey";
        }

        @Override
        public int invoke(LuaState L) {
            String key = L.checkString(1);
            SharedPreferences preferences = getPreferences();
            Object value = preferences.getAll().get(key);
            // Floats written by storeKey come back as a Number widened to double, so storing 0.1
            // returns about 0.10000000149.
            if (value instanceof Number) {
                L.pushNumber(((Number) value).doubleValue());
            } else if (value instanceof Boolean) {
                L.pushBoolean((Boolean) value);
            } else {
                L.pushString((String) value);
            }
            // One-shot: the key is removed once read, so a second retrieveKey gives nil.
            preferences.edit().remove(key).commit();
            return 1;
        }
    }
}
