/*
 * Centralizes analytics for the app: string constants for event names, property keys and property
 * values, lookup maps from interaction enums to their wire strings, and static wrappers around the
 * tracker fetched from AnalyticsTrackerFactory on every call. Events passed to trackEvent or
 * enqueueTrackingEvent first go through the private shouldTrackEvent filter. That filter resolves
 * a guide id from guide_id or origin_guide_id and, for a positive id, requires a downloaded guide
 * whose summary enables logging. The organization-id overloads add organization_id to the event
 * before delegating to the single-argument forms. Dequeue, queue checks and persistent-property
 * calls go straight to the tracker without filtering.
 */
package com.sydato.android.util;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.sydato.android.R;
import com.sydato.android.controller.Build;
import com.sydato.android.util.GuideSet;
import com.sydato.android.controller.analytics.AnalyticsTrackerFactory;
import com.sydato.android.controller.analytics.TrackerEvent;
import com.sydato.android.util.Guide;
import com.sydato.android.network.ApiUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds no instance state; every member is static, and the tracker is looked up anew on each call,
 * so whichever tracker the factory returns at that moment receives the event.
 */
public class AnalyticsTrackerUtil {
    @SuppressWarnings("unused")
    public static final String ANALYTICS_TRACKING_LOG_TAG = "ANALYTICS TRACKING";

    /**
     * Key and the two possible experience strings for one experiment; nothing in this class reads
     * them.
     */
    public static final String EXPERIMENT_1_KEY = "experiment_1";
    public static final String EXPERIMENT_1_EXPERIENCE_VALUE_TRUE = "facebook_signup_enabled";
    public static final String EXPERIMENT_1_EXPERIENCE_VALUE_FALSE = "facebook_signup_disabled";

    /**
     * Keys for persistent properties; within this class only device_id and app_id are registered,
     * by setDeviceIdProperty and setAppIdProperty.
     */
    public static final String PROPERTY_PLATFORM_ID = "platform_id";
    public static final String PROPERTY_DEVICE_ID = "device_id";
    public static final String PROPERTY_APP_ID = "app_id";
    public static final String PROPERTY_GUIDE_USER_ID = "guide_user_id";
    public static final String PROPERTY_GUIDE_USER_GENDER = "guide_user_gender";

