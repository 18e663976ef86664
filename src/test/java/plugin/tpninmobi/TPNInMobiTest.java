/*
 * Checks the InMobi plugin's interstitial cycle with and without an appId in init. A loaded
 * listener only sets a global flag, and love.update shows the ad on a later frame. Without an
 * appId the cache fails and the show closes at once.
 */
package plugin.tpninmobi;

import static org.junit.Assert.assertEquals;

import br.com.draderex.tpnads.LuaAdGame;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TPNInMobiTest extends LuaAdGame {

    /**
     * The init text is pasted just before placementId inside the init table, so it must end with
     * ", " or be empty. For example, game("appId = 'account', ") gives ads.init({appId =
     * 'account', placementId = '1234'}).
     */
    private static String game(String init) {
        return "local ads = require('plugin.tpninmobi')\n"
                + "ads.init({" + init + "placementId = '1234'})\n"
                + "listen(ads, {InterstitialLoaded = function() loaded = true end})\n"
                + "ads.cacheInterstitial('menu')\n"
                + "function love.update()\n"
                + "  if loaded then loaded = false r('ready', ads.hasInterstitialReady()) ads.showInterstitial() end\n"
                + "end\n";
    }

    @Test
    public void cacheShowAndClose() {
        // The global `loaded` is reset before the show, so each update after the load shows only
        // once.
        assertEquals(List.of("InterstitialLoaded true nil", "ready true", "InterstitialClosed nil"),
                play(game("appId = 'account', ")));
    }

    @Test
    public void withoutAnAppIdTheCacheFailsAndTheShowClosesAtOnce() {
        assertEquals(List.of("InterstitialLoaded false nil", "ready false", "InterstitialClosed nil"), play(game("")));
    }
}
