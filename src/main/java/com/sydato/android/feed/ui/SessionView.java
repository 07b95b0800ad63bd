/*
 * Shows a day's sessions in a recycler view and handles taps and add/remove toggles on its rows.
 * Until an adapter is supplied, a loading view is shown in its place. Adding an ordinary session
 * checks for schedule conflicts, optionally asks through a conflict dialog, then asks for a
 * reminder before writing the item to the local schedule. Limited sessions are handed to a
 * LimitedRegistrationInteractor to register or waitlist. currentSession carries the event being
 * added across these dialog steps. Each add or remove calls the shared throttled updater to queue
 * a schedule connections request and then notifies the adapter.
 */
package com.sydato.android.feed.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.sydato.android.R;
import com.sydato.android.app.activity.guide.details.session.RegistrationApi;
import com.sydato.android.app.activity.guide.details.session.SetReminderDialog;
import com.sydato.android.app.activity.guide.details.session.action.LimitedRegistrationHelper;
import com.sydato.android.app.activity.guide.details.session.action.LimitedRegistrationInteractor;
import com.sydato.android.app.activity.settings.Settings;
import com.sydato.android.app.fragment.ScheduleConflictDialog;
import com.sydato.android.app.fragment.UnregisterDialog;
import com.sydato.android.app.fragment.UnwaitlistDialog;
import com.sydato.android.controller.Now;
import com.sydato.android.controller.sync.SystemTimestampProvider;
import com.sydato.android.feature.schedule.EventDetailsActivity;
import com.sydato.android.guide.GuideEvent;
import com.sydato.android.network.ScheduleConnectionsRequest;
import com.sydato.android.persistence.MySchedulesModifier;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.persistence.migration.GuideGuideProvider;
import com.sydato.android.persistence.migration.MyScheduleItemCreator;
import com.sydato.android.rest.RetrofitProvider;
import com.sydato.android.util.AnalyticsTrackerUtil;
import com.sydato.android.util.FeedUtil;
import com.sydato.android.util.GlobalsUtil;
import com.sydato.android.util.ScheduleUtil;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.joda.time.LocalDate;

/**
 * Acts as the adapter's listener for both the add/remove toggle and row selection; setAdapter
 * registers it on each new adapter.
 */
public class SessionView implements ScheduleRecyclerCursorAdapter.onAddToMyScheduleListener, ScheduleRecyclerCursorAdapter.onRowSelectionListener {

    private RegistrationApi api;
    private ScheduleRecyclerCursorAdapter adapter;
    /**
     * Event being added while the conflict and reminder dialogs are open;
     * showBottomSheetOrSetAlarm and its reminder callback read it, and it is set back to null once
     * the item is written.
     */
    private GuideEvent currentSession;
    /**
     * Rebuilt for every limited add, so its refresh callback always refers to the current adapter.
     */
    private LimitedRegistrationHelper interactorListener;
    private LimitedRegistrationInteractor limitedRegistrationInteractor;
    private FeedSessionRecyclerView recyclerView;
    /**
     * Last toast created, kept so a new one is not stacked while the previous one is still on
     * screen.
     */
    private Toast toast;
    private Context context;
    private View loadingView;
    /**
     * Card type code, mapped through FeedUtil.getSessionCardType only for analytics on row taps.
     */
    private int sessionCardTyoe;

    /**
     * loadingView and recyclerView are assigned before either branch below, because both
     * showLoading and setAdapter change their visibility. With a null adapter the list stays
     * hidden behind the loading view until setAdapter is called.
     */
    public SessionView(Context context, FeedSessionRecyclerView view, View rootView, ScheduleRecyclerCursorAdapter adapter, LocalDate date, int sessionCardType) {
        this.context = context;
        this.loadingView = rootView.findViewById(R.id.sessionViewLoading);
        this.recyclerView = view;
        // Registration client, used only when a limited session is registered or waitlisted.
        api = RetrofitProvider.newApi(RegistrationApi.class, Settings.getAPIHost(context));
        this.sessionCardTyoe = sessionCardType;
        if (adapter == null) {
            showLoading(true, null);
        } else {
            setAdapter(adapter, date);
        }
    }