    /**
     * Event names sent as the event's name string; GuideDownload and PreviewGuideDownload are
     * special-cased by shouldTrackEvent and skip the guide checks.
     */
    public static final String EVENT_NAME_APP_SESSION = "AppSession";
    public static final String EVENT_NAME_GUIDE_SESSION = "GuideSession";
    public static final String EVENT_NAME_GUIDE_DOWNLOAD = "GuideDownload";
    public static final String EVENT_NAME_PREVIEW_GUIDE_DOWNLOAD = "PreviewGuideDownload";
    public static final String EVENT_NAME_EVENT_PAGE_VIEW = "EventView";
    public static final String EVENT_NAME_POI_PAGE_VIEW = "POIView";
    public static final String EVENT_NAME_GUIDE_MENUITEM_LAUNCH = "GuideMenuItemLaunch";
    public static final String EVENT_NAME_SOCIAL_SHARE = "SocialShare";
    public static final String EVENT_NAME_TOUR_STARTED = "TourStarted";
    public static final String EVENT_NAME_TOUR_STOP_REACHED = "TourStopReached";
    public static final String EVENT_NAME_TOUR_STOP_DECLARATION = "TourStopDeclaration";
    public static final String EVENT_NAME_TOUR_ENDED = "TourEnded";
    public static final String EVENT_NAME_GUIDE_USER_LOGIN = "GuideUserLogin";
    public static final String EVENT_NAME_GUIDE_USER_SIGNUP = "GuideUserSignup";
    public static final String EVENT_NAME_THIRD_PARTY_ACCOUNT_LINKED = "ThirdPartyAccountLinked";
    public static final String EVENT_NAME_SCHEDULE_ADD = "ScheduleAdd";
    public static final String EVENT_NAME_SCHEDULE_WAITLIST = "ScheduleWaitlist";
    public static final String EVENT_NAME_CONNECTION_INITIATED = "ConnectionInitiated";
    public static final String EVENT_NAME_CONNECTION_RECIPROCATED = "ConnectionReciprocated";
    public static final String EVENT_NAME_CONVERSATION_STARTED = "ConversationStarted";
    public static final String EVENT_NAME_CHAT_SENT = "ChatSent";
    public static final String EVENT_NAME_CHECKIN = "Checkin";
    public static final String EVENT_NAME_TODO_CREATED = "TodoCreated";
    public static final String EVENT_NAME_NOTE_TAKEN = "NoteTaken";
    public static final String EVENT_NAME_PHOTO_UPLOAD = "PhotoUpload";
    public static final String EVENT_NAME_PHOTO_VIEW = "PhotoView";
    public static final String EVENT_NAME_PHOTO_DELETED = "PhotoDeleted";
    public static final String EVENT_NAME_PHOTO_REPORTED = "PhotoReported";
    public static final String EVENT_NAME_AUDIO_PLAYED = "AudioPlayed";
    public static final String EVENT_NAME_AUDIO_PAUSED = "AudioPaused";
    /**
     * Property keys attached to events; guide_id, origin_guide_id and organization_id are the only
     * ones this class reads or writes itself.
     */
    public static final String EVENT_PROPERTY_TOUR_ID = "tour_id";
    public static final String EVENT_PROPERTY_TOUR_STOP_ID = "tour_stop_id";
    public static final String EVENT_PROPERTY_TOUR_TRACK_ID = "tour_track_id";
    public static final String EVENT_PROPERTY_TOUR_MEDIA_ID = "tour_media_id";
    public static final String EVENT_PROPERTY_CARD_TYPE = "card_type";
    public static final String EVENT_PROPERTY_DETAIL_VIEW_PRESENTED = "detail_view_presented";
    public static final String EVENT_PROPERTY_AUTO_PLAYED = "auto_played";
    public static final String EVENT_PROPERTY_DURATION_PLAYED = "duration_played";
    public static final String EVENT_PROPERTY_COMPLETED = "completed";
    public static final String EVENT_PROPERTY_POSITION = "position";
    public static final String EVENT_PROPERTY_DURATION = "duration";
    public static final String EVENT_PROPERTY_GUIDE_ID = "guide_id";
    public static final String EVENT_PROPERTY_EVENT_ID = "event_id";
    public static final String EVENT_PROPERTY_POI_ID = "poi_id";
    public static final String EVENT_PROPERTY_POI_CATEGORY_ID = "poi_category_id";
    public static final String EVENT_PROPERTY_POST_ID = "post_id";
    public static final String EVENT_PROPERTY_COMMENT_ID = "comment_id";
    public static final String EVENT_PROPERTY_ORIGIN_GUIDE_ID = "origin_guide_id";
    public static final String EVENT_PROPERTY_START_TIME = "start_time";
    public static final String EVENT_PROPERTY_PLATFORM = "platform";
    public static final String EVENT_PROPERTY_LAYER_CONVERSATION_ID = "layer_conversation_id";
    public static final String EVENT_PROPERTY_MENUITEM_ID = "menuitem_id";
    public static final String EVENT_PROPERTY_MENUITEM_TYPE = "menuitem_type";
    public static final String EVENT_PROPERTY_MENUITEM_PURPOSE = "menuitem_purpose";
    public static final String EVENT_PROPERTY_ALBUM_ID = "album_id";
    public static final String EVENT_PROPERTY_PHOTO_ID = "photo_id";
    public static final String EVENT_PROPERTY_CONTENT_ID = "content_id";
    public static final String EVENT_PROPERTY_CONTENT_TYPE = "content_type";
    /**
     * Capitalized type values, unlike the lower-case values further down, so comparisons must use
     * the exact constant.
     */
    public static final String EVENT_PROPERTY_TYPE_CUSTOM = "Custom";
    public static final String EVENT_PROPERTY_TYPE_POI = "POI";
    public static final String EVENT_PROPERTY_TYPE_GUIDE = "Guide";
    public static final String EVENT_PROPERTY_TYPE_EVENT = "Event";
    public static final String EVENT_PROPERTY_TYPE_MAP = "Map";
    public static final String EVENT_PROPERTY_TYPE_PHOTO = "Photo";
    public static final String EVENT_PROPERTY_TYPE_ALBUM = "Album";
    public static final String EVENT_PROPERTY_TYPE_NOTE = "Note";
    public static final String EVENT_PROPERTY_TYPE_NOTES = "Notes";
    public static final String EVENT_PROPERTY_ENROUTE = "enroute";
    public static final String EVENT_PROPERTY_REGISTRATION_REQUIRED = "registration_required";
    public static final String EVENT_PROPERTY_INTERACTION_TYPE = "interaction_type";
    public static final String EVENT_PROPERTY_RECEIVER = "receiver";
    public static final String EVENT_PROPERTY_POSITION_ACCURACY = "position_accuracy";
    public static final String EVENT_PROPERTY_HEADPHONES = "headphones";
    public static final String EVENT_PROPERTY_CHAT_LENGTH = "chat_length";
    public static final String EVENT_PROPERTY_SCREEN_INDEX = "screen_index";
    public static final String EVENT_PROPERTY_RESUMED = "resumed";
    public static final String EVENT_PROPERTY_HOUR_OF_DAY = "hour_of_day";
    public static final String EVENT_PROPERTY_SERVICE_PROVIDER = "service_provider";
    public static final String EVENT_PROPERTY_SPONSOR_ID = "sponsor_id";
    public static final String EVENT_PROPERTY_SPEAKER =  "speaker";
    public static final String EVENT_PROPERTY_PLAYBACK_METHOD = "playback_method";
    public static final String EVENT_PROPERTY_MODE = "mode";
    public static final String EVENT_PROPERTY_CONTEXT = "context";
    public static final String EVENT_PROPERTY_GATING_METHOD = "gating_method";
    public static final String EVENT_PROPERTY_SEARCH_HISTORY = "search_history";
    public static final String EVENT_PROPERTY_LIKE_COUNT = "like_count";
    public static final String EVENT_PROPERTY_PERCENT_DOWNLOADED = "percent_downloaded";
    public static final String EVENT_PROPERTY_PAYLOAD_DOWNLOADED = "payload_downloaded";
    public static final String EVENT_PROPERTY_NETWORK_REQUEST_MADE = "network_request_made";
    public static final String EVENT_PROPERTY_DOWNLOAD_CANCELLED = "download_cancelled";
    public static final String EVENT_PROPERTY_DOWNLOAD_DID_COMPLETE = "did_complete";
    public static final String EVENT_PROPERTY_DOWNLOAD_METHOD = "download_method";
    public static final String EVENT_PROPERTY_DOWNLOAD_DURATION = "download_duration";
    public static final String EVENT_PROPERTY_REDEEM_CODE = "redeem_code";
    public static final String EVENT_PROPERTY_DISTANCE_FROM_GUIDE = "distance_from_guide";
    public static final String EVENT_PROPERTY_DISTANCE_FROM_POINT = "distance_from_point";
    public static final String EVENT_NAME_SPONSOR_BANNER_AD_PRESENTED = "BannerPresented";
    public static final String EVENT_NAME_SPONSOR_BANNER_AD_TAPPED = "BannerTapped";
    public static final String EVENT_NAME_GUIDEBOOK_ONBOARD_FLOW_ENTRANCE = "GuidebookOnboardFlowEntrance";
    public static final String EVENT_NAME_GUIDEBOOK_ONBOARD_FLOW_EXIT = "GuidebookOnboardFlowExit";
    public static final String EVENT_NAME_ONBOARD_SCREEN_VIEWED = "OnboardScreenViewed";
    public static final String EVENT_PROPERTY_ORGANIZATION_ID = "organization_id";
    public static final String EVENT_PROPERTY_TARGET_USER_ID = "target_user_id";
    public static final String EVENT_NAME_AUDIO_DOWNLOAD = "AudioDownload";
    public static final String EVENT_PROPERTY_TIME_SINCE_START = "time_since_start";
    public static final String EVENT_NAME_INTERACT_FEED_VIEW = "InteractFeedView";
    public static final String EVENT_NAME_INTERACT_FEED_REFRESH = "InteractFeedRefresh";
    public static final String EVENT_NAME_INTERACT_FEED_CARD_INTERACTION = "InteractFeedCardInteraction";
    public static final String EVENT_NAME_INTERACT_FEED_POST_CREATED = "InteractFeedPostCreated";
    public static final String EVENT_NAME_INTERACT_FEED_POST_COMMENT = "InteractFeedPostComment";
    public static final String EVENT_NAME_INTERACT_FEED_PHOTO_POST_REPORTED = "InteractFeedPhotoPostReported";
    public static final String EVENT_NAME_INTERACT_FEED_PHOTO_POST_DELETED = "InteractFeedPhotoPostDeleted";
    public static final String EVENT_NAME_INTERACT_FEED_CARD_LIKE = "InteractFeedCardLike";
    public static final String EVENT_NAME_AD_HOC_EVENT_CREATED = "AdHocEventCreated";
    public static final String EVENT_NAME_AD_HOC_EVENT_UPDATED = "AdHocEventUpdated";
    public static final String EVENT_NAME_AD_HOC_EVENT_DELETED = "AdHocEventDeleted";
    public static final String EVENT_NAME_AD_HOC_EVENT_DETAILS_VIEW = "AdHocEventDetailsView";
    /**
     * Property values rather than keys; ten of them, from this group and the one starting at
     * app_drawer, make up the set isNonCategoryName matches.
     */
    public static final String EVENT_PROPERTY_VALUE_TOUR_COMPLETION = "tour_completion";
    public static final String EVENT_PROPERTY_VALUE_MENU_ITEM_CARDS = "menu_item_cards";
    public static final String EVENT_PROPERTY_VALUE_BUNDLED = "bundled";
    public static final String EVENT_PROPERTY_VALUE_RECOMMENDED = "recommended";
    public static final String EVENT_PROPERTY_VALUE_PUBLIC = "public";
    public static final String EVENT_PROPERTY_VALUE_MY_SCHEDULE = "my_schedule";
    public static final String EVENT_PROPERTY_VALUE_MESSAGES = "messages";
    public static final String EVENT_PROPERTY_VALUE_EXPLORE = "explore";
    public static final String EVENT_PROPERTY_VALUE_ATTENDEES_MODULE = "attendees_module";
    public static final String EVENT_PROPERTY_CATEGORY_NAME = "category_name";
    public static final String EVENT_PROPERTY_VALUE_LOGIN = "login";
    public static final String EVENT_PROPERTY_VALUE_DIRECT_ONBOARDING = "direct_onboarding";
    public static final String EVENT_PROPERTY_VALUE_ONBOARDING = "onboarding";
    public static final String EVENT_PROPERTY_VALUE_SIGNUP = "signup";
    public static final String EVENT_PROPERTY_VALUE_PROGRESS = "progress";
    public static final String EVENT_PROPERTY_VALUE_QUIT = "quit";
    public static final String EVENT_PROPERTY_VALUE_GUIDE_DISCOVERY = "guide_discovery";
    public static final String EVENT_PROPERTY_VALUE_GUIDE_DRAWER = "guide_drawer";
    public static final String EVENT_PROPERTY_VALUE_NOTIFICATION = "notification";
    public static final String EVENT_NAME_NPS_SKIP = "NPSSkip";
    public static final String EVENT_NAME_NPS_RESPONSE = "NPSResponse";
    public static final String EVENT_PROPERTY_VALUE_SCORE = "score";
    public static final String EVENT_PROPERTY_EXPERIMENT = "experiment";
    public static final String EVENT_PROPERTY_EXPERIENCE = "experience";
    public static final String EVENT_NAME_MOBILE_ADMIN_ROOT_VIEW = "MobileAdminRootView";
    public static final String EVENT_NAME_MOBILE_ADMIN_NOTIFICATIONS_VIEW = "MobileAdminNotificationsView";
    public static final String EVENT_NAME_MOBILE_ADMIN_SESSIONS_VIEW = "MobileAdminSessionsView";
    public static final String EVENT_NAME_MOBILE_ADMIN_SUPPORT_VIEW = "MobileAdminSupportView";
    public static final String EVENT_NAME_MOBILE_ADMIN_SUPPORT_ACTION = "MobileAdminSupportAction";
    public static final String EVENT_PROPERTY_ACTION_TYPE = "action_type";
    public static final String EVENT_PROPERTY_VALUE_ACCOUNT_MANAGEMENT = "account_management";
    public static final String EVENT_PROPERTY_VALUE_GLOBAL = "global";
    public static final String EVENT_PROPERTY_VALUE_WEBSITE = "website";
    public static final String EVENT_PROPERTY_VALUE_EMAIL = "email";
    public static final String EVENT_PROPERTY_VALUE_PHONE = "phone";

