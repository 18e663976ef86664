/*
 * Runs three ad modules in the Corona runtime and checks which Lua callbacks each fires, and in
 * what order, on cache, show, click and failed load. Each script prefix registers a rec callback
 * for every event, so the probe record list captures the sequence. The static flags on the ad SDK
 * classes (clickNextShow, failNextLoad) must be set before the Lua call they affect. A fresh
 * Corona environment for each test keeps records and runtime state separate.
 */
package br.com.draderex.tpnlibrary;

import static org.junit.Assert.assertEquals;

import com.ansca.corona.CoronaTestEnvironment;
import com.startapp.android.publish.StartAppAd;
import com.supersonic.mediationsdk.sdk.Supersonic;
import com.vungle.publisher.VunglePub;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** TPNVungle, TPNStartApp and TPNSupersonic in the Corona runtime, through the tpnlibrary wrappers. */
@RunWith(RobolectricTestRunner.class)
public class TPNAdNetworksTest {

    /**
     * Init comes last so every callback is in place before the first availability event.
     */
    private static final String VUNGLE = CoronaTestEnvironment.REC + "local V = TPNVungle\n"
            + "V.registerVideoCallbacks(rec('video started'), rec('video ended'))\n"
            + "V.registerIncentivizedInterstitialLoadedCallback(rec('incentivized loaded'))\n"
            + "V.registerIncentivizedInterstitialAvailabilityChangedCallback(rec('available'))\n"
            + "V.registerIncentivizedInterstitialInvalidatedCallback(rec('incentivized invalidated'))\n"
            + "V.registerIncentivizedInterstitialClosedCallback(rec('incentivized closed'))\n"
            + "V.registerInterstitialLoadedCallback(rec('loaded'))\n"
            + "V.registerInterstitialInvalidatedCallback(rec('invalidated'))\n"
            + "V.registerInterstitialClosedCallback(rec('closed'))\n"
            + "V.registerInterstitialClickedCallback(rec('clicked'))\n"
            + "V.init('vungle-app')\n";

    /**
     * No init here; each test adds it, before or after caching, to cover both orders.
     */
    private static final String START_APP = CoronaTestEnvironment.REC + "local S = TPNStartApp\n"
            + "S.registerBannerLoadedCallback(rec('banner loaded'))\n"
            + "S.registerInterstitialLoadedCallback(rec('loaded'))\n"
            + "S.registerInterstitialClosedCallback(rec('closed'))\n"
            + "S.registerInterstitialClickedCallback(rec('clicked'))\n";

    private static final String SUPERSONIC = CoronaTestEnvironment.REC + "local S = TPNSupersonic\n"
            + "S.registerVideoCallbacks(rec('video started'), rec('video ended'))\n"
            + "S.registerIncentivizedInterstitialAvailabilityChangedCallback(rec('available'))\n"
            + "S.registerIncentivizedInterstitialClosedCallback(rec('incentivized closed'))\n"
            + "S.registerInterstitialLoadedCallback(rec('loaded'))\n"
            + "S.registerInterstitialClosedCallback(rec('closed'))\n"
            + "S.init('user', 'app-key')\n";

    private final List<String> lua = plugin.probe.LuaLoader.records;

    @Rule
    public final TestRule corona = CoronaTestEnvironment.fresh();

    @Test
    public void vungleCachesShowsAndCallsBack() {
        CoronaTestEnvironment.start(VUNGLE);
        // Both ads are cached before the ready check, so both report true.
        CoronaTestEnvironment.lua("V = TPNVungle V.cacheIncentivizedInterstitial() V.cacheInterstitial()\n"
                + "probe.record('ready', V.hasIncentivizedInterstitialReady(), V.hasInterstitialReady())\n"
                + "V.showIncentivizedInterstitial()");
        // Only the next show is clicked: the incentivized show above had no click, and the
        // interstitial show below has one.
        VunglePub.clickNextShow();
        CoronaTestEnvironment.lua("TPNVungle.showInterstitial()");
        CoronaTestEnvironment.lua("probe.record('impressionClicked', TPNPersistence.retrieveKey('impressionClicked'))");

        // Loaded callbacks carry a flag plus nil, the incentivized close carries two trues, and
        // after the clicked interstitial the stored impressionClicked flag reads true.
        assertEquals(List.of("available true", "ready true true", "incentivized loaded true", "loaded true nil",
                "video started", "incentivized closed true true", "video ended",
                "video started", "closed", "clicked", "video ended", "impressionClicked true"), lua);
    }