    /**
     * Reports the now marker as shown only when an adapter exists and its now position is above 0;
     * a now position of 0 counts as not shown.
     */
    public void showNowTime() {
        if (adapter != null && adapter.getNowPosition() > 0) {
            Now.onNowTimeShown();
        }
    }

    /**
     * The loading view and the list always get opposite visibility. Only when hiding the loader is
     * the pending now time for the given date checked, so the constructor's call with a null date
     * never reaches Now.isNowTimePending.
     */
    public void showLoading(boolean show, LocalDate date) {
        loadingView.setVisibility(show ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(show ? View.GONE : View.VISIBLE);

        if (!show && Now.isNowTimePending(date)) {
            showNowTime();
        }
    }

    /**
     * The adapter field is stored before showLoading(false) runs, because showNowTime reads it.
     * Storing it later would leave showNowTime with null on the first call, or with the previous
     * adapter.
     */
    public void setAdapter(ScheduleRecyclerCursorAdapter adapter, LocalDate date) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(recyclerView.getContext());
        // The updater is a field initializer, so it is already assigned when the constructor calls
        // this method.
        sessionConnectionsUpdater.refresh();
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        this.adapter = adapter;
        showLoading(false, date);

        this.adapter.setOnAddToMyScheduleListener(this);
        this.adapter.setOnRowSelectionListener(this);
    }