    /**
     * Known genders use single letters while the fallback is spelled out.
     */
    public static final String EVENT_PROPERTY_VALUE_GENDER_MALE = "m";
    public static final String EVENT_PROPERTY_VALUE_GENDER_FEMALE = "f";
    public static final String EVENT_PROPERTY_VALUE_GENDER_UNKNOWN = "unknown";

    public static final String EVENT_PROPERTY_VALUE_APP_DRAWER = "app_drawer";
    public static final String EVENT_PROPERTY_VALUE_DRAWER = "drawer";
    public static final String EVENT_PROPERTY_VALUE_BROWSE = "browse";
    public static final String EVENT_PROPERTY_VALUE_SEARCH_SUGGESTION = "search_suggestion";
    public static final String EVENT_PROPERTY_VALUE_SEARCH = "search";
    public static final String EVENT_PROPERTY_VALUE_LINK = "link";
    public static final String EVENT_PROPERTY_VALUE_ROOT = "root";
    public static final String EVENT_PROPERTY_VALUE_ONE_STEP = "one_step";
    public static final String EVENT_PROPERTY_VALUE_CODE = "code";
    public static final String EVENT_PROPERTY_VALUE_SCAN = "scan";
    public static final String EVENT_PROPERTY_VALUE_ATTENDANCE = "attendance";
    public static final String EVENT_PROPERTY_VALUE_CAMERA = "camera";
    public static final String EVENT_PROPERTY_VALUE_BACK = "back";
    public static final String EVENT_PROPERTY_VALUE_ALBUM = "album";
    public static final String EVENT_NAME_PUSH_NOTIFICATION_LAUNCHED = "PushNotificationLaunched";

