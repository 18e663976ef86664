/*
 * Exposes a Lua module whose functions pass calls on to the Swrve SDK: identifying the user,
 * sending named events, updating user properties and handling custom in-app message buttons.
 * invoke builds the module table, and each entry hands its LuaState to a private method. Those
 * methods read their arguments by position and return 0, so Lua gets no values back. The button
 * handler tries to parse each action as JSON, opens it as a URI when parsing fails, and then
 * always passes the raw action string to the Lua callback.
 */
package plugin.swrve;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import br.com.draderex.tpnlibrary.TPNEnvironment;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.ModuleFunction;
import com.swrve.sdk.SwrveIdentityResponse;
import com.swrve.sdk.SwrveSDK;
import com.swrve.sdk.messaging.SwrveCustomButtonListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.love2d.android.LuaCallback;

public class LuaLoader implements JavaFunction
{

	private static final String TAG = "SWRVE";

	@Override
	public int invoke( LuaState L )
	{
		// Each entry links a Lua-visible name to an anonymous wrapper that calls the matching
		// private method with the state it is given.
		ModuleFunction[] luaFunctions = new ModuleFunction[]
		{
			new ModuleFunction("init", new JavaFunction() {
				@Override
				public int invoke( LuaState state ) {
					return init( state );
				}

			}),
			new ModuleFunction("setUserId", new JavaFunction() {
				@Override
				public int invoke( LuaState state ) {
					return setUserId( state );
				}
			}),
			new ModuleFunction("track", new JavaFunction() {
				@Override
				public int invoke( LuaState state ) {
					return track( state );
				}
			}),
			new ModuleFunction("setUserProperty", new JavaFunction() {
				@Override
				public int invoke( LuaState state ) {
					return setUserProperty( state );
				}
			}),
			new ModuleFunction("setInAppMessageCallback", new JavaFunction() {
				@Override
				public int invoke( LuaState state ) {
					return setInAppMessageCallback( state );
				}
			}),
		};

		// invoke returns whatever count pushModuleTable reports for the table it pushed.
		return L.pushModuleTable( luaFunctions );
	}

	// [Lua] swrve.setUserId(id)
	private int setUserId( LuaState L )
	{
		String uid = L.checkString( 1 );

		// The outcome of identify never reaches Lua: success and error only go to the debug log,
		// and this method returns 0 without waiting.
		SwrveSDK.identify( uid, new SwrveIdentityResponse() {
			@Override
			public void onSuccess(String status, String swrveUserId) {
				Log.d(TAG, "Successfull setUserID - Status " + status + " - swrveID: " + swrveUserId );
            }

			@Override
            public void onError(int responseCode, String errorMessage) {
				Log.d(TAG, "Error setUserID - ResponseCode: " + Integer.toString( responseCode ) +
                                       " - ErrorMessage: " + errorMessage );
            }
		});

		return 0;
	}

	// [Lua] swrve.init() - does nothing
	private int init( LuaState L )
	{
		return 0;
	}

	// [Lua] swrve.track( "name", params )
	private int track( LuaState L )
	{
		String name = L.checkString( 1 );
		// The parameter table is required; with only a name passed, the check raises an argument
		// error.
		Map params = L.checkStringKeysMap( 2, String.class );
		SwrveSDK.event(name, params);

		return 0;
	}

	// [Lua] swrve.setUserProperty( "name", "value" )
	private int setUserProperty( LuaState L )
	{
		String name = L.checkString( 1 );
		// A nil second argument becomes null, so setUserProperty("level", nil) sends the map
		// {"level": null}; any other value must be a string or checkString raises an argument
		// error.
		String value = (!L.isNil( 2 ) ) ? L.checkString( 2 ) : null;

		HashMap<String, String> params = new HashMap<String, String>();

		// Each call sends a map with exactly one entry.
		params.put(name, value);

		SwrveSDK.userUpdate( params );

		return 0;
	}

	// [Lua] swrve.setInAppMessageCallback( callback )
	private int setInAppMessageCallback( LuaState L )
	{
		// The callback is captured by the listener below, and every call installs a fresh listener
		// around the callback it is given.
		final LuaCallback callback = LuaCallback.fromLua( L, 1 );
		SwrveSDK.setCustomButtonListener(new SwrveCustomButtonListener() {
			@Override
			public void onAction(String action) {
				JSONObject json = null;
				try {
					// A parse failure is logged and leaves json null, which selects the URI branch
					// below.
					json = new JSONObject( action );
				} catch( JSONException e ) {
					TPNEnvironment.logException(e);
				}

				// Actions that are not JSON are treated as URIs to open
				if( json == null ){
					Uri webpage = Uri.parse( action );
					Intent intent = new Intent( Intent.ACTION_VIEW, webpage );
					try {
						// If no activity can handle the URI, the exception is logged and the Lua
						// callback still runs.
						TPNEnvironment.getActivity().startActivity( intent );
					} catch( ActivityNotFoundException e ) {
						TPNEnvironment.logException(e);
					}
				}

				// Runs for both JSON and non-JSON actions, always with the unparsed string, after
				// any URI launch attempt.
				callback.invokeWith( action );
			}
		});
	    return 0;
	}
}
