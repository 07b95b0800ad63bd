/*
 * Works on the SessionDetailsContext behind the view. Removing a session happens at once. Adding
 * first checks the user's schedule for sessions that overlap and shows them for confirmation, then
 * saves the session through setAlarm with the chosen lead time. Every finished change ends with
 * view.refresh().
 */
package com.sydato.android.app.activity.guide.details.session.action;

import android.content.Intent;

import com.sydato.android.app.activity.guide.details.session.SessionDetailsContext;
import com.sydato.android.app.activity.guide.details.session.SetReminderDialog;
import com.sydato.android.app.fragment.ScheduleConflictDialog;
import com.sydato.android.guide.GuideEvent;
import com.sydato.android.persistence.migration.GuideGuideProvider;
import com.sydato.android.util.GuideSet;
import com.sydato.android.util.ScheduleUtil;

import java.util.List;

/**
 * What a tap on the session's footer button does: takes the session off My Schedule, or adds
 * it, first showing the sessions it overlaps and then asking for a reminder (a past session is
 * added without one).
 */
public class RegistrationAction {

    /**
     * Protected so that subclasses such as the login variant can reach the view and its activity.
     */
    protected final SessionActionView view;
    protected final boolean isOnMySchedule;

    public RegistrationAction(SessionActionView view, boolean isOnMySchedule) {
        this.view = view;
        this.isOnMySchedule = isOnMySchedule;
    }

    public void run() {
        // The view's context must be a SessionDetailsContext; any other type throws
        // ClassCastException.
        SessionDetailsContext context = (SessionDetailsContext) view.getContext();
        if (isOnMySchedule) {
            ScheduleUtil.removeSchedule(context, context.session, context.guide.getProductIdentifier());
            view.refresh();
        } else {
            List<GuideEvent> conflicts = ScheduleUtil.getMyScheduleConflict(context, context.session,
                    GuideSet.get().getDownloadedWithId(context.guide.getId().intValue()));
            if (conflicts.isEmpty()) {
                askForReminder();
            } else {
                showConflicts(conflicts);
            }
        }
    }

    /**
     * Does nothing here. Subclasses that start activities for a result override it.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private void showConflicts(List<GuideEvent> conflicts) {
        final ScheduleConflictDialog dialog = new ScheduleConflictDialog(view.getContext());
        dialog.setListener(new ScheduleConflictDialog.Listener() {
            @Override
            public void onPositive() {
                dialog.dismiss();
                askForReminder();
            }

            @Override
            public void onNegative() {
                dialog.dismiss();
            }
        });
        // True marks the conflicts as found on the device, not reported by a server.
        dialog.setConflictsAreLocal(true);
        dialog.setAddingMultipleEvents(false);
        dialog.setGuideEvents(conflicts);
        dialog.show();
    }

    private void askForReminder() {
        final SessionDetailsContext context = (SessionDetailsContext) view.getContext();
        final GuideEvent session = context.session;
        // The reminder dialog reads getLocalStartTime, so local dates are filled in first.
        session.setLocalDates();
        if (ScheduleUtil.isEventInPast(session)) {
            add(0);
        } else {
            new SetReminderDialog(context, session.getLocalStartTime().toDate(), new SetReminderDialog.Listener() {
                @Override
                public void onReminderSet(int minutesBefore) {
                    // A negative choice is clamped to 0 before saving.
                    add(minutesBefore < 0 ? 0 : minutesBefore);
                }
            }).show();
        }
    }

    private void add(int minutesBefore) {
        SessionDetailsContext context = (SessionDetailsContext) view.getContext();
        // Both ways of adding end here. setAlarm gets the lead time in minutes, which is 0 for a
        // past session or a negative choice.
        ScheduleUtil.setAlarm(minutesBefore, context.session, new GuideGuideProvider(context.guide), context, false);
        view.refresh();
    }
}
