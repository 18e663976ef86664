/*
 * Base for ad-plugin tests that run a Lua script inside LoveActivity and read back what the script
 * recorded. play prepends the shared listen helper to the script, starts the activity and runs
 * frames. runFrames alternates between draining the serial background executor and advancing the
 * main looper by one frame. After each test, the flags on the ad SDK classes and the activity
 * listeners held by TPNEnvironment are reset, so tests do not see each other's state.
 */
package br.com.draderex.tpnads;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import br.com.draderex.love.GameScripts;
import br.com.draderex.love.LoveActivity;
import br.com.draderex.tpnlibrary.TPNEnvironment;

import com.adcolony.sdk.AdColony;
import com.google.android.gms.ads.MobileAds;
import com.inmobi.sdk.InMobiSdk;
import com.ironsource.mediationsdk.IronSource;
import com.mobvista.msdk.MobVistaSDK;
import com.mopub.common.MoPub;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.love2d.android.GameActivity;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Test helper: starts the game on a Lua script and runs its frames; afterwards resets the ad
 * stand-ins and the activity listeners the plugins registered. The script has r (plugin.probe's
 * record) and listen(ads, on), which registers every callback of the library to record its event
 * (the register function's name without "register" and "Callback"; clicks with the stored
 * impressionClicked flag) and then to call on[event].
 */
public abstract class LuaAdGame {

    /**
     * Each event name comes from stripping register and an optional trailing Callback, so
     * registerInterstitialClosedCallback records InterstitialClosed. registerVideoCallbacks is
     * skipped in the loop because it takes two functions and is registered separately above.
     */
    private static final String LISTEN = "local r = require('plugin.probe').record\n"
            + "local persistence = require('plugin.tpnpersistence')\n"
            + "function listen(ads, on)\n"
            + "  ads.registerVideoCallbacks(function() r('video started') end, function() r('video ended') end)\n"
            + "  for name, register in pairs(ads) do\n"
            + "    local event = name ~= 'registerVideoCallbacks' and name:match('^register(.+)$')\n"
            + "    if event then event = event:gsub('Callback$', '') register(function(...)\n"
            + "      if event:find('Clicked') then r(event, persistence.retrieveKey('impressionClicked'), ...)\n"
            + "      else r(event, ...) end\n"
            + "      if on and on[event] then on[event](...) end\n"
            + "    end) end\n"
            + "  end\n"
            + "end\n";

    /**
     * Kept so tests can drive the activity lifecycle after play, for example destroying it.
     */
    protected ActivityController<LoveActivity> game;

    /** A game on a network of placement ids: shows interstitial "menu" and rewarded "coins" when available. */
    protected List<String> playPlacements(String plugin, String init) {
        // The availability handlers show each ad as soon as it becomes available, so a successful
        // load leads straight to a show and its close events.
        return play("local ads = require('plugin." + plugin + "')\n"
                + "ads.init({" + init + "})\n"
                + "listen(ads, {InterstitialAvailabilityChanged = function(id)\n"
                + "    r('ready', ads.hasInterstitialReady(id)) ads.showInterstitial(id) end,\n"
                + "  IncentivizedAvailabilityChanged = function(id) ads.showIncentivized(id) end})\n"
                + "ads.cacheInterstitial('menu') ads.cacheIncentivized('coins')\n");
    }

    protected List<String> play(String lua) {
        // The script is set before the activity is built, since setup starts the game that runs
        // it.
        GameScripts.use(LISTEN + lua);
        game = Robolectric.buildActivity(LoveActivity.class).setup();
        runFrames();
        // Returns the probe plugin's records list, to which r appended each entry.
        return plugin.probe.LuaLoader.records;
    }

    /** Runs frames, letting the background work of each finish before the next. */
    protected static void runFrames() {
        // Ten frames is the fixed run length, so work that needs more frames than that is not
        // seen.
        for (int i = 0; i < 10; i++) {
            CountDownLatch done = new CountDownLatch(1);
            // Queues a task behind any background work already on the serial executor; once it
            // runs, everything queued before it has finished.
            AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
            try {
                done.await();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // One frame of main-looper time then lets the game's frame and any results posted back
            // to the main thread run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(GameActivity.FRAME_MILLIS));
        }
    }

    @After
    public void resetAds() throws ReflectiveOperationException {
        GameScripts.none();
        MoPub.failLoads = MoPub.clickShows = MoPub.failPlayback = false;
        IronSource.failLoads = IronSource.clickShows = false;
        MobVistaSDK.failLoads = MobVistaSDK.clickShows = MobVistaSDK.failPlayback = false;
        AdColony.failLoads = AdColony.clickShows = AdColony.expireAds = false;
        InMobiSdk.failLoads = InMobiSdk.clickShows = false;
        MobileAds.failLoads = MobileAds.clickShows = false;
        // activityListeners is a private static field of TPNEnvironment, so it is reached by
        // reflection. Clearing it keeps listeners registered by plugins in one test from remaining
        // for the next.
        Field listeners = TPNEnvironment.class.getDeclaredField("activityListeners");
        listeners.setAccessible(true);
        ((List<?>) listeners.get(null)).clear();
    }
}
