package plugin.tpnpushnotifications;

import android.content.Context;
import android.content.Intent;

import com.ansca.corona.CoronaEnvironment;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

/**
 * Implements the Lua interface for the Google Cloud Messaging interface plugin.
 */
@SuppressWarnings("unused")
public class LuaLoader implements JavaFunction
{
	/**
	 * Registration runs in a background IntentService, so the Lua call returns before any token
	 * exists; the result arrives later as an event.
	 */
	private void startRegistrationIntentService()
	{
		// Without Play Services nothing starts and no event is ever sent, so Lua gets no reply
		// either way.
		if (checkPlayServices())
		{
			Context context = CoronaEnvironment.getApplicationContext();
			Intent intent = new Intent(context, RegistrationIntentService.class);
			context.startService(intent);
		}
	}

	/**
	 * Check the device to make sure Google Play Services is available.
	 */

	private boolean checkPlayServices()
	{
		GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
		// Any result other than SUCCESS, including ones the user could resolve, counts as
		// unavailable.
		int resultCode = apiAvailability.isGooglePlayServicesAvailable(CoronaEnvironment.getApplicationContext());
		if (resultCode != ConnectionResult.SUCCESS)
		{
			return false;
		}
		return true;
	}

	/**
	 * Called when this plugin is being loaded via the Lua require() function.
	 * @param L Reference to the Lua state that the require() function was called from.
	 * @return Returns the number of values that the require() function will return.
	 *         <p>
	 *         Expected to return 1, the library that the require() function is loading.
	 */
	@Override
	public int invoke( LuaState L )
	{
		// Register this plugin into Lua with the following functions.
		String libName = L.toString( 1 );
		// Each entry becomes a field of the library table, named by its getName() value.
		NamedJavaFunction[] functions = {
				new registerForPushNotificationsFunction(),
		};

		// Builds the table under the module name passed to require() and leaves it on the stack
		// for the return value.
		L.register( libName, functions );
		
		// Returning 1 indicates that the Lua require() function will return the above Lua library.
		return 1;
	}

	private class registerForPushNotificationsFunction implements NamedJavaFunction
	{
		@Override
		public String getName()
		{
			// This string is the name Lua code calls on the library table.
			return "registerForPushNotifications";
		}

		@Override
		public int invoke( LuaState L )
		{
			// Lua function has no arguments
			startRegistrationIntentService();
			// Returns nothing to Lua; the token comes through the "notification" event instead.
			return 0;
		}
	}
}
