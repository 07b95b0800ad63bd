/*
 * Handles the outcome of a limited-session registration request made by
 * LimitedRegistrationInteractor. onResponse first writes the returned figures onto the session in
 * memory and onto its stored row, then branches on the status string. Success adds a My Schedule
 * item, and other outcomes show a dialog or a toast. Some dialogs call back into the interactor to
 * retry, for the waitlist or ignoring conflicts, so one tap can lead to several request and
 * response rounds. After each outcome an optional listener is asked to redraw the view.
 */
package com.sydato.android.app.activity.guide.details.session.action;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.sydato.android.MyScheduleItem;
import com.sydato.android.R;
import com.sydato.android.app.activity.guide.details.session.RegistrationResponse;
import com.sydato.android.app.fragment.ScheduleConflictDialog;
import com.sydato.android.controller.sync.SystemTimestampProvider;
import com.sydato.android.guide.GuideEvent;
import com.sydato.android.guide.GuideEventDao;
import com.sydato.android.persistence.MySchedulesModifier;
import com.sydato.android.persistence.Persistence;
import com.sydato.android.persistence.migration.GuideGuideProvider;
import com.sydato.android.persistence.migration.MyScheduleItemCreator;
import com.sydato.android.util.AccountUtil;
import com.sydato.android.util.ScheduleUtil;
import com.sydato.android.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.format.DateTimeFormat;

/**
 * Carries out the server's answer to a registration: puts the session on My Schedule as
 * registered or waitlisted, or tells the user why not and offers what can be done instead (the
 * waitlist of a full session, registering in spite of conflicts, signing in).
 */
public class LimitedRegistrationHelper {

    /**
     * Status values written onto the My Schedule item. They match the registered and waitlisted
     * values read by RegisterStatusViewModel.
     */
    private static final int STATUS_REGISTERED = 1;
    private static final int STATUS_WAITLISTED = 2;

    private final Context context;
    private final int guideId;
    private final String productIdentifier;
    private final GuideEvent event;
    /**
     * Optional and can be set after construction; while it is null, refreshes are skipped.
     */
    private ViewRefreshListener viewRefreshListener;

    public LimitedRegistrationHelper(Context context, int guideId, String productIdentifier, GuideEvent event) {
        this.context = context;
        this.guideId = guideId;
        this.productIdentifier = productIdentifier;
        this.event = event;
    }

    public void setViewRefreshListener(ViewRefreshListener viewRefreshListener) {
        this.viewRefreshListener = viewRefreshListener;
    }

    /**
     * waitlist tells whether the request was for the waitlist, so a conflict retry repeats the
     * same kind of request. For example, a waitlist request answered with conflict offers
     * waitlist(true), not register(true).
     */
    void onResponse(LimitedRegistrationInteractor interactor, RegistrationResponse response, boolean waitlist) {
        // Runs before the status branch, so full, closed and conflict answers also update the
        // shown figures.
        updateEvent(response);
        String status = response.getStatus();
        if (RegistrationResponse.REGISTERED.equals(status)) {
            addToMySchedule(STATUS_REGISTERED);
        } else if (RegistrationResponse.WAITLISTED.equals(status)) {
            addToMySchedule(STATUS_WAITLISTED);
        } else if (RegistrationResponse.FULL.equals(status)) {
            // Boolean.TRUE.equals treats a null waitlist as false instead of throwing on unboxing.
            if (Boolean.TRUE.equals(response.getWaitlist())) {
                offerWaitlist(interactor);
            } else {
                showMessage(R.string.BUMMER_DIALOG_TITLE, context.getString(R.string.EVENT_FULL));
            }
        } else if (RegistrationResponse.CONFLICT.equals(status)) {
            showConflicts(interactor, response.getConflicts(), waitlist);
        } else if (RegistrationResponse.NOT_OPEN.equals(status)) {
            onRegistrationNotOpen();
        } else if (RegistrationResponse.CLOSED.equals(status)) {
            onRegistrationClosed();
        } else {
            // An unknown or null status lands here, because calling equals on the constants never
            // throws on null.
            onError();
        }
        // On the error branch this is a second refresh, since onError refreshes as well.
        refreshView();
    }

    void onLoginRequired() {
        AccountUtil.startLoginActivity(context);
    }

    void onRegistrationNotOpen() {
        // Formats the registration start as a weekday-and-date string and a 12-hour time string,
        // using Joda's default locale, and puts both into the message.
        String message = String.format(context.getString(R.string.REGISTRATION_NOT_OPEN_YET_DIALOG_MESSAGE),
                DateTimeFormat.forPattern("EEEE', 'MMM' 'd").print(event.getLocalRegistrationStartTime()),
                DateTimeFormat.forPattern("h':'mm' 'aa").print(event.getLocalRegistrationStartTime()));
        showMessage(R.string.REGISTRATION_NOT_OPEN_YET_DIALOG_TITLE, message);
    }

