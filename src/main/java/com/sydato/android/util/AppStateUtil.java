/*
 * Centralizes process-wide state changes: app start-up, locale refresh on configuration change,
 * sign-in, sign-out, opening a guide and first-launch detection. onAppCreate installs the default
 * EventBus and crash reporting first, then the database, caches and push, then analytics, REST
 * headers and the cached user. Last, it registers lifecycle callbacks that keep
 * GlobalsUtil.APP_IN_FOREGROUND current. Sign-in and sign-out both update SessionState,
 * AccountUtil's current user, analytics persistent properties, messaging authentication and push,
 * then post EventBus events so subscribers can refresh. Guide attendance is cached in
 * CurrentUserAttendingEvents, and the server is asked only when a logged-in user has no attendance
 * recorded for the guide.
 */
package com.sydato.android.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.sydato.android.R;
import com.sydato.android.app.activity.guide.details.session.MyScheduleUpdateEvent;
import com.sydato.android.app.activity.settings.Settings;
import com.sydato.android.cache.AttendeeCache;
import com.sydato.android.controller.TwitterClient;
import com.sydato.android.controller.analytics.AnalyticsTrackerFactory;
import com.sydato.android.controller.analytics.MixPanelTracker;
import com.sydato.android.feature.messaging.util.MessagingHelper;
import com.sydato.android.messaging.event.CurrentUserUpdatedEvent;
import com.sydato.android.messaging.event.UpdateToolbarUserViewEvent;
import com.sydato.android.model.CurrentUserAttendingEvents;
import com.sydato.android.model.ErrorResponse;
import com.sydato.android.model.UserSignInResponse;
import com.sydato.android.network.CheckInRequest;
import com.sydato.android.network.LogoutUser;
import com.sydato.android.network.RequestQueue;
import com.sydato.android.persistence.FastDateTimeZoneProvider;
import com.sydato.android.persistence.GuidebookDatabase;
import com.sydato.android.persistence.MysSessionState;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.persistence.StoreCache;
import com.sydato.android.persistence.migration.Utils;
import com.sydato.android.rest.RestClient;
import com.sydato.android.rest.model.User;
import com.sydato.android.stetho.Stetho;
import com.sydato.android.sync.LikeSync;
import com.sydato.android.util.push.Push;

import de.greenrobot.dao.DaoException;
import de.greenrobot.event.EventBus;

import io.fabric.sdk.android.Fabric;

import net.danlew.android.joda.JodaTimeAndroid;

/**
 * Apps have a tendency to duplicate lots of app globals initialization code
 * in multiple activities. This is a centralized class to handle app state.
 */