    @Test
    public void withoutAPlayableVungleAdBothKindsAreInvalidatedAndOnlyTheInterstitialShowCloses() {
        // Set before start, so the load triggered by init fails and availability is reported as
        // false.
        VunglePub.failNextLoad();
        CoronaTestEnvironment.start(VUNGLE);
        CoronaTestEnvironment.lua("TPNVungle.cacheInterstitial() TPNVungle.showIncentivizedInterstitial()\n"
                + "TPNVungle.showInterstitial()");

        // Showing without a playable ad invalidates both kinds, but only the interstitial show
        // reports a close.
        assertEquals(List.of("available false", "invalidated nil", "incentivized invalidated true",
                "loaded false nil", "closed"), lua);
    }

    @Test
    public void startAppRunsACacheAskedBeforeInitAndShowsWithoutABanner() {
        // The cache is asked for before init, yet its load still completes, giving loaded true.
        CoronaTestEnvironment.start(START_APP + "S.cacheInterstitial() S.init('dev', 'app')");
        StartAppAd.clickNextShow();
        CoronaTestEnvironment.lua("probe.record('ready', TPNStartApp.hasInterstitialReady())\n"
                + "TPNStartApp.showBanner() TPNStartApp.showInterstitial()");

        // showBanner reports banner loaded false, and the clicked interstitial reports clicked
        // before closed.
        assertEquals(List.of("loaded true nil", "ready true", "banner loaded false", "clicked", "closed"), lua);
    }

    @Test
    public void aStartAppLoadCanFailAndAShowWithoutAnAdClosesAtOnce() {
        StartAppAd.failNextLoad();
        // Here init comes first and the cache fails, so the ready check is false and the show
        // closes at once.
        CoronaTestEnvironment.start(START_APP + "S.init('dev', 'app') S.cacheInterstitial()");
        CoronaTestEnvironment.lua("probe.record('ready', TPNStartApp.hasInterstitialReady()) TPNStartApp.showInterstitial()");

        assertEquals(List.of("loaded false nil", "ready false", "closed"), lua);
    }

    @Test
    public void supersonicCachesShowsAndRewards() {
        CoronaTestEnvironment.start(SUPERSONIC + "S.cacheInterstitial()");
        CoronaTestEnvironment.lua("probe.record('ready', TPNSupersonic.hasInterstitialReady(),\n"
                + "  TPNSupersonic.hasIncentivizedInterstitialReady())\n"
                + "TPNSupersonic.showInterstitial() TPNSupersonic.showIncentivizedInterstitial()");

        // The interstitial show reports only closed, while the incentivized one reports video
        // started and ended before its close.
        assertEquals(List.of("available true", "loaded true nil", "ready true true", "closed",
                "video started", "video ended", "incentivized closed true true"), lua);
    }

    @Test
    public void withoutSupersonicAdsShowsDoNothing() {
        // One failure is for the load at start and a second for the cacheInterstitial below, so
        // both kinds stay unavailable and neither show records anything.
        Supersonic.failNextLoad();
        CoronaTestEnvironment.start(SUPERSONIC);
        Supersonic.failNextLoad();
        CoronaTestEnvironment.lua("TPNSupersonic.cacheInterstitial()");
        CoronaTestEnvironment.lua("TPNSupersonic.showInterstitial() TPNSupersonic.showIncentivizedInterstitial()");

        assertEquals(List.of("available false", "loaded false nil"), lua);
    }
}
