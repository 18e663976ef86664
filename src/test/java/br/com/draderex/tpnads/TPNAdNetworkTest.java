/*
 * Runs Lua scripts against the ad plugins through the game harness and compares the probe records.
 * It covers the module's exported names, the callback sequence of a clicked incentivized show, Lua
 * errors for bad arguments, and the dropping of registered callbacks when the activity is
 * destroyed.
 */
package br.com.draderex.tpnads;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.ads.MobileAds;
import com.mopub.mobileads.MoPubRewardedVideos;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TPNAdNetworkTest extends LuaAdGame {

    @Test
    public void requireInitCallbacksAndTheClickFlag() {
        // Makes shows report a click, so the clicked callback fires and the impressionClicked flag
        // is stored.
        MobileAds.clickShows = true;
        // Names are collected and sorted because pairs gives no fixed order, so the first record
        // is the module's whole export list.
        List<String> lua = play("local ads = require('plugin.tpnadxfactory')\n"
                + "local names = {} for name in pairs(ads) do names[#names + 1] = name end\n"
                + "table.sort(names) r(table.concat(names, ' '))\n"
                + "ads.init({appId = 'app', hasUserConsent = true})\n"
                + "ads.backKeyPressed()\n"
                + "listen(ads, {IncentivizedAvailabilityChanged = function(id) ads.showIncentivized(id) end})\n"
                + "ads.cacheIncentivized('coins')\n");

        // Clicked is recorded with the stored impressionClicked flag first and then the id, while
        // video started and video ended wrap the whole show.
        assertEquals(List.of("backKeyPressed cacheIncentivized cacheInterstitial destroyShownBanner"
                        + " hasInterstitialReady init prepareBanner registerBannerAvailabilityChanged"
                        + " registerBannerClicked registerBlockInterface registerIncentivizedAvailabilityChanged"
                        + " registerIncentivizedClicked registerIncentivizedClosed registerInterstitialAvailabilityChanged"
                        + " registerInterstitialClickedCallback registerInterstitialClosedCallback"
                        + " registerInterstitialInvalidatedCallback registerInterstitialLoadedCallback"
                        + " registerVideoCallbacks showBanner showIncentivized showInterstitial",
                "IncentivizedAvailabilityChanged coins true", "video started", "IncentivizedClicked true coins",
                "IncentivizedClosed coins true true", "video ended"), lua);
    }

    @Test
    public void badArgumentsRaiseLuaErrors() {
        // Each pcall returns false and the error message, which r joins into one record.
        List<String> lua = play("local ads = require('plugin.tpnmopub')\n"
                + "r(pcall(ads.init, 'app'))\n"
                + "r(pcall(ads.registerVideoCallbacks, function() end))\n"
                + "r(pcall(ads.registerBlockInterface, 1))\n");

        // The argument numbers match the position checked: init wants a table first,
        // registerVideoCallbacks a second function, and registerBlockInterface a function first.
        assertEquals(List.of("false bad argument #1 (expected table, got string)",
                "false bad argument #2 (expected function, got nil)",
                "false bad argument #1 (expected function, got number)"), lua);
    }

    @Test
    public void destroyDiscardsTheLuaCallbacks() {
        play("local ads = require('plugin.tpnmopub')\n"
                + "ads.init({validPlacementId = 'unit'})\n"
                + "listen(ads)\n"
                + "ads.cacheIncentivized('coins')\n");
        // Destroy has to discard the Lua callbacks before the SDK calls below fire.
        game.pause().stop().destroy();

        MoPubRewardedVideos.loadRewardedVideo("coins");
        MoPubRewardedVideos.showRewardedVideo("coins");
        runFrames();

        // Only the availability record from before destroy remains, because the later load and
        // show reach no Lua callback.
        assertEquals(List.of("IncentivizedAvailabilityChanged coins true"), plugin.probe.LuaLoader.records);
    }
}