    /**
     * Wire strings for feed interactions, filled by the static block below and exposed read-only;
     * a lookup for a constant with no entry returns null, so every new FEED_INTERACTION_TYPE needs
     * a matching put.
     */
    public static final Map<FEED_INTERACTION_TYPE, String> FEED_INTERACTION_TYPE_MAP;

    public enum FEED_INTERACTION_TYPE {
        VIEW_ADMIN_DETAIL,
        VIEW_POST_DETAIL,
        VIEW_USER_PROFILE,
        VIEW_ATTENDEES,
        VIEW_PHOTOS_DETAIL,
        VIEW_PHOTOS_ALBUM,
        VIEW_SESSION_DETAIL,
        VIEW_SCHEDULE,
        VIEW_MY_SCHEDULE,
        PHOTO_UPLOAD,
        CHECK_IN
    }

    static {
        // Built in a mutable HashMap and then wrapped, so callers that try to put or remove get
        // UnsupportedOperationException; all eleven enum constants are mapped.
        Map<FEED_INTERACTION_TYPE, String> map = new HashMap<>();
        map.put(FEED_INTERACTION_TYPE.VIEW_ADMIN_DETAIL, "admin_detail_view");
        map.put(FEED_INTERACTION_TYPE.VIEW_POST_DETAIL, "post_detail_view");
        map.put(FEED_INTERACTION_TYPE.VIEW_USER_PROFILE, "user_profile_view");
        map.put(FEED_INTERACTION_TYPE.VIEW_ATTENDEES, "attendees_view");
        map.put(FEED_INTERACTION_TYPE.VIEW_PHOTOS_DETAIL, "photo_detail_view");
        map.put(FEED_INTERACTION_TYPE.VIEW_PHOTOS_ALBUM, "photo_album_view");
        map.put(FEED_INTERACTION_TYPE.VIEW_SESSION_DETAIL, "session_detail_view");
        map.put(FEED_INTERACTION_TYPE.VIEW_SCHEDULE, "schedule_view");
        map.put(FEED_INTERACTION_TYPE.VIEW_MY_SCHEDULE, "my_schedule_view");
        map.put(FEED_INTERACTION_TYPE.PHOTO_UPLOAD, "photo_upload");
        map.put(FEED_INTERACTION_TYPE.CHECK_IN, "check_in");
        FEED_INTERACTION_TYPE_MAP = Collections.unmodifiableMap(map);
    }

