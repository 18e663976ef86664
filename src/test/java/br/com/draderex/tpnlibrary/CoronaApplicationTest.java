/*
 * Tests the Corona application class in three ways. Its native modules must be visible to Lua as
 * global tables once the runtime starts. Unknown or unsuitable class names in the module list
 * resource must be skipped. Exiting must block until the runtime reports that it was suspended. A
 * fresh Corona environment rule resets the runtime for each test, and results come back through
 * the probe plugin's record list.
 */
package br.com.draderex.tpnlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaRuntimeListener;
import com.ansca.corona.CoronaTestEnvironment;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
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
public class CoronaApplicationTest {

    /**
     * Shared record list of the probe plugin, which Lua writes to.
     */
    private final List<String> lua = plugin.probe.LuaLoader.records;

    @Rule
    public final TestRule corona = CoronaTestEnvironment.fresh();

    @Test
    public void theNativeModulesAreRegisteredAsTheRuntimeLoads() {
        CoronaTestEnvironment.start("require('plugin.probe').record(type(TPNPersistence.storeKey),\n"
                + "  type(TPNNativeLocalNotifications.scheduleNotification), type(TPNVungle.showInterstitial),\n"
                + "  type(TPNStartApp.showBanner), type(TPNSupersonic.showIncentivizedInterstitial))");

        assertEquals(List.of("function function function function function"), lua);
    }

    @Test
    public void badModuleNamesAreSkippedAndTheRestLoad() {
        final Resources resources = RuntimeEnvironment.getApplication().getResources();
        // A JSON array of class names: one that does not exist, one that is not a module,
        // TPNLuaModule itself, and one real module; only the last should be kept.
        final String names = "[\"no.Such\", \"java.lang.String\", \"br.com.draderex.tpnlibrary.TPNLuaModule\","
                + " \"br.com.draderex.tpnlibrary.TPNPersistence\"]";
        CoronaApplication application = new CoronaApplication() {
            @Override
            public Resources getResources() {
                // Every raw resource that is opened returns the name list, so the module list is
                // read from it whatever id is asked for.
                return new Resources(resources.getAssets(), resources.getDisplayMetrics(), resources.getConfiguration()) {
                    @Override
                    public InputStream openRawResource(int id) {
                        return new ByteArrayInputStream(names.getBytes(StandardCharsets.UTF_8));
                    }
                };
            }

            @Override
            public String getPackageName() {
                // The anonymous instance is never attached to a context, so the package name is
                // taken from the running application.
                return RuntimeEnvironment.getApplication().getPackageName();
            }
        };

        List<String> modules = new ArrayList<>();
        for (TPNLuaModule module : application.createLuaModulesList()) {
            modules.add(module.getModuleName());
        }

        assertEquals(List.of("TPNPersistence"), modules);
    }

    @Test
    public void exitWaitsForTheRuntimeToBeSuspended() throws InterruptedException {
        ActivityController<CoronaActivity> corona = Robolectric.buildActivity(CoronaActivity.class).setup();
        // The first runtime listener registered with the environment is the one whose exit is
        // tested.
        final CoronaRuntimeListener application = CoronaTestEnvironment.listeners().get(0);

        Thread exiting = new Thread(() -> application.onExiting(null));
        exiting.start();
        // After 100 ms the exiting thread is still blocked, because no suspend has been reported.
        exiting.join(100);
        assertTrue(exiting.isAlive());

        // Reporting suspension releases the waiting thread, which must then end within a second.
        application.onSuspended(null);
        exiting.join(1000);
        assertFalse(exiting.isAlive());
        corona.pause().stop().destroy();
    }
}
