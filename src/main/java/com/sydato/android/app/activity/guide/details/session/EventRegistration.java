/*
 * Reads and changes a schedule item's registration status as plain integers. A missing item or
 * missing status reads as 3. registerSession and unregisterSession only call setStatus on the item
 * they are given, and registerSession also logs analytics for registrations that need no login.
 */
package com.sydato.android.app.activity.guide.details.session;

import android.content.Context;

import com.sydato.android.MyScheduleItem;
import com.sydato.android.controller.analytics.TrackerEventBuilder;
import com.sydato.android.guide.GuideEvent;
import com.sydato.android.persistence.GuidebookDatabase;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.util.AnalyticsTrackerUtil;
import com.sydato.android.util.GlobalsUtil;

public class EventRegistration {

    public int getRegistrationStatus(MyScheduleItem scheduleItem) {
        // A null item and a null status both map to 3.
        Integer status = scheduleItem == null ? null : scheduleItem.getStatus();
        return status == null ? 3 : status;
    }

    public int getRegistrationStatus(Context context, long sessionId) {
        // Loads a fresh app session's item by session id, and a null result reads as 3.
        MyScheduleItem scheduleItem = new GuidebookDatabase(context)
                .newAppSession()
                .getMyScheduleItemDao()
                .load(sessionId);
        return getRegistrationStatus(scheduleItem);
    }

    public void registerSession(Context context, MyScheduleItem scheduleItem, GuideEvent session) {
        boolean isLoggedIn = SessionState.getInstance(context).isUserLoggedIn();
        boolean isRequireLogin = session.getRequireLogin();
        int registrationStatus = getRegistrationStatus(scheduleItem);

        // When the user is logged in and login is required, the status becomes -1 unless it is
        // already 1, 2 or -1. When login is required but the user is logged out, nothing changes.
        // When login is not required, the status becomes 1. Both setting paths need a non-null
        // item.
        if (isLoggedIn && isRequireLogin) {
            if (registrationStatus != 1 &&
                    registrationStatus != 2 &&
                    registrationStatus != -1) {
                scheduleItem.setStatus(-1);
            }
        } else if (!isRequireLogin) {
            scheduleItem.setStatus(1);

            //track schedule registration for events that don't require login
            trackScheduleRegistration(scheduleItem);
        }
    }

    public void unregisterSession(Context context, MyScheduleItem scheduleItem, GuideEvent session) {
        int registrationStatus = getRegistrationStatus(scheduleItem);

        // Sets -2 unless the status is already -2, and needs a non-null item.
        if (registrationStatus != -2) {
            scheduleItem.setStatus(-2);
        }
    }

    private boolean getIsLimited(GuideEvent event) {
        EventLimitedData limitedData = new EventLimitedData(event);
        return limitedData.getIsLimited();
    }

    /**
     * Logs a "ScheduleAdd" event under the guide owner, flagged as not requiring registration.
     */
    private void trackScheduleRegistration(MyScheduleItem scheduleItem) {
        AnalyticsTrackerUtil.trackEvent(new TrackerEventBuilder()
                .setEvent("ScheduleAdd")
                .addProperty("event_id", scheduleItem.getId())
                .addProperty("guide_id", scheduleItem.getGuideId())
                .addProperty("registration_required", false)
                .build(), GlobalsUtil.GUIDE_OWNER_ID);
    }
}
