/*
 * Holds one advertisement's display, caching, video and tracking settings as a serializable value
 * object, and builds it from a JSON object. createWithJsonData reads the JSON in four guarded
 * stages: required container settings, optional extras, impression URLs, then the nested video
 * object. It returns null as soon as a stage hits a JSONException, and only after all stages
 * succeed does it copy every value into a new instance through its setters. Tracking URL arrays
 * pass through jsonArrayToArrayList, so those lists are never null on a parsed ad, while
 * impressionUrls and htmlResourceUrls stay null when their keys are absent. The rest is plain
 * accessors, a toString for logging and a static XOR string decoder.
 */
package com.apptracker.android.module;

import com.apptracker.android.nativead.ATNativeAdCollection;
import com.apptracker.android.nativead.ATNativeAdOptions;
import com.apptracker.android.util.AppConstants;
import com.apptracker.android.util.AppEncryption;
import com.apptracker.android.util.AppLog;
import com.apptracker.android.util.Triple;

import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class is everything an advertisement is.
 */
public class AppAd implements Serializable {

    /**
     * JSON key names read by createWithJsonData. Cache, allowSkip, autoPlay, keepAspectRatio, the
     * layer HTML keys, the notifier settings and every media key are looked up inside the nested
     * video object; the others are read from the top-level object.
     */
    private static final String KEY_ALLOW_MEDIA_NOTIFIER = "allowMediaNotifier";
    private static final String KEY_ALLOW_SKIP = "allowSkip";
    private static final String KEY_AUTO_PLAY = "autoPlay";
    private static final String KEY_APP_DETECTED_OPEN = "appDetectedOpen";
    private static final String KEY_APP_DETECTED_TIME = "appDetectedTime";
    private static final String KEY_APP_DETECTED_TRACKING_URL = "appDetectedTrackingUrl";
    private static final String KEY_BACKGROUND_HTML = "backgroundHtml";
    /**
     * BLANK is the fallback for html and appDetectedTrackingUrl. BLANK and EMPTY are also the keys
     * probed for width and height, each of which yields 0 when its key is absent.
     */
    private static final String BLANK = "";
    private static final String EMPTY = "";
    private static final String KEY_CACHE = "cache";
    private static final String KEY_CLICK_OPEN_NATIVE = "clickOpenNative";
    private static final String KEY_CLICK_TRACKING_URLS = "clickTrackingUrls";
    private static final String KEY_CLOSE_DELAY = "closeDelay";
    private static final String KEY_CLOSE_SIZE = "closeSize";
    private static final String KEY_CLOSE_TRACKING_URLS = "closeTrackingUrls";
    private static final String KEY_DISPLAY_ON_COMPLETE = "displayOnComplete";
    private static final String KEY_ENDING_HTML = "endingHtml";
    private static final String KEY_EXPIRY = "expiry";
    private static final String KEY_FULL_SCREEN = "fullScreen";
    private static final String KEY_HTML = "html";
    private static final String KEY_HTML_RESOURCE_URLS = "htmlResourceUrls";
    private static final String KEY_IMPRESSION_URLS = "impressionUrls";
    private static final String KEY_INVITATION_HTML = "invitationHtml";
    private static final String KEY_KEEP_ASPECT_RATIO = "keepAspectRatio";
    private static final String KEY_MARKETPLACE_APP_ID = "marketplaceAppId";
    private static final String KEY_MASK_ALPHA = "maskAlpha";
    private static final String KEY_MEDIA_ACCEPT_INVITATION_URLS = "mediaAcceptInvitationUrls";
    private static final String KEY_MEDIA_END_URLS = "mediaEndUrls";
    private static final String KEY_MEDIA_EXIT_FULLSCREEN_URLS = "mediaExitFullscreenUrls";
    private static final String KEY_MEDIA_EXPIRY = "mediaExpiry";
    private static final String KEY_MEDIA_FULLSCREEN_URLS = "mediaFullscreenUrls";
    private static final String KEY_MEDIA_ID = "mediaId";
    private static final String KEY_MEDIA_MUTE_URLS = "mediaMuteUrls";
    private static final String KEY_MEDIA_NOTIFIER_PERCENT = "mediaNotifierPercent";
    private static final String KEY_MEDIA_PAUSE_URLS = "mediaPauseUrls";
    private static final String KEY_MEDIA_PROGRESS_25_URLS = "mediaProgress25Urls";
    private static final String KEY_MEDIA_PROGRESS_50_URLS = "mediaProgress50Urls";
    private static final String KEY_MEDIA_PROGRESS_75_URLS = "mediaProgress75Urls";
    private static final String KEY_MEDIA_REPLAY_URLS = "mediaReplayUrls";
    private static final String KEY_MEDIA_RESUME_URLS = "mediaResumeUrls";
    private static final String KEY_MEDIA_SKIP_URLS = "mediaSkipUrls";
    private static final String KEY_MEDIA_START_URLS = "mediaStartUrls";
    private static final String KEY_MEDIA_UNMUTE_URLS = "mediaUnmuteUrls";
    private static final String KEY_MEDIA_URL = "mediaUrl";
    private static final String KEY_ORIENTATION = "orientation";
    private static final String KEY_OVERLAY_HTML = "overlayHtml";
    private static final String KEY_POSITION_X = "positionX";
    private static final String KEY_POSITION_Y = "positionY";
    private static final String KEY_RESOURCE_URL = "resourceUrl";
    private static final String KEY_STARTING_HTML = "startingHtml";
    private static final String KEY_VIDEO = "video";
    /**
     * Fixed so that serialized ads keep the same class identity; htmlResourceUrls is transient and
     * is not part of the serialized form.
     */
    private static final long serialVersionUID = 6143504164927898177L;


