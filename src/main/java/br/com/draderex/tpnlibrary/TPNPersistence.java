/*
 * Exposes two Lua functions over the Corona activity's private SharedPreferences. storeKey writes
 * a number, boolean or string under a key. retrieveKey returns that value once and then deletes
 * the key. registerModule places both functions in a Lua table named by the tag.
 */
package br.com.draderex.tpnlibrary;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;

import com.ansca.corona.CoronaEnvironment;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

class TPNPersistence implements TPNLuaModule{
	private class retrieveKeyFunction implements NamedJavaFunction {
		public String getName() { return "retrieveKey"; }
	    @Override
	    public int invoke(LuaState L) {
	        SharedPreferences pref = CoronaEnvironment.getCoronaActivity().getPreferences(Context.MODE_PRIVATE);
	        String key = L.checkString(1);
	        
	        if (pref.contains(key)) {
	        	// getAll gives the value without knowing its stored type in advance.
	        	Object keyValue = pref.getAll().get(key);

	            if (keyValue instanceof Boolean) {
	                L.pushBoolean((Boolean)keyValue);
	            }
	            else if (keyValue instanceof Float) {
	                // Numbers from storeKey are stored as Float, so large or fine values lose
	                // precision. For example, 16777217 comes back as 16777216.
	                L.pushNumber((Float)keyValue);
	            }
	            else if (keyValue instanceof Integer) {
	                L.pushNumber((Integer)keyValue);
	            }
	            else if (keyValue instanceof Long) {
	                L.pushNumber((Long)keyValue);
	            }
	            else if (keyValue instanceof String) {
	                L.pushString((String)keyValue);
	            }

	            pref.edit().remove(key).commit();
	        }
	        else {

	            L.pushNil();
	        }

	        return 1;
	    }
	}
	
	private class storeKeyFunction implements NamedJavaFunction {
	    @Override
	    public String getName() { return "storeKey"; }
	    @Override
	    public int invoke(LuaState L) {
	        Activity activity = CoronaEnvironment.getCoronaActivity();

	        SharedPreferences preferences = activity.getPreferences(Context.MODE_PRIVATE);
	        Editor editor = preferences.edit();

	        // Dispatches on the Lua type of the value in slot 2, and slot 1 gives the key. Any
	        // other type only logs an error, and the key is left unchanged.
	        switch (L.type(2))
	            {
	            case NUMBER:
	                editor.putFloat(L.checkString(1), (float)L.checkNumber(2));
	                break;
	            case BOOLEAN:
	                editor.putBoolean(L.checkString(1),L.checkBoolean(2));
	                break;
	            case STRING:
	                editor.putString(L.checkString(1),L.checkString(2));
	                break;
	            default:
	            	Log.e("TPNPersistence", "storeKeyFunction.invoke: Invalid key type", new RuntimeException("Invalid key type in TPNPersistence.storeKeyFunction"));
	                break;
	        }
	        // commit writes synchronously before returning to Lua.
	        editor.commit();
	        return 0;    
	    }   
	}
	
	@Override
	public void registerModule(String tag, LuaState L) {

	    NamedJavaFunction[] luaFunctions = new NamedJavaFunction[] {
	            new storeKeyFunction(), new retrieveKeyFunction()   
	        };

	        L.register(tag, luaFunctions);
	        L.pop(1);   

		
	}
	
	/**
	 * Returns a new editor on the same preferences, and its changes take effect only once
	 * committed.
	 */
	public Editor getEditor(){
		return CoronaEnvironment.getCoronaActivity().getPreferences(Context.MODE_PRIVATE).edit();
	}

	@Override
	public String getModuleName() {
		return "TPNPersistence";
	}
	
	
}
