/*
 * Shows or hides a schedule and registration control for a session. Its look and click behaviour
 * come from view-model and action objects, chosen by whether the session requires login.
 * onAttachedToWindow takes the SessionDetailsContext, registers for activity results, SessionState
 * updates and "MY_SCHEDULE_ITEM" broadcasts, then refreshes; onDetachedFromWindow undoes all
 * three. For limited sessions a broadcast also fetches the server status, saves it and refreshes
 * again.
 */
package com.sydato.android.app.activity.guide.details.session.action;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;

import com.sydato.android.DaoSession;
import com.sydato.android.MyScheduleItemDao;
import com.sydato.android.activity.ActivityDelegate;
import com.sydato.android.app.activity.guide.details.session.EventLimitedData;
import com.sydato.android.app.activity.guide.details.session.EventLimitedSync;
import com.sydato.android.app.activity.guide.details.session.SessionDetailsContext;
import com.sydato.android.core.messaging.BroadcastMessageManager;
import com.sydato.android.core.messaging.MessageListener;
import com.sydato.android.guide.GuideEvent;
import com.sydato.android.model.SmartObserver;
import com.sydato.android.network.AccountApi;
import com.sydato.android.network.ApiUtil;
import com.sydato.android.persistence.GuidebookDatabase;
import com.sydato.android.persistence.Persistence;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.thread.Task;
import com.sydato.android.thread.Tasks;
import com.sydato.android.util.GlobalsUtil;
import com.sydato.android.util.ScheduleUtil;

public class SessionActionView extends SessionActionViewBase implements View.OnClickListener, MessageListener, SmartObserver<String> {

    /**
     * The action built by the most recent click, kept so that activity results it started can be
     * forwarded to it.
     */
    private RegistrationAction registrationAction;
    /**
     * Set in onAttachedToWindow and left null in edit mode; refresh and the private helpers read
     * it, so they need the view to be attached.
     */
    private SessionDetailsContext context;
    private final BroadcastMessageManager messageManager;

    /**
     * public methods
     */

    public void refresh() {
        EventLimitedData session = new EventLimitedData(context.session);
        GuidebookDatabase database = new GuidebookDatabase(context);
        DaoSession appSession = database.newAppSession();
        // The DAO is null when no app session exists; it is passed to isPresetSchedule as it is.
        MyScheduleItemDao dao = appSession != null ? appSession.getMyScheduleItemDao() : null;

        // show view if session allows add to schedule and session is not a preset schedule
        if (context.session.getAllowAdd() && !ScheduleUtil.isPresetSchedule(context.session.getId(), dao)) {
            this.setVisibility(VISIBLE);
            this.show(getRegistrationViewModel(), session, this);
        } else
            this.setVisibility(GONE);
    }


    /**
     * LifecycleMethods
     */

    private final ActivityDelegate activityDelegate = new ActivityDelegate.Observer() {
        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            if (registrationAction != null)
                registrationAction.handleActivityResult(requestCode, resultCode, data);
            return super.onActivityResult(requestCode, resultCode, data);
        }
    };

    /**
     * A new action is built on each click from the current login and schedule state, replacing the
     * previous one.
     */
    @Override
    public void onClick(View view) {
        registrationAction = getRegistrationAction();
        registrationAction.run();
    }

    @Override
    public void update(String event) {
        refresh();
    }

    public SessionActionView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOnClickListener(this);
        this.messageManager = new BroadcastMessageManager(context);
    }

    @Override
    public void onMessage() {
        refresh();
        // Only limited sessions have server-side capacity to sync.
        if (new EventLimitedData(context.session).getIsLimited()) {
            Tasks.executeTask(this, new SessionActionView.SyncEventStatus(context));
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // In edit mode, as in a layout preview, no context, observers or refresh are set up.
        if (isInEditMode())
            context = null;
        else {
            context = (SessionDetailsContext) getContext();
            activity.activityObservable.register(activityDelegate);
            SessionState.getInstance(getContext()).addObserver(this);
            messageManager.registerListener("MY_SCHEDULE_ITEM", this);
            this.refresh();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        activity.activityObservable.unregister(activityDelegate);
        SessionState.getInstance(getContext()).deleteObserver(this);
        messageManager.unregisterListener("MY_SCHEDULE_ITEM", this);
    }

    /**
     * private methods
     */

    private RegistrationAction getRegistrationAction() {
        EventLimitedData session = new EventLimitedData(context.session);
        boolean isOnMySchedule = ScheduleUtil.isAddedToMySchedule(context,context.getId());
        boolean isLoggedIn = GlobalsUtil.CURRENT_USER != null;

        // Sessions that require login get the login-aware action, which also knows the login
        // state; all others get the plain action.
        if (session.getIsRequireLogin())
            return new RequireLoginRegistrationAction(this, isOnMySchedule, isLoggedIn);
        else
            return new RegistrationAction(this, isOnMySchedule);
    }

    private RegistrationViewModel getRegistrationViewModel() {
        EventLimitedData event = new EventLimitedData(context.session);
        boolean isOnMySchedule = ScheduleUtil.isAddedToMySchedule(context,context.getId());
        boolean isLoggedIn = GlobalsUtil.CURRENT_USER != null;

        // The login-aware model also receives the waitlist flag; the default model needs only the
        // schedule state.
        if (event.getIsRequireLogin())
            return new RequireLoginRegistrationViewModel(context, isOnMySchedule, isLoggedIn, event.getWaitList());
        else
            return new DefaultRegistrationViewModel(isOnMySchedule, context);
    }

    /**
     * Same as the LimitedSessionActionView sync, but it does not post the updated event on
     * EventBus; a null response leaves the stored event as it was.
     */
    private static class SyncEventStatus implements Task<SessionActionView, Void> {
        private final AccountApi api;
        private final GuideEvent event;
        private final long guideId;

        @Override
        public Void task() {
            EventLimitedSync syncData = api.getEventStatus(String.valueOf(event.getId()));

            if (syncData != null) {
                event.setMaxCapacity(syncData.getMaxCapacity());
                event.setRegisteredAttendees(syncData.getRegisteredUsers());
                event.setWaitlist(syncData.isWaitlist());
                Persistence.GUIDE_SESSION.get(guideId).getGuideEventDao().updateInTx(event);
            }

            return null;
        }

        @Override
        public void action(SessionActionView target, Void result) {
            target.refresh();
        }

        private SyncEventStatus(SessionDetailsContext context) {
            api = ApiUtil.newApi(context);
            event = context.session;
            guideId = context.guide.getId();
        }
    }
}