    /**
     * Cache modes compared against the cache field. createWithJsonData uses CACHE_DISPLAY_OR_CACHE
     * (2) unless the video object carries a cache value, which is stored unchecked.
     */
    public static final int CACHE_DISPLAY_ONLY = 0;

    // Global static settings
    public static final int CACHE_CACHE_ONLY = 1;
    public static final int CACHE_DISPLAY_OR_CACHE = 2;


    private float maskAlpha; // The alpha value for the mask during display of ad
    /**
     * Width and height are optional in the JSON and default to 0.
     */
    private int width;
    private int height;

    /**
     * Required in the JSON: a missing positionX or positionY makes createWithJsonData return null.
     */
    private int positionX, positionY;

    /**
     * Both source arrays are required keys, and on a parsed ad these lists are never null, though
     * they can be empty.
     */
    private ArrayList<String> closeTrackingUrls;
    private ArrayList<String> clickTrackingUrls;

    private String html;

    // Display
    private boolean fullScreen;

    // Cache settings
    private int cache;
    /**
     * Matches the parser's default of 259200 = 3 × 24 × 3600, used when expiry is missing or
     * unreadable.
     */
    private long cacheExpiry = 259200L;
    private long timeStamp;
    /**
     * True only when the video object supplied a mediaUrl; the other video settings can still be
     * filled while this is false.
     */
    private boolean video;
    /**
     * Kept as the raw integer from allowSkip (0 by default) rather than reduced to a boolean.
     */
    private int allowSkip;
    private boolean autoPlay;
    private boolean keepAspectRatio;
    private int orientation;

    private String mediaUrl;
    /**
     * Set to null by createWithJsonData; within this class only setMediaLocalPath changes it
     * afterwards.
     */
    private String mediaLocalPath;

    /**
     * Each media list is built through jsonArrayToArrayList, so a parsed ad holds an empty list,
     * not null, when the key or the whole video object is absent.
     */
    private ArrayList<String> mediaStartUrls;
    private ArrayList<String> mediaEndUrls;
    private ArrayList<String> mediaSkipUrls;
    private ArrayList<String> mediaReplayUrls;
    private ArrayList<String> mediaProgress25Urls;
    private ArrayList<String> mediaProgress50Urls;
    private ArrayList<String> mediaProgress75Urls;
    private ArrayList<String> mediaMuteUrls;
    private ArrayList<String> mediaUnmuteUrls;
    private ArrayList<String> mediaPauseUrls;
    private ArrayList<String> mediaResumeUrls;
    private ArrayList<String> mediaFullscreenUrls;
    private ArrayList<String> mediaExitFullscreenUrls;
    private ArrayList<String> mediaAcceptInvitationUrls;
    /**
     * Either the explicit mediaId or the SHA-1 of mediaUrl's bytes, and null when neither exists.
     */
    private String mediaId;
    /**
     * Read with getInt and widened to long; 0 when absent.
     */
    private long mediaExpiry;

    private boolean displayOnComplete = false;

    // Ad specific settings
    private String marketplaceAppId;
    private String resourceUrl;
    private String sdkVersion;

    // Video layer
    private String backgroundHtml;
    private String startingHtml;
    private String overlayHtml;
    private String endingHtml;
    private String invitationHtml;

    // Settings
    private int allowMediaNotifier;
    /**
     * allowMediaNotifier defaults to 0 and mediaNotifierPercent to 100 when their keys are missing
     * or there is no video object.
     */
    private int mediaNotifierPercent;

    /**
     * Unlike the tracking ArrayLists, this stays null when the JSON has no impressionUrls key.
     */
    private List<String> impressionUrls;
    private int closeDelay;
    /**
     * Defaults are 0 for closeDelay and 30 for closeSize.
     */
    private int closeSize;

    // AppDetected variables
    private boolean appDetectedAutoOpen;
    /**
     * Defaults to 60*60*24*30 = 2,592,000, which is thirty days when counted in seconds.
     */
    private int appDetectedTimeWindow;
    private String appDetectedTrackingUrl;

    /**
     * Because the field is transient, it is null on a deserialized copy; it is also null on a
     * parsed ad whose JSON lacks htmlResourceUrls.
     */
    private transient List<Triple<URL, String, String>> htmlResourceUrls;

    // OpenNative
    private boolean openNative = false;

    /**
     * Create an AppAd from JSON data.
     *
     * @param data the JSON data to parse
     * @return a new AppAd based on the data, or null if parsing failed
     */