    public enum PHOTO_INTERACTION_TYPE {
        PHOTO_DELETE,
        PHOTO_REPORT
    }

    public static final Map<PHOTO_INTERACTION_TYPE, String> PHOTO_INTERACTION_TYPE_MAP;

    static {
        // Same pattern as the feed map: both photo interaction constants get an entry before the
        // map is wrapped read-only.
        Map<PHOTO_INTERACTION_TYPE, String> map = new HashMap<>();
        map.put(PHOTO_INTERACTION_TYPE.PHOTO_DELETE, "photo_delete");
        map.put(PHOTO_INTERACTION_TYPE.PHOTO_REPORT, "photo_report");
        PHOTO_INTERACTION_TYPE_MAP = Collections.unmodifiableMap(map);
    }

    /**
     * Drops the event silently when shouldTrackEvent refuses it, otherwise hands it to the current
     * tracker at once. Example: a PhotoView event with guide_id 42 reaches the tracker only if
     * guide 42 is downloaded and its summary has shouldLogEvents set.
     */
    public static void trackEvent(TrackerEvent event) {
        if (shouldTrackEvent(event)) {
            AnalyticsTrackerFactory.getInstance().getTracker().trackEvent(event);
        }
    }

    /**
     * Adds organization_id to the caller's event object before filtering, so the property stays on
     * that object even if the event is then dropped. Example: 17 adds organization_id 17, while 0
     * or a negative id leaves the event unchanged.
     */
    public static void trackEvent(TrackerEvent event, long organizationId) {
        if (organizationId > 0) {
            event.addProperty(EVENT_PROPERTY_ORGANIZATION_ID, organizationId);
        }
        AnalyticsTrackerUtil.trackEvent(event);
    }

