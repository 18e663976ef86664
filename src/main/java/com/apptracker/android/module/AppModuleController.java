/*
 * Shows a downloaded HTML ad module full-screen inside a dedicated activity and reports its life
 * cycle. loadingModule starts the module activity. displayModuleInCurrentActivity then copies the
 * ad's size, position, tracking lists and mask settings into static fields, creates the web view
 * and calls loadHtml, which builds a layout of mask, web view and close button. Web view callbacks
 * (onAppModuleLoaded, onLinkClick, showElements, hideElements) fire tracking URLs and listeners.
 * Closing goes through onCloseClick or destroyModule to destroyAd, which tears down views, deletes
 * cached files and finishes the activity. Most state is static, so a second controller instance
 * overwrites the first one's values.
 */
package com.apptracker.android.module;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;

import com.apptracker.android.BuildConfig;
import com.apptracker.android.advert.AppWebView;
import com.apptracker.android.listener.AppModuleListener;
import com.apptracker.android.listener.AppModuleLoaderListener;
import com.apptracker.android.util.AppDeviceParamaters;
import com.apptracker.android.util.AppFileEncryption;
import com.apptracker.android.util.AppLog;

import java.io.File;
import java.util.ArrayList;

public class AppModuleController extends AppModuleControllerBase {
	static final int REQUEST_CODE = 10001;
	/**
	 * Replaced by the ad's own setting in displayModuleInCurrentActivity; decides whether the
	 * dimming mask is created, resized and shown.
	 */
	private static boolean fullScreen = true;
	private static int screenWidth;
	private static int screenHeight;
	static private int adHeight;
	static private int adWidth;
	/**
	 * Assigned only in setupLayout, holding the web view's previous parent before it is detached.
	 */
	static private ViewGroup webParent;
	static private int positionX;
	static private int positionY;
	/**
	 * Ad orientation, compared against Configuration constants in updateLayout to decide whether
	 * the ad box is rotated.
	 */
	static private int orientation;
	private static boolean adDestroyed;
	private static boolean adLoaded;
	private static boolean onAdLoaded;
	private static ArrayList<String> closeTrackingUrls;
	private static ArrayList<String> clickTrackingUrls;
	/**
	 * Fraction of full opacity for the mask; 0.5 becomes (int)(255 * 0.5) = 127 in setupLayout.
	 */
	private static float maskAlpha = 0.5f;
	private static String html = "";
	private static AppWebView webView = null;
	private View maskView = null;
	/**
	 * True only when startActivity returned without throwing; destroyAd finishes the activity only
	 * in that case.
	 */
	private boolean activityStarted;
	private AppModuleLoaderListener loaderListener;

	public AppModuleController(Context context,
			AppModuleLoaderListener listener) {
		super();
		loaderListener = listener;
	}

	/**
	 * Destroys the active module. The current module is closed after calling
	 * this method
	 */
	@Override
	public void destroyModule() {
		// closeWebView is set before closing, so repeated calls close the module only once.
		if (closeWebView == false) {
			closeWebView = true;
			onCloseClick(webView);
		}
	}

	/**
	 * Loads the given HTML into the module web view and builds the layout
	 * around it
	 */
	private void loadHtml(String htmlData) {
		// The base URL is built from the cache root and module id, so relative resources in the
		// HTML resolve against the module's cached files.
		String baseUrl = AppFileEncryption.decode("") + AppModuleCache.getCacheRoot() + BuildConfig.decode("")
				+ moduleId + AppFileEncryption.decode("");
		// With no HTML the listener is not told and no layout is built, so nothing is shown.
		if (htmlData == null) {
			AppLog.d("", BuildConfig.decode(""));
			return;
		}
		loaderListener.onModuleDisplayed(true);
		AppLog.d("", AppFileEncryption.decode("") + htmlData);
		// The loading URL is cleared before the markup is handed to the web view, then the
		// surrounding layout is built.
		webView.setLoadingURL(null);
		webView.loadDataWithBaseURL(baseUrl, htmlData, BuildConfig.decode(""), AppFileEncryption.decode(""), null);
		setupLayout();
	}