    public static AppAd createWithJsonData(final JSONObject data) {

        // A null input is logged and rejected before any key lookup, since the lookups would
        // otherwise throw NullPointerException.
        if (data == null) {
            AppLog.e("", ATNativeAdOptions.decode(""));
            return null;
        }

        // html keeps BLANK unless the html key is present.
        String html = BLANK;
        boolean fullScreen;
        float maskAlpha;
        boolean displayOnComplete;
        long cacheExpiry;
        int orientation;

        int width, height, positionX, positionY;

        JSONArray closeTrackingUrls;
        JSONArray clickTrackingUrls;

        /*
         * Grab the more universal (non-video) ad specific settings. If this parsing fails, this is an JSON error.
         */

        try {

            cacheExpiry = 259200; // 3 days unless the expiry key overrides it

            // Any failure reading expiry, whether a missing key or a non-numeric value, is
            // swallowed so the three-day default stands; expiry alone never rejects the ad.
            try {

                cacheExpiry = data.getLong(KEY_EXPIRY);
            }

            catch (final Exception e) {
            }

            // The value is cast rather than converted, so it is expected to be a JSON string.
            if (data.has(KEY_HTML)) {
                html = (String) data.get(KEY_HTML);
            }

            height = data.has(EMPTY) ? data.getInt(EMPTY) : 0;
            width = data.has(BLANK) ? data.getInt(BLANK) : 0;

            // Only the integer 1 turns displayOnComplete on; 0, 2 or a missing key all leave it
            // false.
            displayOnComplete = data.has(KEY_DISPLAY_ON_COMPLETE) && data.getInt(KEY_DISPLAY_ON_COMPLETE) == 1;
            orientation = data.has(KEY_ORIENTATION) ? data.getInt(KEY_ORIENTATION) : 0;

            // These five reads (both positions, both tracking arrays and fullScreen) have no has()
            // guard, so a missing or mistyped key throws JSONException and the ad is rejected in
            // the catch below.
            positionX = data.getInt(KEY_POSITION_X);
            positionY = data.getInt(KEY_POSITION_Y);

            closeTrackingUrls = data.getJSONArray(KEY_CLOSE_TRACKING_URLS);
            clickTrackingUrls = data.getJSONArray(KEY_CLICK_TRACKING_URLS);

            // As with the other flags, only the value 1 means true.
            fullScreen = data.getInt(KEY_FULL_SCREEN) == 1;

            // maskAlpha must arrive as a numeric string. For example, "0.8" parses to 0.8f, while
            // a JSON number 0.8 fails the String cast and, like an unparsable string, falls back
            // to 0.5f.
            try {
                if (data.has(KEY_MASK_ALPHA)) {
                    maskAlpha = Float.parseFloat((String) data.get(KEY_MASK_ALPHA));
                }
                else {
                    maskAlpha = 0.5f;
                }
            }

            catch (final Exception e) {
                maskAlpha = 0.5f;
            }

        }

        catch (final JSONException e) {
            // A failure here logs and returns null, so callers of createWithJsonData must handle a
            // null result.
            AppLog.e("", ATNativeAdCollection.decode("") + e);
            return null;
        }

        /*
         * Grab some further settings. These are all optional, hence the checks for existence.
         */
        String resourceUrl;
        boolean openNative;
        int closeDelay;
        int closeSize;

        String marketplaceAppId;
        String appDetectedTrackingUrl;
        boolean appDetectedAutoOpen;
        int appDetectedTimeWindow;
        List<Triple<URL, String, String>> htmlResourceUrls;

        // Each read in this block is guarded by has(), so a JSONException here comes from a key
        // that is present but whose value cannot be read as the requested type.
        try {

            resourceUrl = data.has(KEY_RESOURCE_URL) ? data.getString(KEY_RESOURCE_URL) : null;

            openNative = data.has(KEY_CLICK_OPEN_NATIVE) && data.getInt(KEY_CLICK_OPEN_NATIVE) == 1;

            closeDelay = data.has(KEY_CLOSE_DELAY) ? data.getInt(KEY_CLOSE_DELAY) : 0;
            closeSize = data.has(KEY_CLOSE_SIZE) ? data.getInt(KEY_CLOSE_SIZE) : 30;

            marketplaceAppId = data.has(KEY_MARKETPLACE_APP_ID) ? data.getString(KEY_MARKETPLACE_APP_ID) : null;
            // marketplaceAppId stays null when absent, but appDetectedTrackingUrl falls back to
            // BLANK, so its getter does not return null on a parsed ad.
            appDetectedTrackingUrl = data.has(KEY_APP_DETECTED_TRACKING_URL) ? data.getString(KEY_APP_DETECTED_TRACKING_URL) : BLANK;

            appDetectedAutoOpen = data.has(KEY_APP_DETECTED_OPEN) && data.getInt(KEY_APP_DETECTED_OPEN) == 1;

            appDetectedTimeWindow = data.has(KEY_APP_DETECTED_TIME) ? data.getInt(KEY_APP_DETECTED_TIME) : 60 * 60 * 24 * 30;

            // Without the key this stays null; with it, it becomes a list that may be empty if
            // every element is dropped.
            htmlResourceUrls = null;
            if (data.has(KEY_HTML_RESOURCE_URLS)) {
                JSONArray resourceUrlArray = data.getJSONArray(KEY_HTML_RESOURCE_URLS);
                htmlResourceUrls = new ArrayList<>();
                for (int i = 0; i < resourceUrlArray.length(); i++) {
                    // getJSONObject sits outside the inner try, so an array element that is not an
                    // object throws JSONException to the outer catch and rejects the whole ad.
                    final JSONObject jsonObject = resourceUrlArray.getJSONObject(i);
                    try {
                        // Two element layouts are accepted, told apart by comparing a decoded
                        // marker with one field of the element. Each layout yields a Triple of a
                        // URL and two strings read under decoded field names, and an element that
                        // matches neither adds nothing.
                        if (ATNativeAdCollection.decode("").equals(jsonObject.getString(ATNativeAdOptions.decode("")))) {
                            final String urlString = jsonObject.getString(ATNativeAdCollection.decode(""));
                            // A malformed URL or a missing field throws inside the inner try, so
                            // only that element is dropped and the loop moves on to the next.
                            final URL url = new URL(urlString);
                            final String secondElement = jsonObject.getString(ATNativeAdOptions.decode(""));
                            final String thirdElement = jsonObject.getString(ATNativeAdCollection.decode(""));
                            htmlResourceUrls.add(new Triple<>(url, secondElement, thirdElement));
                        }
                        else if (ATNativeAdOptions.decode("").equals(jsonObject.getString(ATNativeAdCollection.decode("")))) {
                            final String urlString = jsonObject.getString(ATNativeAdOptions.decode(""));
                            final URL url = new URL(urlString);
                            final String secondElement = jsonObject.getString(ATNativeAdCollection.decode(""));
                            final String thirdElement = jsonObject.getString(ATNativeAdOptions.decode(""));
                            htmlResourceUrls.add(new Triple<>(url, secondElement, thirdElement));
                        }
                    }
                    catch (Exception e) {
                        // Invalid element, ignore
                    }
                }
            }

        }

        catch (final JSONException e) {
            // Same reject-with-null handling as the first stage; every value parsed so far is
            // discarded.
            AppLog.e("", ATNativeAdCollection.decode("") + e);
            return null;
        }
        /*
         * Pick up any impression URLS
         */

        List<String> impressionUrls;
        try {
            // Unlike the other URL lists, impressionUrls is left null rather than empty when the
            // key is absent.
            if (data.has(KEY_IMPRESSION_URLS)) {
                final JSONArray impressionUrlsJSON = data.getJSONArray(KEY_IMPRESSION_URLS);
                impressionUrls = jsonArrayToArrayList(impressionUrlsJSON);
            }
            else {
                impressionUrls = null;
            }

        }

        catch (final JSONException e) {
            AppLog.e("", ATNativeAdCollection.decode("") + e);
            return null;
        }

        int allowSkip;
        boolean autoPlay;
        boolean keepAspectRatio;

        // The cache mode defaults to display-or-cache and is overridden only by a cache value
        // inside the video object.
        int cache = CACHE_DISPLAY_OR_CACHE;

        boolean video;
        String mediaUrl;
        String backgroundHtml = null;
        String startingHtml = null;
        String overlayHtml = null;
        String endingHtml = null;
        String invitationHtml = null;

        // The media tracking arrays start null, and any that stay null become empty lists when the
        // ad is assembled.
        JSONArray mediaStartUrls = null;
        JSONArray mediaEndUrls = null;
        JSONArray mediaSkipUrls = null;
        JSONArray mediaReplayUrls = null;

        JSONArray mediaProgress25Urls = null;
        JSONArray mediaProgress50Urls = null;
        JSONArray mediaProgress75Urls = null;

        JSONArray mediaMuteUrls = null;
        JSONArray mediaUnmuteUrls = null;
        JSONArray mediaPauseUrls = null;
        JSONArray mediaResumeUrls = null;

        JSONArray mediaFullscreenUrls = null;
        JSONArray mediaExitFullscreenUrls = null;
        JSONArray mediaAcceptInvitationUrls = null;

        String mediaId;
        // These defaults survive when there is no video object: mediaExpiry 0, allowMediaNotifier
        // 0 and mediaNotifierPercent 100.
        long mediaExpiry = 0;

        int allowMediaNotifier = 0;
        int mediaNotifierPercent = 100;

        /*
         * Look for the video object; the ad only counts as video if it carries a mediaUrl.
         */
        try {

            // If video is present but is not an object, getJSONObject throws and the ad is
            // rejected.
            if (data.has(KEY_VIDEO)) {

                final JSONObject mediaData = data.getJSONObject(KEY_VIDEO);

                // cache mode
                if (mediaData.has(KEY_CACHE)) {
                    cache = mediaData.getInt(KEY_CACHE);
                }

                allowSkip = mediaData.has(KEY_ALLOW_SKIP) ? mediaData.getInt(KEY_ALLOW_SKIP) : 0;
                // autoPlay and keepAspectRatio are true unless their key is present with a value
                // other than 1. For example, autoPlay: 0 gives false, while a missing key gives
                // true.
                autoPlay = !mediaData.has(KEY_AUTO_PLAY) || mediaData.getInt(KEY_AUTO_PLAY) == 1;

                keepAspectRatio = !mediaData.has(KEY_KEEP_ASPECT_RATIO) || mediaData.getInt(KEY_KEEP_ASPECT_RATIO) == 1;

                mediaStartUrls = mediaData.has(KEY_MEDIA_START_URLS) ? mediaData.getJSONArray(KEY_MEDIA_START_URLS) : null;
                mediaEndUrls = mediaData.has(KEY_MEDIA_END_URLS) ? mediaData.getJSONArray(KEY_MEDIA_END_URLS) : null;
                mediaSkipUrls = mediaData.has(KEY_MEDIA_SKIP_URLS) ? mediaData.getJSONArray(KEY_MEDIA_SKIP_URLS) : null;
                mediaReplayUrls = mediaData.has(KEY_MEDIA_REPLAY_URLS) ? mediaData.getJSONArray(KEY_MEDIA_REPLAY_URLS) : null;

                mediaUrl = mediaData.has(KEY_MEDIA_URL) ? mediaData.getString(KEY_MEDIA_URL) : null;

                backgroundHtml = mediaData.has(KEY_BACKGROUND_HTML) ? mediaData.getString(KEY_BACKGROUND_HTML) : null;
                startingHtml = mediaData.has(KEY_STARTING_HTML) ? mediaData.getString(KEY_STARTING_HTML) : null;
                overlayHtml = mediaData.has(KEY_OVERLAY_HTML) ? mediaData.getString(KEY_OVERLAY_HTML) : null;
                endingHtml = mediaData.has(KEY_ENDING_HTML) ? mediaData.getString(KEY_ENDING_HTML) : null;
                invitationHtml = mediaData.has(KEY_INVITATION_HTML) ? mediaData.getString(KEY_INVITATION_HTML) : null;

                mediaProgress25Urls = mediaData.has(KEY_MEDIA_PROGRESS_25_URLS) ? mediaData.getJSONArray(KEY_MEDIA_PROGRESS_25_URLS) : null;
                mediaProgress50Urls = mediaData.has(KEY_MEDIA_PROGRESS_50_URLS) ? mediaData.getJSONArray(KEY_MEDIA_PROGRESS_50_URLS) : null;
                mediaProgress75Urls = mediaData.has(KEY_MEDIA_PROGRESS_75_URLS) ? mediaData.getJSONArray(KEY_MEDIA_PROGRESS_75_URLS) : null;

                allowMediaNotifier = mediaData.has(KEY_ALLOW_MEDIA_NOTIFIER) ? mediaData.getInt(KEY_ALLOW_MEDIA_NOTIFIER) : 0;
                mediaNotifierPercent = mediaData.has(KEY_MEDIA_NOTIFIER_PERCENT) ? mediaData.getInt(KEY_MEDIA_NOTIFIER_PERCENT) : 100;
                mediaMuteUrls = mediaData.has(KEY_MEDIA_MUTE_URLS) ? mediaData.getJSONArray(KEY_MEDIA_MUTE_URLS) : null;
                mediaUnmuteUrls = mediaData.has(KEY_MEDIA_UNMUTE_URLS) ? mediaData.getJSONArray(KEY_MEDIA_UNMUTE_URLS) : null;
                mediaPauseUrls = mediaData.has(KEY_MEDIA_PAUSE_URLS) ? mediaData.getJSONArray(KEY_MEDIA_PAUSE_URLS) : null;
                mediaResumeUrls = mediaData.has(KEY_MEDIA_RESUME_URLS) ? mediaData.getJSONArray(KEY_MEDIA_RESUME_URLS) : null;

                mediaFullscreenUrls = mediaData.has(KEY_MEDIA_FULLSCREEN_URLS) ? mediaData.getJSONArray(KEY_MEDIA_FULLSCREEN_URLS) : null;
                mediaExitFullscreenUrls = mediaData.has(KEY_MEDIA_EXIT_FULLSCREEN_URLS) ? mediaData.getJSONArray(KEY_MEDIA_EXIT_FULLSCREEN_URLS) : null;

                mediaAcceptInvitationUrls = mediaData.has(KEY_MEDIA_ACCEPT_INVITATION_URLS) ? mediaData.getJSONArray(KEY_MEDIA_ACCEPT_INVITATION_URLS) : null;

                // The id is chosen in this order: an explicit mediaId, else the SHA-1 of
                // mediaUrl's bytes in the platform default charset, else null when there is no
                // mediaUrl. The same mediaUrl therefore maps to the same derived id.
                mediaId = mediaData.has(KEY_MEDIA_ID) ? mediaData.getString(KEY_MEDIA_ID) : mediaUrl == null ? null : AppEncryption.sha1(mediaUrl.getBytes());

                mediaExpiry = mediaData.has(KEY_MEDIA_EXPIRY) ? mediaData.getInt(KEY_MEDIA_EXPIRY) : 0;

                // Debug log of the three progress arrays; any that are absent print as null.
                AppLog.d("", ATNativeAdOptions.decode("") +
                      mediaProgress25Urls + ATNativeAdCollection.decode("") +
                      mediaProgress50Urls + ATNativeAdOptions.decode("") +
                      mediaProgress75Urls);

            }
            else {
                // Without a video object, autoPlay and keepAspectRatio still default to true, and
                // allowSkip to 0.
                mediaUrl = null;
                allowSkip = 0;
                autoPlay = true;
                keepAspectRatio = true;
                mediaId = null;
            }

            // video depends only on mediaUrl. A video object without mediaUrl still sets the cache
            // mode and the layer HTML, yet the ad is marked non-video.
            video = mediaUrl != null;
        }

        catch (final JSONException e) {
            AppLog.e("", ATNativeAdCollection.decode("") + e);
            return null;
        }

        // Process the main container settings
        AppAd ad = new AppAd();
        // Every parsed value is copied through its setter only after all four stages have
        // succeeded, so a rejected parse never yields a partly filled ad.
        ad.setWidth(width);
        ad.setHeight(height);
        ad.setFullScreen(fullScreen);
        ad.setPositionX(positionX);
        ad.setPositionY(positionY);
        ad.setMaskAlpha(maskAlpha);
        // Converting here guarantees that both tracking lists are non-null.
        ad.setCloseTrackingUrls(jsonArrayToArrayList(closeTrackingUrls));
        ad.setClickTrackingUrls(jsonArrayToArrayList(clickTrackingUrls));
        ad.setHtml(html);
        ad.setVideo(video);
        ad.setCache(cache);
        ad.setCacheExpiry(cacheExpiry);
        ad.setAllowSkip(allowSkip);
        ad.setAutoPlay(autoPlay);
        ad.setKeepAspectRatio(keepAspectRatio);
        ad.setOrientation(orientation);
        ad.setMediaUrl(mediaUrl);
        // mediaLocalPath starts at null and timeStamp at 0 on every parsed ad.
        ad.setMediaLocalPath(null);
        ad.setBackgroundHtml(backgroundHtml);
        ad.setStartingHtml(startingHtml);
        ad.setOverlayHtml(overlayHtml);
        ad.setEndingHtml(endingHtml);
        ad.setInvitationHtml(invitationHtml);
        ad.setTimeStamp(0);
        ad.setMediaStartUrls(jsonArrayToArrayList(mediaStartUrls));
        ad.setMediaEndUrls(jsonArrayToArrayList(mediaEndUrls));
        ad.setMediaSkipUrls(jsonArrayToArrayList(mediaSkipUrls));
        ad.setMediaReplayUrls(jsonArrayToArrayList(mediaReplayUrls));
        ad.setMediaMuteUrls(jsonArrayToArrayList(mediaMuteUrls));
        ad.setMediaUnmuteUrls(jsonArrayToArrayList(mediaUnmuteUrls));
        ad.setMediaPauseUrls(jsonArrayToArrayList(mediaPauseUrls));
        ad.setMediaResumeUrls(jsonArrayToArrayList(mediaResumeUrls));
        ad.setMediaFullscreenUrls(jsonArrayToArrayList(mediaFullscreenUrls));
        ad.setMediaExitFullscreenUrls(jsonArrayToArrayList(mediaExitFullscreenUrls));
        ad.setMediaAcceptInvitationUrls(jsonArrayToArrayList(mediaAcceptInvitationUrls));
        ad.setMediaProgress25Urls(jsonArrayToArrayList(mediaProgress25Urls));
        ad.setMediaProgress50Urls(jsonArrayToArrayList(mediaProgress50Urls));
        ad.setMediaProgress75Urls(jsonArrayToArrayList(mediaProgress75Urls));
        ad.setAllowMediaNotifier(allowMediaNotifier);
        ad.setMediaNotifierPercent(mediaNotifierPercent);
        ad.setMediaId(mediaId);
        ad.setMediaExpiry(mediaExpiry);
        ad.setDisplayOnComplete(displayOnComplete);
        ad.setMarketplaceAppId(marketplaceAppId);
        ad.setOpenNative(openNative);
        ad.setResourceUrl(resourceUrl);
        ad.setCloseDelay(closeDelay);
        ad.setCloseSize(closeSize);
        ad.setAppDetectedAutoOpen(appDetectedAutoOpen);
        ad.setAppDetectedTimeWindow(appDetectedTimeWindow);
        ad.setAppDetectedTrackingUrl(appDetectedTrackingUrl);
        ad.setHtmlResourceUrls(htmlResourceUrls);
        ad.setImpressionUrls(impressionUrls);
        // The SDK version comes from AppConstants at parse time, not from the JSON.
        ad.setSdkVersion(AppConstants.getSdkVersion());

        // Return the valid, complete ad

        return ad;

    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public void setCache(int cache) {
        this.cache = cache;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public ArrayList<String> getMediaEndUrls() {
        return mediaEndUrls;
    }

    public ArrayList<String> getMediaSkipUrls() {
        return mediaSkipUrls;
    }

    /**
     * Usually one of the CACHE_ constants, but whatever int the video object sent is returned as
     * is; a default-constructed ad holds 0.
     */
    public int getCache() {
        return cache;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public void setPositionX(int positionX) {
        this.positionX = positionX;
    }

    /**
     * Stores the given list reference directly; no copy is made.
     */
    public void setCloseTrackingUrls(ArrayList<String> closeTrackingUrls) {
        this.closeTrackingUrls = closeTrackingUrls;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }

    /**
     * Derived during parsing from whether mediaUrl was present; setVideo can change it
     * independently of mediaUrl.
     */
    public boolean isVideo() {
        return this.video;
    }

    public void setMediaStartUrls(ArrayList<String> mediaStartUrls) {
        this.mediaStartUrls = mediaStartUrls;
    }

    /**
     * 259200 unless the JSON's expiry key was readable, both on the field and in the parser.
     */
    public long getCacheExpiry() {
        return cacheExpiry;
    }

    public ArrayList<String> getClickTrackingUrls() {
        return clickTrackingUrls;
    }

    public void setMediaSkipUrls(ArrayList<String> mediaSkipUrls) {
        this.mediaSkipUrls = mediaSkipUrls;
    }

    /**
     * Either the parsed value or the 0.5f fallback; the parser does not clamp it to any range.
     */
    public float getMaskAlpha() {
        return maskAlpha;
    }

    public void setClickTrackingUrls(ArrayList<String> clickTrackingUrls) {
        this.clickTrackingUrls = clickTrackingUrls;
    }

    public void setMaskAlpha(float maskAlpha) {
        this.maskAlpha = maskAlpha;
    }

    public void setPositionY(int positionY) {
        this.positionY = positionY;
    }

    public ArrayList<String> getMediaStartUrls() {
        return mediaStartUrls;
    }

    public ArrayList<String> getCloseTrackingUrls() {
        return closeTrackingUrls;
    }

    public int getHeight() {
        return height;
    }

    public int getPositionY() {
        return positionY;
    }

    public int getWidth() {
        return width;
    }

    public void setCacheExpiry(long cacheExpiry) {
        this.cacheExpiry = cacheExpiry;
    }

    public int getPositionX() {
        return positionX;
    }

    public void setMediaEndUrls(ArrayList<String> mediaEndUrls) {
        this.mediaEndUrls = mediaEndUrls;
    }

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public void setInvitationHtml(String invitationHtml) {
        this.invitationHtml = invitationHtml;
    }

    @Override
    public String toString() {

        // Builds a labelled debug string. It calls toString directly on the media lists, so it
        // needs them non-null, which createWithJsonData ensures by passing each one through
        // jsonArrayToArrayList.
        return ATNativeAdOptions.decode("") + this.width + ATNativeAdCollection.decode("") + this.height + ATNativeAdOptions.decode("") + this.positionX + ATNativeAdCollection.decode("") + this.positionY + ATNativeAdOptions.decode("") +
              this.fullScreen + ATNativeAdCollection.decode("") + this.maskAlpha + ATNativeAdOptions.decode("") + this.cacheExpiry + ATNativeAdCollection.decode("") + this.closeTrackingUrls + ATNativeAdOptions.decode("") + this.clickTrackingUrls + ATNativeAdCollection.decode("") +
              this.cacheExpiry + ATNativeAdOptions.decode("") + this.timeStamp + ATNativeAdCollection.decode("") + this.html +
              ATNativeAdOptions.decode("") + this.mediaProgress25Urls.toString() + ATNativeAdCollection.decode("") + this.mediaProgress50Urls.toString() + ATNativeAdOptions.decode("") + this.mediaProgress75Urls.toString() +
              ATNativeAdCollection.decode("") + this.mediaMuteUrls.toString() + ATNativeAdOptions.decode("") + this.mediaUnmuteUrls.toString() + ATNativeAdCollection.decode("") + this.mediaFullscreenUrls.toString() +
              ATNativeAdOptions.decode("") + this.mediaExitFullscreenUrls.toString() + ATNativeAdCollection.decode("") + this.mediaAcceptInvitationUrls.toString() + ATNativeAdOptions.decode("") + this.mediaPauseUrls.toString() +
              ATNativeAdCollection.decode("") + this.mediaResumeUrls.toString();
    }

    public String getOverlayHtml() {
        return overlayHtml;
    }

    public ArrayList<String> getMediaProgress50Urls() {
        return mediaProgress50Urls;
    }

    public void setEndingHtml(String endingHtml) {
        this.endingHtml = endingHtml;
    }

    public void setStartingHtml(String startingHtml) {
        this.startingHtml = startingHtml;
    }

    public void setMediaMuteUrls(ArrayList<String> mediaMuteUrls) {
        this.mediaMuteUrls = mediaMuteUrls;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getInvitationHtml() {
        return invitationHtml;
    }

    public ArrayList<String> getMediaReplayUrls() {
        return mediaReplayUrls;
    }

    public long getMediaExpiry() {
        return mediaExpiry;
    }

    public void setAllowSkip(int allowSkip) {
        this.allowSkip = allowSkip;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaFullscreenUrls(ArrayList<String> mediaFullscreenUrls) {
        this.mediaFullscreenUrls = mediaFullscreenUrls;
    }

    public void setDisplayOnComplete(boolean displayOnComplete) {
        this.displayOnComplete = displayOnComplete;
    }

    public void setMediaExitFullscreenUrls(ArrayList<String> mediaExitFullscreenUrls) {
        this.mediaExitFullscreenUrls = mediaExitFullscreenUrls;
    }

    public String getBackgroundHtml() {
        return backgroundHtml;
    }

    public void setMediaExpiry(long mediaExpiry) {
        this.mediaExpiry = mediaExpiry;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public String getMediaId() {
        return mediaId;
    }

    public void setKeepAspectRatio(boolean keepAspectRatio) {
        this.keepAspectRatio = keepAspectRatio;
    }

    public void setMediaUnmuteUrls(ArrayList<String> mediaUnmuteUrls) {
        this.mediaUnmuteUrls = mediaUnmuteUrls;
    }

    public ArrayList<String> getMediaPauseUrls() {
        return mediaPauseUrls;
    }

    public ArrayList<String> getMediaUnmuteUrls() {
        return mediaUnmuteUrls;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /**
     * Copies the array's values as strings into a new ArrayList and never returns null, so null or
     * empty input gives an empty list. An element whose getString throws is skipped: for example,
     * ["a", x, "b"] with x unreadable yields [a, b], and later indexes shift down.
     */
    public static ArrayList<String> jsonArrayToArrayList(final JSONArray jarray) {
        ArrayList<String> result = new ArrayList<>();

        if (jarray != null && jarray.length() != 0) {
            for (int i = 0; i < jarray.length(); i++) {
                try {
                    result.add(jarray.getString(i));
                }

                catch (final Exception e) {}
            }
        }

        return result;

    }

    public String getStartingHtml() {
        return startingHtml;
    }

    public ArrayList<String> getMediaExitFullscreenUrls() {
        return mediaExitFullscreenUrls;
    }

    public void setBackgroundHtml(String backgroundHtml) {
        this.backgroundHtml = backgroundHtml;
    }

    public String getEndingHtml() {
        return endingHtml;
    }

    public ArrayList<String> getMediaProgress75Urls() {
        return mediaProgress75Urls;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public void setMediaProgress75Urls(ArrayList<String> mediaProgress75Urls) {
        this.mediaProgress75Urls = mediaProgress75Urls;
    }

    /**
     * The raw integer from the video object, 0 when absent, not reduced to a boolean.
     */
    public int getAllowMediaNotifier() {
        return allowMediaNotifier;
    }

    public ArrayList<String> getMediaMuteUrls() {
        return mediaMuteUrls;
    }

    public void setMediaAcceptInvitationUrls(ArrayList<String> mediaAcceptInvitationUrls) {
        this.mediaAcceptInvitationUrls = mediaAcceptInvitationUrls;
    }

    public int getAllowSkip() {
        return allowSkip;
    }

    public boolean isDisplayOnComplete() {
        return displayOnComplete;
    }

    public void setMediaProgress25Urls(ArrayList<String> mediaProgress25Urls) {
        this.mediaProgress25Urls = mediaProgress25Urls;
    }

    /**
     * 100 by default; the parser does not check that the value lies between 0 and 100.
     */
    public int getMediaNotifierPercent() {
        return mediaNotifierPercent;
    }

    public ArrayList<String> getMediaAcceptInvitationUrls() {
        return mediaAcceptInvitationUrls;
    }

    public boolean isKeepAspectRatio() {
        return keepAspectRatio;
    }

    public void setMediaResumeUrls(ArrayList<String> mediaResumeUrls) {
        this.mediaResumeUrls = mediaResumeUrls;
    }

    public void setAllowMediaNotifier(int allowMediaNotifier) {
        this.allowMediaNotifier = allowMediaNotifier;
    }

    public ArrayList<String> getMediaFullscreenUrls() {
        return mediaFullscreenUrls;
    }

    public ArrayList<String> getMediaProgress25Urls() {
        return mediaProgress25Urls;
    }

    /**
     * 0 on a parsed ad until setTimeStamp is called.
     */
    public long getTimeStamp() {
        return timeStamp;
    }

    /**
     * null on a parsed ad until setMediaLocalPath is called.
     */
    public String getMediaLocalPath() {
        return mediaLocalPath;
    }

    public void setOverlayHtml(String overlayHtml) {
        this.overlayHtml = overlayHtml;
    }

    public void setMediaLocalPath(String mediaLocalPath) {
        this.mediaLocalPath = mediaLocalPath;
    }

    public ArrayList<String> getMediaResumeUrls() {
        return mediaResumeUrls;
    }

    public void setMediaProgress50Urls(ArrayList<String> mediaProgress50Urls) {
        this.mediaProgress50Urls = mediaProgress50Urls;
    }

    public void setMediaReplayUrls(ArrayList<String> mediaReplayUrls) {
        this.mediaReplayUrls = mediaReplayUrls;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setMediaNotifierPercent(int mediaNotifierPercent) {
        this.mediaNotifierPercent = mediaNotifierPercent;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setMediaPauseUrls(ArrayList<String> mediaPauseUrls) {
        this.mediaPauseUrls = mediaPauseUrls;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public void setResourceUrl(String resourceUrl) {
        this.resourceUrl = resourceUrl;
    }

    /**
     * On a parsed ad this is BLANK rather than null when the key was absent.
     */
    public String getAppDetectedTrackingUrl() {
        return appDetectedTrackingUrl;
    }

    public void setOpenNative(boolean openNative) {
        this.openNative = openNative;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    /**
     * May be null, both when the key was absent and on any deserialized copy, because the field is
     * transient.
     */
    public List<Triple<URL, String, String>> getHtmlResourceUrls() {
        return htmlResourceUrls;
    }

    public int getCloseDelay() {
        return closeDelay;
    }

    /**
     * Set from AppConstants when the ad is parsed.
     */
    public String getSdkVersion() {
        return sdkVersion;
    }

    /**
     * Null when the JSON had no impressionUrls, so callers have to check for null before
     * iterating.
     */
    public List<String> getImpressionUrls() {
        return impressionUrls;
    }

    public String getResourceUrl() {
        return resourceUrl;
    }

    /**
     * 30 unless the JSON overrides it.
     */
    public int getCloseSize() {
        return closeSize;
    }

    public void setAppDetectedTrackingUrl(String appDetectedTrackingUrl) {
        this.appDetectedTrackingUrl = appDetectedTrackingUrl;
    }

    public void setAppDetectedAutoOpen(boolean appDetectedAutoOpen) {
        this.appDetectedAutoOpen = appDetectedAutoOpen;
    }

    public void setMarketplaceAppId(String marketplaceAppId) {
        this.marketplaceAppId = marketplaceAppId;
    }

    public boolean isOpenNative() {
        return openNative;
    }

    public boolean isAppDetectedAutoOpen() {
        return appDetectedAutoOpen;
    }

    public void setHtmlResourceUrls(List<Triple<URL, String, String>> htmlResourceUrls) {
        this.htmlResourceUrls = htmlResourceUrls;
    }

    public String getMarketplaceAppId() {
        return marketplaceAppId;
    }

    public void setImpressionUrls(List<String> impressionUrls) {
        this.impressionUrls = impressionUrls;
    }

    public void setAppDetectedTimeWindow(int appDetectedTimeWindow) {
        this.appDetectedTimeWindow = appDetectedTimeWindow;
    }

    public void setCloseDelay(int closeDelay) {
        this.closeDelay = closeDelay;
    }

    /**
     * 2,592,000 unless the JSON gives appDetectedTime.
     */
    public int getAppDetectedTimeWindow() {
        return appDetectedTimeWindow;
    }

    public void setCloseSize(int closeSize) {
        this.closeSize = closeSize;
    }

    // Decodes a string whose characters are XOR-masked, alternating 0x6b and 0x43 from the end
    public static String decode(String encoded) {
        // Walks from the last character toward the first in pairs, masking the current index with
        // 0x6b and the one before it with 0x43. For length 5, indexes 4, 2 and 0 use 0x6b while 3
        // and 1 use 0x43, so a position's mask depends on its distance from the end. A null
        // argument throws NullPointerException here.
        int length = encoded.length();
        char[] chars = new char[length];
        int index = length - 1;
        while (index >= 0) {
            char current = encoded.charAt(index);
            int next = index - 1;
            chars[index] = (char) (current ^ 0x6b);
            // With an odd length the loop leaves here after index 0 gets 0x6b; with an even length
            // it exits through the while test after index 0 gets 0x43.
            if (next < 0) {
                break;
            }
            index = next - 1;
            chars[next] = (char) (encoded.charAt(next) ^ 0x43);
        }
        // Each position is XORed with a mask fixed by the length alone, so applying decode to its
        // own output returns the original input.
        return new String(chars);
    }

}