    /**
     * Same filter as trackEvent, but the tracker's enqueue method is used instead of sending
     * immediately; a refused event never reaches the queue.
     */
    public static void enqueueTrackingEvent(TrackerEvent event) {
        if (shouldTrackEvent(event)) {
            AnalyticsTrackerFactory.getInstance().getTracker().enqueueTrackingEvent(event);
        }
    }

    /**
     * Keyed variant: eventId is passed through to the tracker so dequeueTrackingEvent and
     * isTrackingEventQueued can refer to the event later. If the filter refuses the event, nothing
     * is handed over under that id.
     */
    public static void enqueueTrackingEvent(String eventId, TrackerEvent event) {
        if (shouldTrackEvent(event)) {
            AnalyticsTrackerFactory.getInstance().getTracker().enqueueTrackingEvent(eventId, event);
        }
    }

    /**
     * Same organization_id handling as the trackEvent overload, then the unkeyed enqueue path.
     */
    public static void enqueueTrackingEvent(TrackerEvent event, long organizationId) {
        if (organizationId > 0) {
            event.addProperty(EVENT_PROPERTY_ORGANIZATION_ID, organizationId);
        }
        AnalyticsTrackerUtil.enqueueTrackingEvent(event);
    }

    /**
     * Passes eventId straight to the tracker with no filtering; what comes back for an unknown id
     * is up to the tracker.
     */
    public static TrackerEvent dequeueTrackingEvent(String eventId) {
        return AnalyticsTrackerFactory.getInstance().getTracker().dequeueTrackingEvent(eventId);
    }