	/**
	 * Starts AppModuleActivity for the given ad
	 * 
	 * @return void
	 */
	@Override
	public void loadingModule(Context context, String ModuleId, AppAd ad) {
		// Resets the load flags so state from a previous ad does not carry over.
		adLoadInProgress = false;
		moduleLoaded = false;
		adFailed = false;

		if (closeWebView) {
			AppLog.d("", BuildConfig.decode(""));
		}
		this.appAd = ad;
		activityStarted = false;
		moduleId = ModuleId;
		// If the activity is missing the failure is only logged; activityStarted stays false, so
		// destroyAd will not try to finish it.
		try {
			AppModuleActivity.startActivity(context, this, ad);
			activityStarted = true;
		} catch (ActivityNotFoundException e) {
			AppLog.ue(AppFileEncryption.decode(""));
		}
	}

	@Override
	public void setListener(AppModuleListener listener) {
		appModuleListener = listener;
	}

	/**
	 * Supplied through setLayout or created lazily in setupLayout; every view in the module is
	 * added to it.
	 */
	private RelativeLayout layout;

	public void setLayout(RelativeLayout layout) {
		this.layout = layout;
	}

	/**
	 * Adds the close button; with a close delay a spinning image is shown
	 * until the delay has passed
	 */
	private void addCloseButton() {
		// The close control is square, getCloseSize pixels on each side.
		int closeHeight = appAd.getCloseSize();
		int closeWidth = appAd.getCloseSize();
		
		MarginLayoutParams marginParams = new MarginLayoutParams(closeWidth, closeHeight);
		// Top and right margins are 10% of the size with integer division, e.g. size 40 gives 4
		// pixels each, and size 5 gives 0.
		marginParams.setMargins(0, closeHeight * 10 / 100, closeWidth * 10 / 100, 0);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(marginParams);
		// A fixed id lets the close control's rules align it to the web view's top right corner.
		webView.setId(88888888);

		layoutParams.addRule(RelativeLayout.ALIGN_TOP, webView.getId());
		layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, webView.getId());
		
		ImageButton close = new ImageButton(this.moduleActivity);
		close.setScaleType(ScaleType.FIT_CENTER);
		close.setPadding(0, 0, 0, 0);
		close.setBackgroundColor(Color.TRANSPARENT);