    /**
     * Limited sessions go to the interactor. It registers at once when there are limited conflicts
     * or no conflicts at all; otherwise the conflict dialog asks first. Other sessions go to the
     * reminder step, through the conflict dialog when conflicts exist. Example: an ordinary
     * session overlapping one saved item gives a conflict list of size 1, so showConflictDialog
     * runs, and its positive button continues to showBottomSheetOrSetAlarm.
     */
    public void addToSchedule(GuideEvent event) {
        currentSession = event;

        // check for an existing schedule conflict
        final List<GuideEvent> conflicts = ScheduleUtil.getMyScheduleConflict(context, event, GlobalsUtil.GUIDE);

        final boolean isLimitedEvent = ScheduleUtil.isLimitedEvent(event);

        if (isLimitedEvent) {
            // GUIDE_ID is narrowed to int here and in onItemClicked.
            interactorListener = new LimitedRegistrationHelper(context, (int) GlobalsUtil.GUIDE_ID, GlobalsUtil.GUIDE.getProductIdentifier(), event);
            interactorListener.setViewRefreshListener(new LimitedRegistrationHelper.ViewRefreshListener() {
                @Override
                public void refreshView() {
                    // After a limited registration or waitlist change, connections are refreshed
                    // and every row is redrawn.
                    sessionConnectionsUpdater.refresh();
                    adapter.notifyDataSetChanged();
                }
            });
            limitedRegistrationInteractor = new LimitedRegistrationInteractor(context, api, interactorListener, event, GlobalsUtil.GUIDE.getProductIdentifier(), SessionState.getInstance(context).getData());

            // When limited conflicts exist, registration proceeds without the conflict dialog; the
            // dialog appears only for ordinary conflicts.
            if (ScheduleUtil.hasLimitedMyScheduleConflicts(context, event, GlobalsUtil.GUIDE)) {
                limitedRegistrationInteractor.registerOrWaitlist();
            } else if (conflicts.isEmpty()) {
                // no schedule conflicts, so go ahead and register
                limitedRegistrationInteractor.registerOrWaitlist();
            } else {
                // setup the schedule conflict dialog before registering
                final ScheduleConflictDialog dialog = new ScheduleConflictDialog(context);
                dialog.setListener(new ScheduleConflictDialog.Listener() {
                    @Override
                    public void onPositive() {
                        limitedRegistrationInteractor.registerOrWaitlist();
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegative() {
                        dialog.dismiss();
                    }
                });
                dialog.setGuideEvents(conflicts);
                dialog.show();
            }
        } else {
           if (conflicts.size() > 0) {
               showConflictDialog(conflicts);
           } else {
               showBottomSheetOrSetAlarm();
           }
        }
    }

    /**
     * The removal is done with the application context; the throttled refresh and a full adapter
     * redraw follow. The adapter must already be set.
     */
    public void removeSchedule(final Context context, GuideEvent event) {
        ScheduleUtil.removeSchedule(context.getApplicationContext(), event, GlobalsUtil.GUIDE.getProductIdentifier());
        sessionConnectionsUpdater.refresh();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClicked(Context context, int position) {
        // When the adapter is null, analytics receives -1 as the item id.
        FeedUtil.trackCardInteraction(FeedUtil.getSessionCardType(sessionCardTyoe),
                AnalyticsTrackerUtil.FEED_INTERACTION_TYPE.VIEW_SESSION_DETAIL,
                adapter != null ? adapter.getItemId(position) : -1);

        Intent intent = EventDetailsActivity.getIntent(context, (int) GlobalsUtil.GUIDE_ID, adapter.getItemId(position));
        context.startActivity(intent);
    }

    /**
     * A row counts as registered only when it is both registered and in my schedule. Registered
     * limited rows ask for confirmation first, registered ordinary rows are removed at once, and
     * every other row starts the add flow. Rows the adapter does not allow only get a toast.
     */
    @Override
    public void onAddToMySchedule(final Context context, int position) {
        if (!adapter.isCheckItemAllowed(position)) {
            showToastHelper(context, position);
        } else {
            boolean isRegister = false;
            if (ScheduleUtil.isRegistered(context, adapter.getItemId(position)) && ScheduleUtil.isAddedToMySchedule(context, adapter.getItemId(position))) {
                isRegister = true;
            }
            final boolean isItemLimited = adapter.getIsItemLimited(position);
            if (isRegister && isItemLimited) {
                showConfirmation(adapter.getMyScheduleDataFrom(position).getItem(position), context);
            } else {
                if (isRegister) {
                    removeSchedule(context, adapter.getMyScheduleDataFrom(position).getItem(position));
                } else {
                    addToSchedule(adapter.getMyScheduleDataFrom(position).getItem(position));
                }
            }
        }
    }

    private void showToastHelper(Context context, int position) {
        // A toast whose view is no longer shown counts as gone, so a new one may replace it.
        boolean isToastVisible = toast != null && toast.getView().isShown();
        if (!isToastVisible) {
            String message = adapter.getItemClickToastMessage(position);
            // The toast is created even for an empty message but shown only when the message has
            // text; an unshown toast is replaced on the next tap.
            toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
            if (!TextUtils.isEmpty(message)) {
                toast.show();
            }
        }
    }

    /**
     * Waitlisted sessions get the unwaitlist dialog and the rest get the unregister dialog. A
     * positive answer in either one runs the same removeSchedule.
     */
    private void showConfirmation(final GuideEvent data, final Context context) {
        if (ScheduleUtil.isOnWaitlist(context, data.getId())) {
            UnwaitlistDialog.create(context, new UnwaitlistDialog.Listener() {
                @Override
                public void onPositive(DialogInterface dialogInterface) {
                    removeSchedule(context, data);
                    dialogInterface.dismiss();
                }

                @Override
                public void onNegative(DialogInterface dialogInterface) {
                    dialogInterface.dismiss();
                }
            }).show();
        } else {
            UnregisterDialog.create(context, new UnregisterDialog.Listener() {
                @Override
                public void onPositive(DialogInterface dialogInterface) {
                    removeSchedule(context, data);
                    dialogInterface.dismiss();
                }

                @Override
                public void onNegative(DialogInterface dialogInterface) {
                    dialogInterface.dismiss();
                }
            }).show();
        }
    }

    /**
     * currentSession must be non-null here. Past events are added with a 0-minute reminder and no
     * dialog.
     */
    private void showBottomSheetOrSetAlarm() {
        // Date in past event. handle
        if (ScheduleUtil.isEventInPast(currentSession)) {
            addToMySchedule(currentSession, 0);
            currentSession = null;
            return;
        }

        // Set alarm
        SetReminderDialog setReminderDialog = new SetReminderDialog(context, currentSession.getLocalStartTime().toDate(), new SetReminderDialog.Listener() {
            @Override
            public void onReminderSet(int minutesBefore) {
                // Negative reminder values are clamped, so -1 is stored as 0 minutes before.
                addToMySchedule(currentSession, (minutesBefore < 0 ? 0 : minutesBefore));
                currentSession = null;
            }
        });
        setReminderDialog.show();
    }

    /**
     * Builds the schedule item with the event's own guide, the system clock and the next version
     * number from ScheduleUtil, and passes the same reminder minutes to MySchedulesModifier.
     */
    private void addToMySchedule(GuideEvent event, int minutesBefore) {
        GuideGuideProvider guideProvider = new GuideGuideProvider(event.getGuideId().intValue());
        MySchedulesModifier.addMySchedule(new MyScheduleItemCreator(minutesBefore, event, guideProvider, new SystemTimestampProvider(), ScheduleUtil.getNextVersion(context)).toMyScheduleItem(), event, context, guideProvider, minutesBefore);
        sessionConnectionsUpdater.refresh();
        adapter.notifyDataSetChanged();
    }

    /**
     * The positive answer continues to the reminder step for currentSession. The negative answer
     * only closes the dialog and leaves currentSession as it was.
     */
    private void showConflictDialog(final List<GuideEvent> conflictingGuideEvent) {
        final ScheduleConflictDialog dialog = new ScheduleConflictDialog(context);
        dialog.setListener(new ScheduleConflictDialog.Listener() {
            @Override
            public void onPositive() {
                showBottomSheetOrSetAlarm();
                dialog.dismiss();
            }

            @Override
            public void onNegative() {
                dialog.dismiss();
            }
        });
        dialog.setGuideEvents(conflictingGuideEvent);
        dialog.show();
    }

    /**
     * Queues a connections request unless one was queued within the last 20 seconds; a set
     * forceUpdate skips that check once. Example: with a queue at 0 s, a refresh at 15 s is
     * dropped because 15 ≤ 20, and one at 25 s is queued. With a null context nothing is queued,
     * and both lastUpdate and forceUpdate stay as they were.
     */
    private SessionConnectionUpdater sessionConnectionsUpdater = new SessionConnectionUpdater() {
        // 20 seconds in nanoseconds, so it can be compared directly with differences of
        // System.nanoTime().
        private final long FREQUENCY = TimeUnit.SECONDS.toNanos(20l);
        private long lastUpdate = 0;
        private boolean forceUpdate = false;

        @Override
        public void refresh() {
            performUpdate();
        }

        @Override
        public void needRefresh() {
            forceUpdate = true;
        }

        private void performUpdate() {
            if (!needToThrottle() || forceUpdate) {
                if (SessionView.this.context != null) {
                    new ScheduleConnectionsRequest(SessionView.this.context, GlobalsUtil.GUIDE).queue();
                    lastUpdate = System.nanoTime();
                    forceUpdate = false;
                }
            }
        }

        private boolean needToThrottle() {
            // The comparison uses the monotonic nanoTime clock, so wall-clock changes do not
            // affect throttling. An interval of exactly 20 s still counts as throttled.
            return System.nanoTime() - lastUpdate <= FREQUENCY;
        }
    };

    /**
     * refresh asks for a possibly throttled update; needRefresh marks the next update to go
     * through regardless of timing.
     */
    private interface SessionConnectionUpdater {
        void refresh();
        void needRefresh();
    }
}
