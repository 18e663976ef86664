/*
 * Runs the pelmeVex Lua plugin inside the Corona runtime against a local AdServer. Every callback
 * and beacon the script sees is recorded through plugin.probe. SCRIPT replaces network.request, so
 * beacons are recorded as the event part of the URL, the method and the Content-Type, not sent.
 * The test waits for the manifest, then issues each Lua call with the lua helper, which waits
 * until the expected record appears. It finally drives the ad screen by hand as PelmevexAPITest
 * does.
 */
package plugin.pelmeVex;

import static com.pelmevex.android.service.PelmeVexHost.runServices;
import static com.pelmevex.android.service.PelmeVexHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaTestEnvironment;
import com.pelmevex.android.api.PelmevexAPI;
import com.pelmevex.android.service.AdViewActivity;
import com.pelmevex.android.service.impl.ManifestManagerImpl;
import com.pelmevex.server.AdServer;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LuaLoaderTest {

    private static final String SCRIPT = "probe = require('plugin.probe')\n"
            + "network.request = function(url, method, listener, params)\n"
            + "  probe.record('beacon', url:match('event=.*'), method, params.headers['Content-Type']) end\n"
            + "pelmeVex = require('plugin.pelmeVex')\n"
            + "listener = function(e) probe.record(e.name, e.phase, e.placementId) end\n"
            + "pelmeVex.init(listener, {})\n" // refused (no appId): the next init starts afresh
            + "pelmeVex.init(listener, { appId = 'app-1' })\n";

    @Rule
    public final TestRule fresh = CoronaTestEnvironment.fresh();

    /**
     * Shared with plugin.probe.LuaLoader, so this is the list that Lua's probe.record appends to.
     */
    private final List<String> lua = plugin.probe.LuaLoader.records;
    private AdServer server;
    private ActivityController<CoronaActivity> corona;

    @Before
    public void setUp() throws Exception {
        server = new AdServer(0);
        server.serve("level1", Map.of("ad1.html", new byte[]{'<', 'p', '>'}));
        // Carries the local server's manifest URL for this test; tearDown clears it so it does not
        // reach other tests.
        System.setProperty("pelmevex.manifest.url", server.manifestUrl());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() {
        // Service commands queued by onDestroy are run before the activity and the server go away.
        PelmevexAPI.getInstance().onDestroy(corona.get());
        runServices();
        corona.pause().stop().destroy();
        System.clearProperty("pelmevex.manifest.url");
        server.stop();
    }

    private void lua(String chunk, String until) throws InterruptedException {
        CoronaTestEnvironment.lua(chunk);
        // Passing lua as the message makes a timeout show every record seen so far.
        waitFor(() -> lua.contains(until), lua);
    }

    @Test
    public void loadsShowsAndTellsLuaOfTheAdScreensClickRewardAndClose() throws Exception {
        corona = CoronaTestEnvironment.start(SCRIPT);
        // The manifest is fetched on the engine's own thread; the loads below wait until it has an
        // ad source.
        waitFor(() -> ManifestManagerImpl.getInstance() != null
                && ManifestManagerImpl.getInstance().getManifest().getAdSource() != null, lua);

        lua("pelmeVex.load('unknown')", "adsRequest failed unknown");
        lua("pelmeVex.load('level1')", "adsRequest loaded level1");
        // isLoaded answers at once: true for the loaded zone and false for the unknown one.
        lua("probe.record('isLoaded', pelmeVex.isLoaded('level1'), pelmeVex.isLoaded('unknown'))", "isLoaded true false");
        lua("pelmeVex.show('level1')", "adsRequest displayed level1");
        AdViewActivity screen = Robolectric.buildActivity(AdViewActivity.class,
                shadowOf(corona.get()).getNextStartedActivity()).setup().get();
        screen.openURL("https://shop.example/offer");
        screen.rewardConfirmation();
        screen.close();
        waitFor(() -> lua.contains("adsRequest closed level1"), lua);

        // Only init, load and show send a beacon, each a JSON POST placed before its callback. The
        // refused first init adds no record; the single init record has a nil placementId.
        assertEquals(List.of("adsRequest init nil",
                "beacon event=request&placement=unknown POST application/json", "adsRequest failed unknown",
                "beacon event=request&placement=level1 POST application/json", "adsRequest loaded level1",
                "isLoaded true false",
                "beacon event=impression&placement=level1 POST application/json", "adsRequest displayed level1",
                "adsRequest clicked level1", "adsRequest reward level1", "adsRequest closed level1"), lua);
    }
}
