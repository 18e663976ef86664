/*
 * Checks the push-notification plugin. Registering from Lua starts RegistrationIntentService only
 * when Play Services report success. Handling that service's intent sends a remoteRegistration
 * event with the token to Lua. The Play Services result is set through a static call, so it is
 * restored after every test.
 */
package plugin.tpnpushnotifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import br.com.draderex.love.GameScripts;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaTestEnvironment;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Rule
    public final TestRule fresh = CoronaTestEnvironment.fresh();

    @After
    public void playServicesBack() {
        // Restores success so a failure set by one test does not carry into the next.
        GoogleApiAvailability.setResult(ConnectionResult.SUCCESS);
    }

    /**
     * The script registers from Lua when the activity's main script runs during setup.
     */
    private ActivityController<CoronaActivity> register() {
        GameScripts.use("local probe = require('plugin.probe')\n"
                + "Runtime:addEventListener('notification', function(e) probe.record(e.type, e.token) end)\n"
                + "require('plugin.tpnpushnotifications').registerForPushNotifications()");
        return Robolectric.buildActivity(CoronaActivity.class).setup();
    }

    @Test
    public void registrationSendsTheTokenToLua() {
        ActivityController<CoronaActivity> corona = register();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), started.getComponent().getClassName());

        // The service is built with the intent it was started with, and onHandleIntent is called
        // directly. Idling the main looper then carries the token event into Lua.
        Robolectric.buildService(RegistrationIntentService.class, started).get().onHandleIntent(started);
        shadowOf(Looper.getMainLooper()).idle();

        // The expected token is the sender id text joined by a colon to the app's package name.
        assertEquals(List.of("remoteRegistration YOUR_GCM_SENDER_ID:" + app.getPackageName()),
                plugin.probe.LuaLoader.records);
        corona.pause().stop().destroy();
    }

    @Test
    public void withoutPlayServicesNoRegistrationStarts() {
        // Any code other than SUCCESS counts as unavailable.
        GoogleApiAvailability.setResult(ConnectionResult.SUCCESS + 1);
        register().pause().stop().destroy();

        assertNull(shadowOf(app).getNextStartedService());
    }
}