		close.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onCloseClick(webView);
			}
		});

		String imgPathStr = AppModuleCache.getResourceFolder() + BuildConfig.decode("") + AppModuleCache.CLOSE_IMAGE;
		Bitmap bmp = BitmapFactory.decodeFile(imgPathStr);
		close.setImageBitmap(bmp);

		// With no delay the button appears at once; otherwise a spinner stands in its place until
		// the delay ends.
		if (appAd.getCloseDelay() == 0) {
			closeButtonShown = true;
			layout.addView(close, layoutParams);
		} else {
			String loadingImgPathStr = AppModuleCache.getResourceFolder() + AppFileEncryption.decode("") + AppModuleCache.LOAD_IMAGE;
			Drawable loadingDrawable = Drawable.createFromPath(loadingImgPathStr);
			final ImageView loadingView = new ImageView(this.moduleActivity);
			loadingView.setScaleType(ScaleType.FIT_CENTER);
			loadingView.setPadding(0, 0, 0, 0);
			loadingView.setBackgroundDrawable(loadingDrawable);

			// Spins about its own centre, one full turn every 2000 ms, restarting forever until
			// cleared.
			RotateAnimation anim = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			anim.setDuration(2000);
			anim.setInterpolator(new LinearInterpolator());
			anim.setRepeatCount(Animation.INFINITE);
			anim.setRepeatMode(Animation.RESTART);
			loadingView.startAnimation(anim);

			// An empty listener makes the spinner clickable, so taps on it are consumed instead of
			// reaching the views underneath.
			loadingView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});

			layout.addView(loadingView, layoutParams);
			// The delay is in seconds, e.g. 3 becomes 3000 ms; the spinner is removed before the
			// button is added, so both can reuse the same layout params, and closeButtonShown
			// turns true only then.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					loadingView.clearAnimation();

					layout.removeView(loadingView);
					layout.addView(close, layoutParams);
					closeButtonShown = true;
				}
			}, appAd.getCloseDelay() * 1000);
		}
	}

	/**
	 * Onscreen orientation changes, this function will be called to
	 * re-position of the ad window
	 * 
	 * @param newScreenOrientation
	 * 
	 * @return void
	 */
	public void updateLayout(int newScreenOrientation) {
		AppLog.d("", AppFileEncryption.decode(""));

		int currentWidth, currentHeight;

		// Index 0 is the current width and index 1 the height; both are re-read because a rotation
		// changes them.
		int[] whArray = AppDeviceParamaters.getScreenWidthHeight(moduleActivity);
		currentWidth = whArray[0];
		currentHeight = whArray[1];

		if (webView != null) {
			// The box is swapped (adHeight used as width) when an undefined-orientation wide ad
			// meets a portrait screen, or a tall ad meets a landscape screen. Example: ad 480x320
			// on a 720x1280 portrait screen gives a 320x480 box at margins (720-320)/2 = 200 and
			// (1280-480)/2 = 400.
			if ((orientation == Configuration.ORIENTATION_UNDEFINED && newScreenOrientation == Configuration.ORIENTATION_PORTRAIT
					&& adWidth > adHeight)
					|| (newScreenOrientation == Configuration.ORIENTATION_LANDSCAPE && adWidth < adHeight)) {

				MarginLayoutParams marginParams = new MarginLayoutParams(adHeight, adWidth);
				marginParams.setMargins((currentWidth - adHeight) / 2, (currentHeight - adWidth) / 2, 0, 0);
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(marginParams);
				layout.updateViewLayout(webView, layoutParams);
			} else {
				// Otherwise the ad is centred unrotated, e.g. 480x320 on a 1280x720 screen gets
				// margins 400 and 200; an ad larger than the screen gets negative margins.
				MarginLayoutParams marginParams = new MarginLayoutParams(adWidth, adHeight);
				marginParams.setMargins((currentWidth - adWidth) / 2, (currentHeight - adHeight) / 2, 0, 0);
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(marginParams);
				layout.updateViewLayout(webView, layoutParams);
			}
		}

		// The mask is resized to the current screen so it still covers everything after a
		// rotation.
		if (fullScreen) {
			MarginLayoutParams marginParams = new MarginLayoutParams(currentWidth, currentHeight);
			marginParams.setMargins(0, 0, 0, 0);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(marginParams);
			layout.updateViewLayout(maskView, layoutParams);
		}

	}

	/**
	 * Builds the module layout (background mask, web view, close button) and
	 * attaches it to the module activity
	 */
	private void setupLayout() {
		AppLog.d("", BuildConfig.decode(""));

		if (null == layout) {
			AppLog.d("", AppFileEncryption.decode(""));
			layout = new RelativeLayout(this.moduleActivity);
		}

		AppLog.d("", BuildConfig.decode("") + screenWidth + AppFileEncryption.decode("") + screenHeight);
		try {

			// The mask starts invisible; showElements makes it visible once the web view is ready.
			if (fullScreen) {
				AppLog.d("", BuildConfig.decode(""));
				maskView = new View(this.moduleActivity);
				maskView.setMinimumHeight(ViewGroup.LayoutParams.FILL_PARENT);
				maskView.setMinimumWidth(ViewGroup.LayoutParams.FILL_PARENT);
				maskView.setBackgroundColor(Color.BLACK);
				int alphaValue = (int) (255 * maskAlpha);
				maskView.getBackground().setAlpha(alphaValue);
				maskView.setVisibility(View.INVISIBLE);
				// An empty listener makes the mask consume taps, so content behind the ad cannot
				// be clicked.
				maskView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});

				// The first size comes from the display metrics captured in
				// displayModuleInCurrentActivity; updateLayout later corrects it.
				MarginLayoutParams marginParams = new MarginLayoutParams(screenWidth, screenHeight);
				marginParams.setMargins(0, 0, 0, 0);

				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(marginParams);
				layout.addView(maskView, layoutParams);
				AppLog.d("", AppFileEncryption.decode(""));
			}
		} catch (Exception ex) {
			AppLog.e("", ex.getMessage());
		} // catch

		if (webView != null) {
			AppLog.d("", BuildConfig.decode(""));
			// A view can have only one parent, so the web view is detached before being added to
			// this layout.
			webParent = (ViewGroup) webView.getParent();
			if (webParent == null) {
				AppLog.d("", AppFileEncryption.decode(""));
			} else {
				webParent.removeView(webView);
			}

			// Placed at the ad's position first; updateLayout, called below, replaces these params
			// with centred ones.
			MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(adWidth, adHeight);
			marginParams.setMargins(positionX, positionY, 0, 0);

			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(marginParams);

			layout.addView(webView, layoutParams);
			AppLog.d("", BuildConfig.decode(""));

			webView.setBackgroundColor(Color.TRANSPARENT);
			webView.requestFocus();
		}

		// Added after the web view so the RelativeLayout draws the close control above it.
		addCloseButton();

		int screenOrientation = this.moduleActivity.getResources().getConfiguration().orientation;

		updateLayout(screenOrientation);

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		try {
			// If the layout cannot be added (for example it still has a parent), it is detached
			// and added again; a second failure is not caught here.
			this.moduleActivity.addContentView(layout, layoutParams);
		} catch (Exception ex) {
			AppLog.d("", AppFileEncryption.decode(""));

			try {
				ViewGroup parent = (ViewGroup) layout.getParent();
				parent.removeView(layout);
			} catch (Exception e1) {
				AppLog.printStackTrace("", e1);
				AppLog.e("", BuildConfig.decode("") + e1.getMessage());
			}
			this.moduleActivity.addContentView(layout, layoutParams);
		}
		AppLog.d("", AppFileEncryption.decode(""));

	}

	public boolean displayModuleInCurrentActivity(Activity activity) {
		AppLog.d("", BuildConfig.decode(""));

		// A null activity keeps the previously set moduleActivity; any other activity must be an
		// AppModuleActivity or the cast throws.
		if (activity != null)
			this.moduleActivity = (AppModuleActivity) activity;

		// Created on the calling thread and used by addCloseButton to post the delayed close
		// button.
		handler = new Handler();

		webView = new AppWebView(this.moduleActivity, this);
		webView.setOpenNative(appAd.isOpenNative());
		AppLog.d("", AppFileEncryption.decode(""));

		DisplayMetrics metrics = this.moduleActivity.getApplicationContext().getResources().getDisplayMetrics();
		screenHeight = metrics.heightPixels;
		screenWidth = metrics.widthPixels;

		// These values are snapshotted into static fields used by layout and tracking code.
		adHeight = appAd.getHeight();
		adWidth = appAd.getWidth();

		orientation = appAd.getOrientation();
		positionX = appAd.getPositionX();
		positionY = appAd.getPositionY();

		closeTrackingUrls = appAd.getCloseTrackingUrls();
		clickTrackingUrls = appAd.getClickTrackingUrls();
		fullScreen = appAd.isFullScreen();
		maskAlpha = appAd.getMaskAlpha();

		html = appAd.getHtml();
		this.loadHtml(html);

		// Returns true in every case, even when the HTML is null and nothing was shown.
		return true;
	}

	/**
	 * This Function called on close event of individual module. It fires the
	 * close tracking URLs and destroys the ad.
	 * 
	 * @param webView
	 *            AppTracker Ad module webView callback object
	 * @return void
	 */
	@Override
	public void onCloseClick(WebView webView) {
		AppLog.d("", BuildConfig.decode(""));
		// Reads the list from appAd again; each URL has its own try, so one failure does not stop
		// the rest.
		ArrayList<String> closeUrlList = appAd.getCloseTrackingUrls();

		AppLog.d("", AppFileEncryption.decode("") + closeUrlList);
		if (closeUrlList != null && closeUrlList.size() > 0) {
			for (int i = 0; i < closeUrlList.size(); i++) {
				try {
					AppLog.d("", BuildConfig.decode("") + closeUrlList.get(i));
					trackUrl(closeUrlList.get(i));
				} catch (Exception e) {
				}
			}

		}
		
		// Passes the static web view field, not the parameter.
		destroyAd(this.webView);
	}

	/**
	 * This function called when a user click on ad module. It reports the
	 * click to the listener and fires the click tracking URLs.
	 * 
	 * @param targetWebView
	 *            AppTracker Ad module web view data object
	 * @param url
	 *            The string URL, on which user actually clicked
	 * @return void
	 */
	@Override
	public void onLinkClick(WebView targetWebView, String url) {
		AppLog.d("", AppFileEncryption.decode("") + url);

		// The listener and afterClick run only for this controller's own web view; click tracking
		// below runs whatever view reported the click.
		if (targetWebView == webView) {
			this.onClicked(appModuleListener, moduleId, url);
			afterClick();
		}

		AppLog.d("", BuildConfig.decode("") + clickTrackingUrls);

		if (clickTrackingUrls != null && clickTrackingUrls.size() > 0) {
			for (int i = 0; i < clickTrackingUrls.size(); i++) {
				try {
					AppLog.d("", AppFileEncryption.decode("") + clickTrackingUrls.get(i));
					trackUrl(clickTrackingUrls.get(i));
				} catch (Exception e) {
				}
			}

		}
	}

	/**
	 * Stops loading, resets the ad state and removes the internal web view
	 * from its layout on the UI thread.
	 * 
	 * @return void
	 */
	private void destroyOnUiThread() {

		// Failures while stopping the load, such as an already-cleared web view, are ignored so
		// the flags below are still reset.
		try {
			webView.setLoadingURL(null);
			webView.stopLoading();
		} catch (Exception e) {
		}
		AppLog.i("", BuildConfig.decode(""));
		adDestroyed = true;
		adLoaded = false;
		onAdLoaded = false;
		try {
			// View removal is posted to the UI thread; the null check runs there because the field
			// may already be cleared by then.
			this.moduleActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (webView != null) {
						removeWebView(webView);
					}
				}
			});
		} catch (Exception e) {
			AppLog.e("", AppFileEncryption.decode("") + e.getMessage());
		}
	}

	@Override
	public void showElements(WebView targetWebView) {
		try {
			// The mask is shown only in full-screen mode; any exception, such as a missing layout,
			// is ignored.
			if (fullScreen)
				if (maskView != null) {
					maskView.setVisibility(View.VISIBLE);
				}
			webView.setVisibility(View.VISIBLE);
			webView.requestFocus();
			layout.setVisibility(View.VISIBLE);
		} catch (Exception ex) {

		}
	}

	@Override
	public boolean deleteModuleLocalCache() {
		try {
			AppLog.v("", BuildConfig.decode("") + moduleId);

			// The cache file is located from the module id and ad; deletion is left to
			// AppModuleCache, and any exception yields false.
			File recentFileHash = AppModuleCache.getFileName(moduleId, appAd, "");
			AppLog.v("", AppFileEncryption.decode("") + recentFileHash.getAbsolutePath());

			return AppModuleCache.deleteFilesByTimeStampOfAdFile(recentFileHash);
		} catch (Exception e) {
			AppLog.printStackTrace("", e);
		}

		return false;
	}

	private void removeWebView(View targetView) {
		// Hide the view before removing it
		targetView.setVisibility(View.GONE);
		// Removes and destroys the static web view, then nulls it so later teardown calls skip it.
		layout.removeView(webView);
		webView.destroy();
		webView = null;
		removeMaskView();

		try {
			// Detaches the whole layout from the activity content; if it has no parent the
			// resulting exception is only logged.
			ViewGroup parent = (ViewGroup) layout.getParent();
			parent.removeView(layout);

		} catch (Exception ex) {
			AppLog.e("", BuildConfig.decode("") + ex.getMessage());
		}
	}

	private void removeMaskView() {
		AppLog.d("", BuildConfig.decode(""));
		try {
			layout.removeView(maskView);
			maskView = null;
		} catch (Exception ex) {
			AppLog.e("", AppFileEncryption.decode("") + ex.getMessage());
		}
	}

	/**
	 * Uses GONE rather than INVISIBLE, so the hidden views take no space in the layout.
	 */
	@Override
	public void hideElements(WebView targetWebView) {
		try {
			webView.setVisibility(View.GONE);
			layout.setVisibility(View.GONE);
		} catch (Exception ex) {
		}
	}

	@Override
	public void destroyAd(WebView targetView) {
		AppLog.i("", BuildConfig.decode(""));

		// Order: flag set, views torn down on the UI thread, cache deleted, listener told,
		// activity finished if started, and onClosed sent only if the module had reported loading.
		adDestroyed = true;

		destroyOnUiThread();

		deleteModuleLocalCache();
		loaderListener.onModuleDisplayed(false);

		if (activityStarted && moduleActivity != null) {
			moduleActivity.callFinish();
		}

		if (moduleLoaded) {
			onClosed(appModuleListener, moduleId);
		}
	}

	/**
	 * Whether the cached file still counts as valid is decided by AppModuleCache.isCacheValid.
	 */
	boolean isAdCached(String moduleHash, AppAd ad) {

		File adFile = AppModuleCache.getFileName(moduleHash, ad, "");
		return AppModuleCache.isCacheValid(adFile, ad);
	}

	/**
	 * Reads a static flag, so it reflects the last ad handled by any controller instance.
	 */
	public boolean getAdDestroyed() {
		return adDestroyed;
	}

	public void setAdDestroyed(boolean destroyed) {
		adDestroyed = destroyed;
	}

	public boolean getOnAdLoaded() {
		return onAdLoaded;
	}

	@Override
	public void onAppModuleLoaded(WebView targetWebView) {
		// Both flags are set before the listener is told, so a later close will send onClosed.
		moduleLoaded = true;
		adLoaded = true;

		loaderListener.onModuleCompleted("", loadResult, false);

		// Each impression URL is fired once, before the module listener receives onLoaded.
		if (appAd.getImpressionUrls() != null && appAd.getImpressionUrls().size() > 0) {
			for (String impressionUrl : appAd.getImpressionUrls()) {
				trackUrl(impressionUrl);
			}
		}

		onLoaded(appModuleListener, moduleId);
	}

	public boolean getAdLoaded() {
		return adLoaded;
	}

	public void setAdLoaded(boolean loaded) {
		adLoaded = loaded;
	}

	@Override
	public boolean isModuleLoaded() {
		return moduleLoaded;
	}

	@Override
	public boolean isDisplayOnComplete() {
		return appAd.isDisplayOnComplete();
	}

	/**
	 * Media commands from the web view are ignored by this controller.
	 */
	@Override
	public void controlMedia(WebView targetWebView, String command) {
		
	}

	public void onDestroy() {
		
	}

	/**
	 * Loading-state reports are ignored; the loaded flags change in onAppModuleLoaded,
	 * loadingModule and destroyOnUiThread.
	 */
	@Override
	public void setLoading(WebView targetWebView, boolean loaded) {
		
	}
}
