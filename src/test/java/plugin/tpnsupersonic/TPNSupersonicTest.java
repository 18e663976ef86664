/*
 * Checks the Supersonic plugin's rewarded and menu interstitials, with IronSource flags for clicks
 * and failed loads. The rewarded ad needs no cache call: its availability event follows init.
 * listen is called before init so that event is heard. Shows run from inside the listeners.
 */
package plugin.tpnsupersonic;

import static org.junit.Assert.assertEquals;

import br.com.draderex.tpnads.LuaAdGame;

import com.ironsource.mediationsdk.IronSource;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TPNSupersonicTest extends LuaAdGame {

    private static final String GAME = "local ads = require('plugin.tpnsupersonic')\n"
            + "listen(ads, {IncentivizedInterstitialAvailabilityChanged = function()\n"
            + "    r('ready', ads.hasIncentivizedInterstitialReady()) ads.showIncentivizedInterstitial() end,\n"
            + "  InterstitialLoaded = function() r('ready', ads.hasInterstitialReady('menu')) ads.showInterstitial('menu') end})\n"
            + "ads.init({appKey = 'key', userId = 'player', hasUserConsent = true})\n"
            + "ads.cacheInterstitial('menu')\n";

    @Test
    public void cacheShowCloseRewardAndClick() {
        // The rewarded show finishes, with its click and close, before the interstitial's load
        // arrives.
        IronSource.clickShows = true;
        assertEquals(List.of("IncentivizedInterstitialAvailabilityChanged true", "ready true",
                "InterstitialLoaded true nil", "ready true", "IncentivizedInterstitialClicked true",
                "IncentivizedInterstitialClosed true true", "InterstitialClicked true", "InterstitialClosed nil"),
                play(GAME));
    }

    @Test
    public void failedLoadsAreUnavailableAndShowsDoNothing() {
        IronSource.failLoads = true;
        // After failed loads neither show records a close.
        assertEquals(List.of("IncentivizedInterstitialAvailabilityChanged false", "ready false",
                "InterstitialLoaded false nil", "ready false"), play(GAME));
    }
}
