/*
 * Manages banner views for the game activity. prepareBanner asks the provider, on the UI thread,
 * to build a view for a location. The view comes back through onAdViewLoaded and is kept per
 * location. showBanner moves one prepared view into the single displayed slot and adds it to the
 * activity, and destroyShownBanner empties that slot and removes the view. The field changes
 * happen under the instance lock. Adding and removing views is posted to the UI thread and is
 * skipped when no activity is present.
 */
package br.com.draderex.tpnads;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import br.com.draderex.tpnlibrary.TPNEnvironment;

import java.util.HashMap;
import java.util.Map;

import org.love2d.android.GameActivity;

public class BannerHelper implements TPNBannerNetwork, AdViewCallback {
  private static final String TAG = "BannerHelper";

  @NonNull
  private BannerProvider bannerProvider;
  @Nullable
  private View displayedView;
  @NonNull
  private Map<String, View> preparedViews = new HashMap<>();

  public BannerHelper(@NonNull BannerProvider bannerProvider) {
    this.bannerProvider = bannerProvider;
  }

  @Override
  public synchronized void destroyShownBanner() {
    if (displayedView == null) {
      throw new RuntimeException(
          "Trying to destroy a banner, but we don't have a visible banner.");
    }

    // The view is copied to a final local and the field is cleared first. The posted runnable then
    // removes exactly this view, even if another banner is shown before it runs.
    final View viewToRemove = displayedView;
    displayedView = null;
    TPNEnvironment.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        GameActivity activity = TPNEnvironment.getActivity();
        if (activity != null) {
          activity.removeView(viewToRemove);
        }
      }
    });
  }

  @Override
  public synchronized void onAdViewLoaded(@NonNull String location, @NonNull View view) {
    // A second load for the same location replaces the earlier view in the map.
    preparedViews.put(location, view);
  }

  /**
   * This only drops the references; no view is removed from the activity. It does not take the
   * instance lock.
   */
  public void onDestroy() {
    preparedViews.clear();
    displayedView = null;
  }

  @Override
  public void prepareBanner(@NonNull final String location) {
    // Only a view already delivered through onAdViewLoaded makes this throw; a request still being
    // built by the provider does not.
    if (preparedViews.containsKey(location)) {
      throw new RuntimeException(String.format(
          "prepareBanner called, but we already have a preparedView for location %s", location));
    }
    TPNEnvironment.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // The provider hands the finished view back through this helper's onAdViewLoaded.
        bannerProvider.prepareBannerView(location, BannerHelper.this);
      }
    });
  }

  @Override
  public synchronized void showBanner(@NonNull String location, int position) {
    if (displayedView != null) {
      throw new RuntimeException("Trying to show a banner, but we already have a visible banner.");
    }

    final View viewToDisplay = preparedViews.get(location);
    if (viewToDisplay == null) {
      throw new RuntimeException(
          "Trying to show a banner, but we don't have a prepared banner.");
    }
    // The view is taken out of the prepared map, so each prepared view is shown at most once and
    // the location must be prepared again.
    displayedView = viewToDisplay;
    preparedViews.remove(location);

    // The position is passed to addView unchanged.
    final int positionToDisplay = position;
    TPNEnvironment.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        GameActivity activity = TPNEnvironment.getActivity();
        if (activity != null) {
          activity.addView(viewToDisplay, positionToDisplay);
        }
      }
    });
  }
}
