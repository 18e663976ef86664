/*
 * Checks the AdX plugin through Lua games: where a banner is placed in the content view, banner
 * and interstitial events, the pcall error messages for misuse, failed loads, and the consent
 * extras on ad requests. The MobileAds flags clickShows and failLoads are set before play. Some
 * checks, such as the banner click, run after play has returned, on the game it leaves in
 * LuaAdGame.
 */
package plugin.tpnadxfactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import br.com.draderex.tpnads.LuaAdGame;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TPNAdXTest extends LuaAdGame {

    @Test
    public void bannerAndInterstitialShowCloseAndClick() {
        // This flag is what gives the InterstitialClicked line in the expected list.
        MobileAds.clickShows = true;
        // The banner is shown from its availability listener. A click on it destroys it through
        // destroyShownBanner, which the layout check below relies on.
        List<String> lua = play("local ads = require('plugin.tpnadxfactory')\n"
                + "ads.init({appId = 'app', hasUserConsent = false})\n"
                + "listen(ads, {BannerAvailabilityChanged = function(id) ads.showBanner(id, 80) end,\n"
                + "  BannerClicked = function() ads.destroyShownBanner() end,\n"
                + "  InterstitialAvailabilityChanged = function(id)\n"
                + "    r('ready', ads.hasInterstitialReady(id)) ads.showInterstitial(id) end})\n"
                + "ads.prepareBanner('bottom') ads.cacheInterstitial('menu')\n");
        // The shown banner is the content view's first child, and its gravity follows the 'bottom'
        // placement.
        ViewGroup layout = game.get().getContentView();
        PublisherAdView banner = (PublisherAdView) layout.getChildAt(0);
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);

        // The click happens after play returns, so runFrames is needed to carry the BannerClicked
        // event into Lua. It also runs its destroyShownBanner before the child count is checked.
        banner.performClick();
        runFrames();

        assertEquals(0, layout.getChildCount());
        // The banner click lines come last because the click is made only after the game's own
        // events have played out.
        assertEquals(List.of("BannerAvailabilityChanged bottom true", "InterstitialAvailabilityChanged menu true",
                "ready false", "InterstitialClicked true", "InterstitialClosed menu", "BannerClicked nil",
                "BlockInterface"), lua);
    }

    @Test
    public void adsAreHeldOncePerPlacementAndOneBannerShows() {
        // Every call goes through pcall, so a failure records false plus its message and a success
        // records just "true". Before anything is prepared or cached, show, showBanner and
        // destroyShownBanner all fail. A second banner cannot be shown while 'top' is visible. A
        // second cache of 'menu' is refused while one is held, and a second show after the first
        // finds nothing. So each placement holds one ad and a show uses it up.
        List<String> lua = play("local ads = require('plugin.tpnadxfactory')\n"
                + "ads.init({appId = 'app'})\n"
                + "r(pcall(ads.showInterstitial, 'menu')) r(pcall(ads.showBanner, 'top', 48))\n"
                + "r(pcall(ads.destroyShownBanner))\n"
                + "listen(ads, {BannerAvailabilityChanged = function(id) r(pcall(ads.showBanner, id, 48)) end,\n"
                + "  InterstitialAvailabilityChanged = function(id) r(pcall(ads.cacheInterstitial, id))\n"
                + "    ads.showInterstitial(id) r(pcall(ads.showInterstitial, id)) end})\n"
                + "ads.prepareBanner('top') ads.prepareBanner('low') ads.cacheInterstitial('menu')\n");

        // The same message serves the show before any cache and the second show after the ad was
        // used.
        String noAd = "false Trying to show an Ad for placementId menu, but none was available.";
        assertEquals(List.of(noAd, "false Trying to show a banner, but we don't have a prepared banner.",
                "false Trying to destroy a banner, but we don't have a visible banner.",
                "BannerAvailabilityChanged top true", "true", "BannerAvailabilityChanged low true",
                "false Trying to show a banner, but we already have a visible banner.",
                "InterstitialAvailabilityChanged menu true",
                "false Trying to cache an Ad for placementId menu, but already had one.", noAd,
                "InterstitialClosed menu"), lua);
    }

    @Test
    public void failedLoadsAreUnavailable() {
        // Each ad kind reports its own availability change as false, one line per prepare or cache
        // call.
        MobileAds.failLoads = true;
        assertEquals(List.of("BannerAvailabilityChanged top false", "InterstitialAvailabilityChanged menu false",
                "IncentivizedAvailabilityChanged coins false"), play("local ads = require('plugin.tpnadxfactory')\n"
                + "ads.init({appId = 'app'}) listen(ads)\n"
                + "ads.prepareBanner('top') ads.cacheInterstitial('menu') ads.cacheIncentivized('coins')\n"));
    }

    @Test
    public void requestsAskForNonPersonalizedAdsWithoutConsent() {
        // Without consent the request carries "npa" = "1" in the AdMobAdapter extras. With
        // consent, the banner request has no AdMobAdapter extras bundle at all.
        assertEquals("1", AdxUtil.createAdRequest(false).getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
        assertNull(AdxUtil.createAdRequestforBanner(true).getNetworkExtrasBundle(AdMobAdapter.class));
    }
}
