/*
 * Checks the Mobvista plugin through LuaAdGame's shared placements game and the MobVistaSDK flags
 * for clicks, failed playback and failed loads. One further test writes its own script to see
 * which placement a close belongs to when another is cached during a show.
 */
package plugin.tpnmobvista;

import static org.junit.Assert.assertEquals;

import br.com.draderex.tpnads.LuaAdGame;

import com.mobvista.msdk.MobVistaSDK;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TPNMobvistaTest extends LuaAdGame {

    /**
     * The shared game is built from the plugin's module name and the init fields given here. The
     * expected lines show it uses the placements 'menu' and 'coins'.
     */
    private List<String> play() {
        return playPlacements("tpnmobvista", "appId = 'app', appKey = 'key', hasUserConsent = true");
    }

    @Test
    public void cacheShowCloseRewardAndClick() {
        MobVistaSDK.clickShows = true;
        // The rewarded ad's click and close follow the interstitial's, in the order the shared
        // game shows them.
        assertEquals(List.of("InterstitialAvailabilityChanged menu true", "ready false",
                "IncentivizedAvailabilityChanged coins true", "InterstitialClicked true", "InterstitialClosed menu",
                "IncentivizedClicked true coins", "IncentivizedClosed coins true true"), play());
    }

    @Test
    public void aPlacementCachedDuringAShowLeavesTheCloseToTheShownOne() {
        // 'gems' is cached while 'coins' is showing. Only 'coins' gets a close, and the 'gems'
        // availability event comes after it.
        assertEquals(List.of("IncentivizedAvailabilityChanged coins true", "IncentivizedClosed coins true true",
                "IncentivizedAvailabilityChanged gems true"), play("local ads = require('plugin.tpnmobvista')\n"
                + "ads.init({appId = 'app', appKey = 'key'})\n"
                + "listen(ads, {IncentivizedAvailabilityChanged = function(id)\n"
                + "    if id == 'coins' then ads.showIncentivized(id) ads.cacheIncentivized('gems') end end})\n"
                + "ads.cacheIncentivized('coins')\n"));
    }

    @Test
    public void aRewardedVideoThatFailsToPlayClosesUnrewarded() {
        // With failPlayback the rewarded close still arrives, but its second field turns false
        // where a played video gives true.
        MobVistaSDK.failPlayback = true;
        assertEquals(List.of("InterstitialAvailabilityChanged menu true", "ready false",
                "IncentivizedAvailabilityChanged coins true", "InterstitialClosed menu",
                "IncentivizedClosed coins false true"), play());
    }

    @Test
    public void failedLoadsAreUnavailableAndShowsClose() {
        // Even after failed loads both shows report a close, the rewarded one first here.
        MobVistaSDK.failLoads = true;
        assertEquals(List.of("InterstitialAvailabilityChanged menu false", "ready false",
                "IncentivizedAvailabilityChanged coins false", "IncentivizedClosed coins false true",
                "InterstitialClosed menu"), play());
    }
}
