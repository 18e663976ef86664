/*
 * Checks the install-referrer plugin. A Play Store referrer broadcast is decoded and stored in
 * shared preferences by InstallReferrerReceiver, and a Lua request delivers the stored value to a
 * TPInstallReferrer listener. The main script is given through GameScripts before the
 * CoronaActivity is built, because the activity runs it when it starts. Each test tears the
 * activity down at the end.
 */
package plugin.tpninstallreferrer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import br.com.draderex.love.GameScripts;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaTestEnvironment;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class InstallReferrerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Rule
    public final TestRule fresh = CoronaTestEnvironment.fresh();

    /**
     * setPackage limits delivery to this app's own receivers. A null referrer sends the intent
     * with no extra. Idling the main looper lets the receiver run before the method returns.
     */
    private void broadcast(String referrer) {
        Intent intent = new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName());
        if (referrer != null) {
            intent.putExtra("referrer", referrer);
        }
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theBroadcastReferrerReachesLuaOnce() {
        // This percent-encoded value decodes to "utm_source=abc&utm_medium=cpc", the query the
        // listener records below.
        broadcast("utm_source%3Dabc%26utm_medium%3Dcpc");
        GameScripts.use("local probe = require('plugin.probe')\n"
                + "Runtime:addEventListener('TPInstallReferrer', function(e) probe.record(e.source, e.query) end)\n"
                + "require('plugin.tpninstallreferrer').request()");
        ActivityController<CoronaActivity> corona = Robolectric.buildActivity(CoronaActivity.class).setup();

        // A second request runs on the runtime after start. The expected single record shows that
        // it delivers no second event.
        CoronaEnvironment.getCoronaActivity().getRuntimeTaskDispatcher().send(runtime -> {
            runtime.getLuaState().load("require('plugin.tpninstallreferrer').request()", "=again");
            runtime.getLuaState().call(0, 0);
        });
        // The dispatched task and the event it may cause only run once the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();

        // The record shows the event's source followed by its decoded query.
        assertEquals(List.of("androidInstallReferrerIntent utm_source=abc&utm_medium=cpc"),
                plugin.probe.LuaLoader.records);
        // Destroying the activity closes its Lua state and clears CoronaEnvironment's current
        // activity before the next test.
        corona.pause().stop().destroy();
    }

    @Test
    public void aNewerReferrerReplacesTheStoredOneAndAMissingOrMalformedOneKeepsIt() {
        // "second%20one" decodes to "second one" and replaces "first". A broadcast with no
        // referrer extra, or with the bad escape "%zz", leaves the stored value unchanged.
        broadcast("first");
        broadcast("second%20one");
        broadcast(null);
        broadcast("utm_source%zz");

        assertEquals("second one", app.getSharedPreferences(InstallReferrerReceiver.SHARED_PREFERENCES_NAME,
                Context.MODE_PRIVATE).getString(InstallReferrerReceiver.SHARED_PREFERENCES_FIELD, null));
    }
}