    /**
     * Unfiltered query against the tracker; only the keyed enqueue overload passes an id, so pair
     * this check with that overload.
     */
    public static boolean isTrackingEventQueued(String eventId) {
        return AnalyticsTrackerFactory.getInstance().getTracker().isTrackingEventQueued(eventId);
    }

    /**
     * Persistent-property calls skip shouldTrackEvent entirely and go directly to the tracker with
     * no guide checks.
     */
    public static void registerPersistentProperty(String key, String value) {
        AnalyticsTrackerFactory.getInstance().getTracker().registerPersistentProperty(key, value);
    }

    /**
     * Delegates to the tracker's once-variant; whether a later call with a different value is
     * ignored is decided by the tracker.
     */
    public static void registerPersistentPropertyOnce(String key, String value) {
        AnalyticsTrackerFactory.getInstance().getTracker().registerPersistentPropertyOnce(key, value);
    }

    public static void unregisterPersistentProperty(String key) {
        AnalyticsTrackerFactory.getInstance().getTracker().unregisterPersistentProperty(key);
    }

    /**
     * Reads the id through ApiUtils.getUUID and registers it under device_id with the
     * once-variant; the id is computed on every call even if the tracker already holds one.
     */
    public static void setDeviceIdProperty(Context context) {
        String deviceId = ApiUtils.getUUID(context);
        registerPersistentPropertyOnce(PROPERTY_DEVICE_ID, deviceId);
    }

    /**
     * Same as setDeviceIdProperty but for app_id; Build here is the app's controller class, not
     * android.os.Build.
     */
    public static void setAppIdProperty(Context context) {
        String appId = Build.getAppId(context);
        AnalyticsTrackerUtil.registerPersistentPropertyOnce(PROPERTY_APP_ID, appId);
    }

    /**
     * Returns false when the context, its default shared preferences or its resources are null;
     * otherwise the answer is the use_analytics boolean resource. Neither trackEvent nor
     * enqueueTrackingEvent consults this, so callers check it themselves.
     */
    public static boolean isAnalyticsTrackerEnabled(Context context) {
        if (context == null
         || PreferenceManager.getDefaultSharedPreferences(context) == null
            || context.getResources() == null) {
            return false;
        }

        // The debug preference is read, but only the resource flag decides
        PreferenceManager.getDefaultSharedPreferences(context).getBoolean("debugAnalytics", false);
        boolean isAnalyticsEnabled = context.getResources().getBoolean(R.bool.use_analytics);

        return isAnalyticsEnabled;
    }