public class AppStateUtil {
    /**
     * Handle app creation here
     */
    public static void onAppCreate(Application application) {
        // The default bus is installed before any other step can post to EventBus.getDefault().
        // With subscriber-exception logging and NoSubscriberEvent turned off, a post that has no
        // listener is dropped without logging.
        EventBus.builder().logSubscriberExceptions(false).sendNoSubscriberEvent(false).installDefaultEventBus();

        final Crashlytics crashlytics = new Crashlytics.Builder()
                .disabled(false)
                .build();

        // Crash reporting starts before the database block, so the Crashlytics.logException call
        // in its catch has an initialized client.
        Fabric.with(application, crashlytics);
        CrashlyticsUtil.setKeyCommitHash(application);
        JodaTimeAndroid.init(application);

        FastDateTimeZoneProvider.initialize();

        // These initializers run in sequence inside one try: database, guide set, store cache,
        // schedule, migration, then push. A DaoException or SQLiteException from any of them skips
        // the remaining ones, and the catch ends the process, so nothing after this block runs
        // against a database that failed to open.
        try {
            GuidebookDatabase.initialize(application);
            GuideSet.initialize(application);
            StoreCache.initialize(application);
            ScheduleUtil.initialize(application);
            Utils.migrateToSyncDb(application);
            Push.checkForPlayServices(application.getApplicationContext());
            Push push = Push.get(application);
            push.initialize(application);
            push.refresh();
        }
        catch (DaoException | SQLiteException ex) {
            Crashlytics.logException(ex);

            // The process ends here with status 0 after the exception has been logged.
            System.exit(0);
        }

        AnalyticsTrackerFactory.getInstance().setTracker(new MixPanelTracker(application));

        AnalyticsTrackerUtil.setDeviceIdProperty(application);

        Stetho.initialize(application);

        LocaleUtil.setLocaleFromPref(application);

        MessagingHelper.onAppCreate(application);

        //clear someGlobals defaults
        GlobalsUtil.reset();

        // Initialize in-memory REST client config
        RestClient.BASE_URL_DEFAULT = Settings.getAPIHost(application) + "/";
        // The API host, app id and version code are all set before AccountUtil and LikeSync run
        // below. The version code is read as an integer resource and stored as its decimal string.
        RestClient.HEADER_APP_ID = application.getString(R.string.app_id);
        RestClient.HEADER_GB_VERSION_CODE = String.valueOf(application.getResources().getInteger(R.integer.gb_version));

        AccountUtil.loadCurrentUserFromCache(application);

        // Likes are synced at start-up only when getJwtForGbst returns false; that boolean is the
        // only thing this line checks.
        if (!AccountUtil.getJwtForGbst(application)) {
            LikeSync.syncLikes(application);
        }

        // The banner flag is cleared on every launch, sign-in and sign-out, so the attendee alert
        // banner can be shown again after each of these.
        resetAttendeeAlertBannerShown(application);

        //set maxTextureSize for cropping, etc
        Util1.setMaxTextureSize(application);

        // Placed after the cached user is loaded, because setAnalyticsSuperProperties reads
        // GlobalsUtil.CURRENT_USER and skips the user properties when it is null.
        setAnalyticsSuperProperties(application);

        // Only resume and pause do any work. The flag is true while an activity is resumed and
        // false once it pauses. When one activity replaces another, the outgoing pause comes
        // before the incoming resume, so the flag is briefly false.
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                GlobalsUtil.APP_IN_FOREGROUND = true;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                GlobalsUtil.APP_IN_FOREGROUND = false;
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * Handle the configuration change here
     */
    public static void onAppConfigurationChanged(Context context, Configuration newConfig) {
        // Reapplies the saved locale preference, because a system configuration change can bring
        // in a different locale.
        LocaleUtil.setLocaleFromPref(context);
    }

    /**
     * A null data object makes this a no-op; otherwise its JWT and user are passed on unchanged.
     */
    public static void onUserSignedIn(UserSignInResponse.Data data, Context context) {
        if (data != null) {
            onUserSignedIn(data.getJwt(), data.getUser(), context);
        }
    }

    public static void onUserSignedIn(String jwt, User user, Context context) {
        if (context != null) {
            SessionState.getInstance(context).setData(jwt);

            if (user != null) {
                AccountUtil.setCurrentUser(context, user);
                TodoUtil.createTodoListIfNull(context, false);
                AnalyticsTrackerUtil.registerPersistentProperty("guide_user_id", user.getIdLegacy());
                AnalyticsTrackerUtil.registerPersistentProperty("guide_user_gender", AccountUtil.getGenderTrackingValue(user.getGender()));

                MessagingHelper messagingHelper = new MessagingHelper(context);
                messagingHelper.authenticate();

                AccountUtil.sync(context);

                Push.get(context).refresh();
                resetAttendeeAlertBannerShown(context);
                // Checks attendance for GlobalsUtil.GUIDE_ID, the currently open guide. When
                // onMyGuides has set it to -1, the check does nothing, because the id must be
                // positive.
                checkAttendanceForGuide(context, GlobalsUtil.GUIDE_ID);
                LikeSync.syncLikes(context);
                ScheduleUtil.updateAdHocScheduleItems(context);

                EventBus.getDefault().post(new CurrentUserUpdatedEvent());
                EventBus.getDefault().post(new MyScheduleUpdateEvent());
            }
        }
    }

    /**
     * Undoes sign-in. Queued requests are cleared before the logout call. The session data,
     * current user, attendance, Twitter login, sync data, alarms and setup state are then reset,
     * messaging is deauthenticated and push refreshed. Last, three events are posted, including a
     * toolbar update that sign-in does not send.
     */
    public static void onUserSignedOut(Context context) {
        RequestQueue.getInstance().clear();
        LogoutUser.logout(context);
        SessionState.getInstance(context).clearData();
        AccountUtil.setCurrentUser(context, null);
        CurrentUserAttendingEvents.getInstance().clearData();
        TwitterClient.logout(context);
        AccountUtil.clearSyncData(context);
        ScheduleUtil.cancelAllAlarms(context);
        TodoUtil.createTodoListIfNull(context, false);
        new MysSessionState(context).setSetupState(0);
        AnalyticsTrackerUtil.unregisterPersistentProperty("guide_user_id");
        // The user id property is removed, but gender is re-registered with the value "unknown"
        // rather than removed.
        AnalyticsTrackerUtil.registerPersistentProperty("guide_user_gender", "unknown");

        MessagingHelper messagingHelper = new MessagingHelper(context);
        messagingHelper.deauthenticate();

        Push.get(context).refresh();
        CurrentUserAttendingEvents.getInstance().clearData();
        resetAttendeeAlertBannerShown(context);

        EventBus.getDefault().post(new CurrentUserUpdatedEvent());
        EventBus.getDefault().post(new UpdateToolbarUserViewEvent());
        EventBus.getDefault().post(new MyScheduleUpdateEvent());
    }

    /**
     * The global guide is set before the attendance check, because the check's error fallback
     * reads GlobalsUtil.GUIDE.
     */
    public static void onGuideOpen(Context context, Guide guide) {
        GlobalsUtil.setGuide(guide);
        checkAttendanceForGuide(context, guide);
    }

    public static void onMyGuides(Context context) {
        // -1 marks that no guide is open; checkAttendanceForGuide ignores ids that are not
        // positive.
        GlobalsUtil.GUIDE_ID = -1;
    }

    /**
     * Reads and marks in one step. It returns true only while the "app_not_first_launch" flag
     * reads false, and writes the flag in that same call, so any later call, even in the same
     * launch, returns false.
     */
    public static boolean isFirstLaunch(Context context) {
        boolean result = !SharedPreferencesUtil.getBooleanPreference(context, "app_not_first_launch");
        if (result) {
            SharedPreferencesUtil.setPreference(context, "app_not_first_launch", true, SharedPreferencesUtil.PREF_TYPE.BOOLEAN);
        }
        return result;
    }

    private static void resetAttendeeAlertBannerShown(Context context) {
        SharedPreferencesUtil.setPreference(context, "attendee_alert_banner_shown", false, SharedPreferencesUtil.PREF_TYPE.BOOLEAN);
    }

    private static void checkAttendanceForGuide(final Context context, final long guideId) {
        // A guide id of 0 or -1 (as set by onMyGuides) and a null context both skip the check.
        if (guideId > 0 && context != null) {
            SessionState sessionState = SessionState.getInstance(context);
            // The server is asked only when a user is logged in and attendance for this guide does
            // not already read true, so a guide once marked as attended is not requested again.
            if (sessionState.isUserLoggedIn() && !CurrentUserAttendingEvents.getInstance().getAttendance(guideId)) {
                // The long id is narrowed to int for the request, while the long value stays the
                // key into CurrentUserAttendingEvents.
                RequestQueue.getInstance().queue(new CheckInRequest.GetAttendance(context, (int) guideId) {
                    @Override
                    public void onSuccess(CheckInRequest.AttendanceResponse response) {
                        // The base handler runs first. A null response leaves the cached
                        // attendance unchanged.
                        super.onSuccess(response);
                        if (response != null) {
                            CurrentUserAttendingEvents.getInstance().setAttendance(guideId, response.getAttending());
                        }
                    }

                    @Override
                    public void onError(ErrorResponse response) {
                        super.onError(response);

                        // Fallback when the request fails: with a current user and a guide that
                        // has a product identifier, the local attendee cache for that guide is
                        // searched. If the current user is found there, attendance is set to true;
                        // otherwise the stored value is left unchanged, not set to false.
                        if (GlobalsUtil.CURRENT_USER != null && GlobalsUtil.GUIDE != null && !TextUtils.isEmpty(GlobalsUtil.GUIDE.getProductIdentifier())) {
                            AttendeeCache cache = new AttendeeCache(context, GlobalsUtil.GUIDE.getProductIdentifier());
                            if (cache != null && cache.getAttendee(GlobalsUtil.CURRENT_USER.getId()) != null) {
                                CurrentUserAttendingEvents.getInstance().setAttendance(guideId, true);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * A null guide skips the check; otherwise its id goes through the positive-id check above.
     */
    private static void checkAttendanceForGuide(final Context context, final Guide guide) {
        if (guide != null) {
            checkAttendanceForGuide(context, guide.getGuideId());
        }
    }

    /**
     * User id and gender are registered only when the session is logged in and CURRENT_USER is
     * loaded. Here gender is registered as the raw value, whereas onUserSignedIn maps it through
     * getGenderTrackingValue.
     */
    private static void setAnalyticsSuperProperties(Context context) {
        //set universal analytics plugin properties
        AnalyticsTrackerUtil.setDeviceIdProperty(context);
        AnalyticsTrackerUtil.setAppIdProperty(context);

        if (context != null) {
            SessionState sessionState = SessionState.getInstance(context);
            if (sessionState.isUserLoggedIn()) {
                if (GlobalsUtil.CURRENT_USER != null) {
                    AnalyticsTrackerUtil.registerPersistentProperty("guide_user_id", GlobalsUtil.CURRENT_USER.getIdLegacy());
                    AnalyticsTrackerUtil.registerPersistentProperty("guide_user_gender", GlobalsUtil.CURRENT_USER.getGender());
                }
            }
        }
    }
}
