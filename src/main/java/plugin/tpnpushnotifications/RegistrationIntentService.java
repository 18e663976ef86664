/*
 * Fetches a GCM registration token on the IntentService worker thread and passes it to Lua as a
 * "notification" event whose type is "remoteRegistration" and whose token field holds the token.
 * onHandleIntent asks InstanceID for the token, then sendRegistrationToken queues a task on the
 * Corona activity's runtime dispatcher, and that task builds and dispatches the event.
 */
package plugin.tpnpushnotifications;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeTask;
import com.ansca.corona.CoronaRuntimeTaskDispatcher;
import com.google.android.gms.iid.InstanceID;
import com.naef.jnlua.LuaState;

public class RegistrationIntentService extends IntentService
{
    private static final String TAG = "RegIntentService";

    public RegistrationIntentService()
    {
        super(TAG);
    }

    /**
     * Returns null when CoronaEnvironment has no Corona activity, so callers must check before
     * sending.
     */
    private static CoronaRuntimeTaskDispatcher getDispatcher()
    {
		CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();
		return coronaActivity != null ? coronaActivity.getRuntimeTaskDispatcher() : null;
    }
    
    @Override
    protected void onHandleIntent(Intent intent)
    {
        // Any exception from the token request is caught and logged at debug level, so on failure
        // no event reaches Lua.
        try
        {
	        InstanceID instanceID = InstanceID.getInstance(this);
	        String senderID = "YOUR_GCM_SENDER_ID";
            String token = instanceID.getToken(senderID, "GCM", null);
            // Provide the token to the app
			sendRegistrationToken(token);		
        }
		catch (Exception e)
        {
            Log.d(TAG, "Failed to complete token refresh", e);
        }
    }

	private void sendRegistrationToken( String token )
	{
        Log.i(TAG, "GCM Registration Token received");
        
        CoronaRuntimeTaskDispatcher dispatcher = getDispatcher();
        // With no dispatcher the token is dropped; only the info log above records it.
        if(dispatcher != null) dispatcher.send( new CoronaRuntimeTask() {
            @Override
            public void executeUsing(CoronaRuntime coronaRuntime) {
            
            	LuaState L = coronaRuntime.getLuaState();
            	// newEvent pushes an event table; each pushString plus setField(-2, ...) stores
            	// one value in that table and pops it, leaving the table on top for
            	// dispatchRuntimeEvent.
            	CoronaLua.newEvent(L, "notification");

            	L.pushString("remoteRegistration");
            	L.setField(-2, "type");
            	
            	L.pushString(token);
                L.setField(-2, "token");
                
            	// Dispatch the Corona event
                CoronaLua.dispatchRuntimeEvent(L, 0);
            }
        });
	}
}
