/*
 * Checks the AdColony plugin end to end by running small Lua games through LuaAdGame's play and
 * comparing the lines they record, in order. Each test sets one static flag on the AdColony stub
 * before playing. The flag decides whether requests fill, whether ads expire before their show,
 * and whether shows report a click. GAME caches one menu interstitial and the rewarded ad, then
 * shows each from inside its own loaded listener.
 */
package plugin.tpnadcolony;

import static org.junit.Assert.assertEquals;

import br.com.draderex.tpnads.LuaAdGame;

import com.adcolony.sdk.AdColony;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TPNAdColonyTest extends LuaAdGame {

    /**
     * The stub reports a reward only for zones whose id contains "reward" in any case. So
     * 'vzReward' is the rewarded zone and 'vzMenu' is not. Because both cache calls run before any
     * stub answer is posted to the main looper, both loaded events reach Lua before either show.
     */
    private static final String GAME = "local ads = require('plugin.tpnadcolony')\n"
            + "ads.init({appId = 'app', interstitialZoneID = 'vzMenu', rewardedZoneID = 'vzReward'})\n"
            + "listen(ads, {InterstitialLoaded = function(loaded, id)\n"
            + "    r('ready', ads.hasInterstitialReady(id)) ads.showInterstitial(id) end,\n"
            + "  IncentivizedInterstitialLoaded = function()\n"
            + "    r('ready', ads.hasIncentivizedInterstitialReady()) ads.showIncentivizedInterstitial() end})\n"
            + "ads.cacheInterstitial('menu') ads.cacheIncentivizedInterstitial()\n";

    @Test
    public void cacheShowCloseRewardAndClick() {
        // The stub then posts a click between opened and closed. Each Clicked line therefore comes
        // just before its Closed line.
        AdColony.clickShows = true;
        // The interstitial's click and close come before the rewarded ones because its show was
        // posted first.
        assertEquals(List.of("InterstitialLoaded true menu", "ready true", "IncentivizedInterstitialLoaded true",
                "ready true", "InterstitialClicked true", "InterstitialClosed menu",
                "IncentivizedInterstitialClicked true", "IncentivizedInterstitialClosed true true"), play(GAME));
    }

    @Test
    public void adsExpiredBeforeTheShowAreNotReadyAndAnInterstitialShowClosesAtOnce() {
        // The stub marks each filled ad expired and calls onExpiring right after onRequestFilled.
        // This script waits for love.update before checking and showing, so both checks come after
        // the expiry and give false. The `due` table is emptied at the end of each update, so each
        // ad is checked and shown only once.
        AdColony.expireAds = true;
        assertEquals(List.of("InterstitialLoaded true menu", "IncentivizedInterstitialLoaded true", "ready false",
                "InterstitialClosed menu", "ready false"), play("local ads = require('plugin.tpnadcolony')\n"
                + "ads.init({appId = 'app', interstitialZoneID = 'vzMenu', rewardedZoneID = 'vzReward'})\n"
                + "local due = {}\n"
                + "listen(ads, {InterstitialLoaded = function(loaded, id) due.menu = id end,\n"
                + "  IncentivizedInterstitialLoaded = function() due.coins = true end})\n"
                + "function love.update()\n"
                + "  if due.menu then r('ready', ads.hasInterstitialReady(due.menu)) ads.showInterstitial(due.menu) end\n"
                + "  if due.coins then r('ready', ads.hasIncentivizedInterstitialReady()) ads.showIncentivizedInterstitial() end\n"
                + "  due = {}\n"
                + "end\n"
                + "ads.cacheInterstitial('menu') ads.cacheIncentivizedInterstitial()\n"));
    }

    @Test
    public void unfilledRequestsAreNotReadyAndAnInterstitialShowClosesAtOnce() {
        // With failLoads the stub calls onRequestNotFilled, so the loaded events carry false. The
        // interstitial show still closes in the same turn, before the second load event. The
        // rewarded show records nothing after its false readiness.
        AdColony.failLoads = true;
        assertEquals(List.of("InterstitialLoaded false menu", "ready false", "InterstitialClosed menu",
                "IncentivizedInterstitialLoaded false", "ready false"), play(GAME));
    }
}
