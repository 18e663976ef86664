/*
 * Checks the MoPub plugin through LuaAdGame's shared placements game, with MoPub flags for clicks,
 * failed playback and failed loads. Unlike some other plugins, a loaded interstitial reports
 * ready, and a rewarded show records "video started" before its events.
 */
package plugin.tpnmopub;

import static org.junit.Assert.assertEquals;

import br.com.draderex.tpnads.LuaAdGame;

import com.mopub.common.MoPub;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TPNMoPubTest extends LuaAdGame {

    private List<String> play() {
        // Only validPlacementId and consent are passed; the placements 'menu' and 'coins' come
        // from the shared game.
        return playPlacements("tpnmopub", "validPlacementId = 'unit', hasUserConsent = true");
    }

    @Test
    public void cacheShowCloseRewardAndClick() {
        MoPub.clickShows = true;
        assertEquals(List.of("InterstitialAvailabilityChanged menu true", "ready true",
                "IncentivizedAvailabilityChanged coins true", "InterstitialClicked true", "InterstitialClosed menu",
                "video started", "IncentivizedClicked true coins", "IncentivizedClosed coins true true"), play());
    }

    @Test
    public void aRewardedVideoThatFailsToPlayClosesUnrewarded() {
        // The rewarded close's second field is false when playback fails, and no "video started"
        // line appears.
        MoPub.failPlayback = true;
        assertEquals(List.of("InterstitialAvailabilityChanged menu true", "ready true",
                "IncentivizedAvailabilityChanged coins true", "InterstitialClosed menu",
                "IncentivizedClosed coins false true"), play());
    }

    @Test
    public void failedLoadsAreUnavailableAndShowsCloseAtOnce() {
        // Here the interstitial's close follows its false readiness at once, before the rewarded
        // ad's availability line.
        MoPub.failLoads = true;
        assertEquals(List.of("InterstitialAvailabilityChanged menu false", "ready false", "InterstitialClosed menu",
                "IncentivizedAvailabilityChanged coins false", "IncentivizedClosed coins false true"), play());
    }
}