    void onRegistrationClosed() {
        showMessage(R.string.BUMMER_DIALOG_TITLE, context.getString(R.string.REGISTRATION_CLOSED_DIALOG_MESSAGE));
    }

    void onError() {
        // The interactor also calls this directly when the HTTP call fails, so it refreshes the
        // view itself rather than relying on onResponse.
        ToastUtil.showToastBottom(context, R.string.ERROR);
        refreshView();
    }

    private void addToMySchedule(int status) {
        GuideGuideProvider guideProvider = new GuideGuideProvider(guideId);
        MyScheduleItem item = new MyScheduleItemCreator(0, event, guideProvider, new SystemTimestampProvider(),
                ScheduleUtil.getNextVersion(context)).toMyScheduleItem();
        // The product identifier and status are set after the item is created and before it is
        // saved, so the stored item records the product and which of the two statuses applies.
        item.setProductIdentifier(productIdentifier);
        item.setStatus(status);
        MySchedulesModifier.addMySchedule(item, event, context, guideProvider, 0);
    }

    /**
     * Keeps the session's figures the server sent, so its places show right at once.
     */
    private void updateEvent(RegistrationResponse response) {
        // A reply without a capacity is taken to carry no figures, and nothing is changed.
        if (response.getMaxCapacity() == null) {
            return;
        }
        event.setMaxCapacity(response.getMaxCapacity());
        event.setRegisteredAttendees(response.getRegisteredUsers());
        event.setWaitlist(response.getWaitlist());
        GuideEventDao eventDao = Persistence.GUIDE_SESSION.get(guideId).getGuideEventDao();
        // The event in memory and the stored row are updated separately. A session that is not in
        // the database only gets the change in memory.
        GuideEvent stored = eventDao.load(event.getId());
        if (stored != null) {
            stored.setMaxCapacity(response.getMaxCapacity());
            stored.setRegisteredAttendees(response.getRegisteredUsers());
            stored.setWaitlist(response.getWaitlist());
            eventDao.update(stored);
        }
    }

    private void offerWaitlist(final LimitedRegistrationInteractor interactor) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.EVENT_FULL)
                .setMessage(R.string.JOIN_WAITLIST_MESSAGE)
                .setPositiveButton(R.string.JOIN_NOW, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Sends a new waitlist request without ignoring conflicts, so the server
                        // can still report conflicts on that round.
                        interactor.waitlist(false);
                    }
                })
                .setNegativeButton(R.string.CANCEL, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * The sessions the user is registered for that the server found in the way; going on
     * registers in spite of them.
     */
    private void showConflicts(final LimitedRegistrationInteractor interactor, List<Long> conflictIds, final boolean waitlist) {
        List<GuideEvent> conflicts = new ArrayList<>();
        GuideEventDao eventDao = Persistence.GUIDE_SESSION.get(guideId).getGuideEventDao();
        // With a null list, or ids no longer in the database, the dialog still shows, just with
        // fewer sessions or none.
        if (conflictIds != null) {
            for (Long conflictId : conflictIds) {
                GuideEvent conflict = eventDao.load(conflictId);
                if (conflict != null) {
                    // Each conflicting session gets its local dates set before it is handed to the
                    // dialog.
                    conflict.setLocalDates();
                    conflicts.add(conflict);
                }
            }
        }

        final ScheduleConflictDialog dialog = new ScheduleConflictDialog(context);
        dialog.setListener(new ScheduleConflictDialog.Listener() {
            @Override
            public void onPositive() {
                dialog.dismiss();
                // Repeats the same kind of request as before, this time ignoring conflicts.
                if (waitlist) {
                    interactor.waitlist(true);
                } else {
                    interactor.register(true);
                }
            }

            @Override
            public void onNegative() {
                dialog.dismiss();
            }
        });
        // False marks these as conflicts reported by the server. RegistrationAction passes true
        // for conflicts it finds itself.
        dialog.setConflictsAreLocal(false);
        dialog.setAddingMultipleEvents(false);
        dialog.setGuideEvents(conflicts);
        dialog.show();
    }

    private void showMessage(int title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    private void refreshView() {
        if (viewRefreshListener != null) {
            viewRefreshListener.refreshView();
        }
    }

    public interface ViewRefreshListener {
        void refreshView();
    }
}