    /**
     * True only for an exact, case-sensitive match against ten fixed values: code, search,
     * search_suggestion, link, root, bundled, one_step, scan, browse, recommended. The argument
     * must not be null because equals is called on it. Example: "search" gives true, "Search" and
     * "explore" give false.
     */
    public static boolean isNonCategoryName(String categoryName) {
        return categoryName.equals(AnalyticsTrackerUtil.EVENT_PROPERTY_VALUE_CODE)
                || categoryName.equals(AnalyticsTrackerUtil.EVENT_PROPERTY_VALUE_SEARCH)
                || categoryName.equals(AnalyticsTrackerUtil.EVENT_PROPERTY_VALUE_SEARCH_SUGGESTION)
                || categoryName.equals(AnalyticsTrackerUtil.EVENT_PROPERTY_VALUE_LINK)
                || categoryName.equals(AnalyticsTrackerUtil.EVENT_PROPERTY_VALUE_ROOT)
                || categoryName.equals(AnalyticsTrackerUtil.EVENT_PROPERTY_VALUE_BUNDLED)
                || categoryName.equals(AnalyticsTrackerUtil.EVENT_PROPERTY_VALUE_ONE_STEP)
                || categoryName.equals(AnalyticsTrackerUtil.EVENT_PROPERTY_VALUE_SCAN)
                || categoryName.equals(AnalyticsTrackerUtil.EVENT_PROPERTY_VALUE_BROWSE)
                || categoryName.equals(AnalyticsTrackerUtil.EVENT_PROPERTY_VALUE_RECOMMENDED);
    }

    /**
     * If an event has a real guide id property, make sure that guide has analytics turned on. Otherwise track the event
     */
    private static boolean shouldTrackEvent(TrackerEvent event) {

        // Starts false, so any path that neither returns early nor finds a logging-enabled guide
        // drops the event.
        boolean trackEvent = false;
        Guide eventGuide = null;

        // Both values come back as Strings that are parsed below; TextUtils.isEmpty treats null
        // and empty alike.
        String guideId = event.getProperty(AnalyticsTrackerUtil.EVENT_PROPERTY_GUIDE_ID);
        String originGuideId = event.getProperty(AnalyticsTrackerUtil.EVENT_PROPERTY_ORIGIN_GUIDE_ID);

        try {
            // Falls back to origin_guide_id when guide_id is empty or not positive. Example:
            // guide_id "0" with origin_guide_id "42" resolves to "42". guide_id "0" with no origin
            // leaves guideId empty, and the event is later tracked. A non-numeric guide_id throws
            // before the assignment, so guideId keeps that text.
            if (TextUtils.isEmpty(guideId) || Integer.parseInt(guideId) <= 0) {
                guideId = originGuideId;
            }
        } catch (NumberFormatException e) {
            // Only prints the stack trace; the unparseable value stays in guideId and is rejected
            // by the second parse below.
            e.printStackTrace();
        }

        // Checked after the guide id work, so an event without a name is refused whatever its ids.
        if (TextUtils.isEmpty(event.getEventName())) {
            return false;
        }

        // Guide download events are always tracked
        if (event.getEventName().equals(AnalyticsTrackerUtil.EVENT_NAME_GUIDE_DOWNLOAD)
                || event.getEventName().equals(AnalyticsTrackerUtil.EVENT_NAME_PREVIEW_GUIDE_DOWNLOAD)) {
            // Returned before any guide lookup, so a download event passes even when its guide id
            // is non-numeric or that guide is not downloaded.
            return true;
        }

        // No guide id from either property means the event is not tied to a guide and is tracked
        // unconditionally.
        if (TextUtils.isEmpty(guideId)) {
            return true;
        }

        // A non-numeric guide id or origin_guide_id drops the event here instead of throwing.
        // Zero or negative ids fall through and the event is dropped.
        int parsedGuideId;
        try {
            parsedGuideId = Integer.parseInt(guideId);
        } catch (NumberFormatException e) {
            return false;
        }
        // For a positive id the downloaded guide decides: it must be found among GuideSet's
        // downloaded guides, have a summary, and have shouldLogEvents set. Example: id 42 with no
        // downloaded guide 42 returns false.
        if (parsedGuideId > 0) {
            eventGuide = GuideSet.get().getDownloadedWithId(parsedGuideId);

            if (eventGuide != null
             && eventGuide.getSummary() != null
             && eventGuide.getSummary().shouldLogEvents) {
                trackEvent = true;
            }
        }

        return trackEvent;
    }

}
