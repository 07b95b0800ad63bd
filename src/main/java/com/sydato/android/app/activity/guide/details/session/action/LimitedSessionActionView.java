/*
 * Shows a card with the signed-in user's registration status for a limited-capacity session, plus
 * one matching action: log in, register, join the waitlist, unregister, or a disabled label. The
 * constructor builds one ViewModel per state up front. refresh reads schedule flags from
 * ScheduleUtil, the current user and EventLimitedData, then picks a model, and setState copies
 * that model onto the bound child views; a click runs the model's Action. onFinishInflate binds
 * views, builds the interactor, subscribes to "MY_SCHEDULE_ITEM" broadcasts and SessionState, and
 * refreshes. A broadcast refreshes at once, then fetches capacity data, stores it, posts it on
 * EventBus and refreshes again.
 */
package com.sydato.android.app.activity.guide.details.session.action;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sydato.android.R;
import com.sydato.android.activity.ActivityDelegate;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.app.activity.guide.details.session.EventLimitedData;
import com.sydato.android.app.activity.guide.details.session.EventLimitedSync;
import com.sydato.android.app.activity.guide.details.session.LimitedSessionDetailsContext;
import com.sydato.android.app.activity.guide.details.session.RegistrationApi;
import com.sydato.android.app.activity.guide.details.session.SessionDetailsContext;
import com.sydato.android.app.activity.registration.SignUpForkActivity;
import com.sydato.android.app.activity.settings.Settings;
import com.sydato.android.app.fragment.UnregisterDialog;
import com.sydato.android.app.fragment.UnwaitlistDialog;
import com.sydato.android.core.messaging.BroadcastMessageManager;
import com.sydato.android.core.messaging.MessageListener;
import com.sydato.android.guide.GuideEvent;
import com.sydato.android.model.SmartObserver;
import com.sydato.android.network.AccountApi;
import com.sydato.android.network.ApiUtil;
import com.sydato.android.persistence.Persistence;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.rest.RetrofitProvider;
import com.sydato.android.thread.Task;
import com.sydato.android.thread.Tasks;
import com.sydato.android.util.DrawableUtil;
import com.sydato.android.util.GlobalsUtil;
import com.sydato.android.util.ScheduleUtil;

import de.greenrobot.event.EventBus;

import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class LimitedSessionActionView extends CardView implements MessageListener, SmartObserver<String> {

    /**
     * Joda pattern: full weekday name, a comma, the short month name and the day number without
     * padding; the quoted parts are literal text.
     */
    private final DateTimeFormatter dateFormatter = DateTimeFormat.forPattern("EEEE', 'MMM' 'd");
    /**
     * Joda pattern: hour 1-12 without padding, colon, two-digit minutes, a space and the AM/PM
     * marker.
     */
    private final DateTimeFormatter timeFormatter = DateTimeFormat.forPattern("h':'mm' 'aa");

    @BindView(R.id.message)
    TextView messageText;

    @BindView(R.id.action)
    TextView actionText;

    @BindView(R.id.spaceStart)
    Space spaceStart;

    @BindView(R.id.spaceEnd)
    Space spaceEnd;

    @BindView(R.id.icon)
    ImageView icon;

    /**
     * Rebuilt in update() whenever SessionState changes, so it always holds the latest state data;
     * registerAction and waitlistAction call it, so onFinishInflate must create it before any
     * click.
     */
    private LimitedRegistrationInteractor interactor;
    /**
     * Passed into every interactor; its view-refresh callback calls refresh, so interactor results
     * redraw this card.
     */
    private LimitedRegistrationHelper interactorListener;
    private final ViewModel registeredState;
    private final ViewModel registeringState;
    private final ViewModel eventFullState;
    private final ViewModel waitlistedState;
    private final ViewModel eventFullWaitlistState;
    private final ViewModel unregisteredState;
    private final ViewModel eventInPastState;
    private final ViewModel eventInFutureState;
    private final ViewModel loginState;
    private final BroadcastMessageManager messageManager;

    /**
     * The model setState last applied; actionClick runs its action, so it must be set by a refresh
     * before the first click, which onFinishInflate does.
     */
    private ViewModel viewModel;

    private final GuideEvent session;
    private final LimitedSessionDetailsContext context;
    private final ObservableActivity activity;

    /**
     * A field initializer can call getContext() because initializers run after super(context,
     * attrs) has stored the context.
     */
    private RegistrationApi api = RetrofitProvider.newApi(RegistrationApi.class, Settings.getAPIHost(getContext()));

    /**
     * Registered only while a login started by loginAction is pending. It unregisters itself on
     * the first result it sees, whatever the request code.
     */
    private final ActivityDelegate loginDelegate = new ActivityDelegate.Observer() {
        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            activity.activityObservable.unregister(loginDelegate);
            boolean handled = false;

            // 10 is the request code loginAction passes to SignUpForkActivity; the card refreshes
            // only if the login left a current user, but the result counts as handled either way.
            if (requestCode == 10) {
                if (GlobalsUtil.CURRENT_USER != null) {
                    refresh();
                }
                handled = true;
            }

            return handled;
        }
    };

    private final Action loginAction = new Action() {
        @Override
        public void run() {
            // Registered before the activity starts, so the result is sure to reach loginDelegate.
            activity.activityObservable.register(loginDelegate);
            SignUpForkActivity.startForResult(activity, 10);
        }
    };

    /**
     * Used by states whose action label is hidden or shown but not clickable.
     */
    private final Action emptyAction = new Action() {
        @Override
        public void run() {
            // empty action
        }
    };

    private final Action registerAction = new Action() {
        @Override
        public void run() {
            interactor.register(false);
        }
    };

    private final Action waitlistAction = new Action() {
        @Override
        public void run() {
            interactor.waitlist(false);
        }
    };

    private final Action unregisterAction = new Action() {
        @Override
        public void run() {
            // The dialog shown depends on whether the session is on the waitlist. Both confirm
            // paths remove the schedule entry and refresh, so the card changes without waiting for
            // a broadcast.
            if (ScheduleUtil.isOnWaitlist(context, session.getId())) {
                UnwaitlistDialog.create(context, new UnwaitlistDialog.Listener() {
                            @Override
                            public void onPositive(DialogInterface dialog) {
                                ScheduleUtil.removeSchedule(context, session, context.guide.getProductIdentifier());
                                dialog.dismiss();
                                refresh();
                            }

                            @Override
                            public void onNegative(DialogInterface dialog) {
                                dialog.dismiss();
                            }
        }).show();
            } else {
                UnregisterDialog.create(context, new UnregisterDialog.Listener() {
                            @Override
                            public void onPositive(DialogInterface dialog) {
                                ScheduleUtil.removeSchedule(context, session, context.guide.getProductIdentifier());
                                dialog.dismiss();
                                refresh();
                            }

                            @Override
                            public void onNegative(DialogInterface dialog) {
                                dialog.dismiss();
                            }
                        }).show();
            }
        }
    };

    /**
     * The inflating context must be a LimitedSessionDetailsContext, or a RuntimeException is
     * thrown; its base context is cast to ObservableActivity, so the wrapper must sit directly on
     * that activity.
     */
    public LimitedSessionActionView(final Context context, AttributeSet attrs) {
        super(context, attrs);

        if (!(context instanceof LimitedSessionDetailsContext)) {
            throw new RuntimeException("LimitedSessionActionView must be inflated with a LimitedSessionDetailsContext");
        }

        this.context = (LimitedSessionDetailsContext) context;
        this.session = this.context.session;

        activity = (ObservableActivity) ((ContextWrapper) context).getBaseContext();
        messageManager = new BroadcastMessageManager(context);

        // ViewModel arguments in order: message, icon drawable (0 means none), action label, all
        // caps, action colour, show action, allow click, action.
        registeredState = new ViewModel(
                R.string.LIMITED_SESSION_STATE_REGISTERED_MESSAGE,
                R.drawable.ic_actionbar_check,
                R.string.UNREGISTER,
                true,
                R.color.button_danger_text,
                true,
                true,
                unregisterAction);
        // Shown while a registration is in progress: the label stays visible but is not clickable,
        // so setState draws it at 0.4 alpha.
        registeringState = new ViewModel(
                R.string.YOURE_NOT_REGISTERED,
                0,
                R.string.REGISTERING,
                true,
                R.color.footer_text_main,
                true,
                false,
                emptyAction);

        waitlistedState = new ViewModel(
                R.string.LIMITED_SESSION_STATE_WAITLISTED_MESSAGE,
                R.drawable.ic_actionbar_check,
                R.string.UNREGISTER,
                true,
                R.color.button_danger_text,
                true,
                true,
                unregisterAction);

        // Full with no waitlist: the label is shown, not clickable, and not in all caps.
        eventFullState = new ViewModel(
                R.string.YOURE_NOT_REGISTERED,
                0,
                R.string.SESSION_IS_FULL,
                false,
                R.color.footer_text_main,
                true,
                false,
                emptyAction);

        eventFullWaitlistState = new ViewModel(
                R.string.YOURE_NOT_ON_THE_WAITLIST,
                0,
                R.string.JOIN_NOW,
                true,
                R.color.footer_icon_primary,
                true,
                true,
                waitlistAction);

        unregisteredState = new ViewModel(
                R.string.YOURE_NOT_REGISTERED,
                0,
                R.string.REGISTER_NOW,
                true,
                R.color.footer_icon_primary,
                true,
                true,
                registerAction);
        // Registration closed: the action is hidden, so setState centres the message and shows
        // spaceEnd.
        eventInPastState = new ViewModel(
                R.string.YOURE_NOT_REGISTERED_REGISTRATION_CLOSED,
                0,
                R.string.EMPTY_STRING,
                false,
                R.color.footer_text_main,
                false,
                false,
                emptyAction);

        // Runs before the local registration start time is read. This message is formatted only
        // once, here, so a later change to the start time only shows after the view is rebuilt; a
        // null start time prints the current date and time.
        session.setLocalDates();
        eventInFutureState = new ViewModel(
                String.format(context.getResources().getString(R.string.REGISTRATION_OPENS),
                        dateFormatter.print(session.getLocalRegistrationStartTime() == null ? LocalDateTime.now() : session.getLocalRegistrationStartTime()),
                        timeFormatter.print(session.getLocalRegistrationStartTime() == null ? LocalDateTime.now() : session.getLocalRegistrationStartTime())),
                0,
                "",
                false,
                R.color.footer_text_main,
                false,
                false,
                emptyAction);

        loginState = new ViewModel(
                R.string.YOURE_NOT_LOGGED_IN,
                0,
                R.string.LOG_IN,
                true,
                R.color.footer_icon_primary,
                true,
                true,
                loginAction);
    }

    /**
     * Picks a state in fixed priority. A logged-out user always sees loginState. Otherwise the
     * order is registering, waitlisted, registered, then open registration, then future, then
     * past. Each schedule flag counts only if the session is in My Schedule. Example: logged in,
     * not in the schedule, can register, full, waitlist allowed gives eventFullWaitlistState; the
     * same event with no waitlist gives eventFullState.
     */
    public void refresh() {
        EventLimitedData event = new EventLimitedData(session);
        boolean inSchedule = ScheduleUtil.isAddedToMySchedule(context,context.getId());
        boolean registering = inSchedule && ScheduleUtil.isRegistering(context,context.getId());
        boolean waitlisted = inSchedule && ScheduleUtil.isOnWaitlist(context,context.getId());
        boolean unregistered = inSchedule && ScheduleUtil.isUnregistered(context,context.getId());
        boolean registered = inSchedule && ScheduleUtil.isRegistered(context,context.getId());
        boolean isLoggedIn = GlobalsUtil.CURRENT_USER != null;

        if (isLoggedIn) {
            if (registering)
                setState(registeringState);
            else if (waitlisted)
                setState(waitlistedState);
            else if (registered)
                setState(registeredState);
            else if (event.getCanRegister()) {
                // Fullness and the waitlist are checked only while registration is open; closed
                // registration falls through to the future or past states.
                if (event.isEventFull()) {
                    if (event.getWaitList()) {
                        setState(eventFullWaitlistState);
                    } else {
                        setState(eventFullState);
                    }
                } else
                    setState(unregisteredState);
            } else if (event.isEventInFuture()) {
                setState(eventInFutureState);
            } else {
                setState(eventInPastState);
            }
        } else {
            setState(loginState);
        }
    }

    /**
     * Wired to the action view by the binding class. Clicks arrive only while that view is
     * clickable, and setState ties that to allowActionClick.
     */
    @OnClick
    public void actionClick() {
        viewModel.action.run();
    }

    /**
     * Redraws from local data first, then starts the server status sync, which calls refresh again
     * through SyncEventStatus.action.
     */
    @Override
    public void onMessage() {
        refresh();
        Tasks.executeTask(this, new SyncEventStatus(context));
    }

    /**
     * A static nested class, so it holds no hidden reference to the view; the view is handed to
     * action() as target. task() copies max capacity, registered count and waitlist flag into the
     * GuideEvent, saves it and posts it on EventBus. A null response changes nothing, but action()
     * still refreshes.
     */
    private static class SyncEventStatus implements Task<LimitedSessionActionView, Void> {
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
                EventBus.getDefault().post(event);
            }

            return null;
        }

        @Override
        public void action(LimitedSessionActionView target, Void result) {
            target.refresh();
        }

        /**
         * Takes the API client, the session object and the guide id from the context when the sync
         * is created.
         */
        private SyncEventStatus(SessionDetailsContext context) {
            api = ApiUtil.newApi(context);
            event = context.session;
            guideId = context.guide.getId();
        }
    }

    /**
     * LifeCycle events
     */

    @Override
    public void update(String event) {
        // A new interactor is built with the SessionState data as it is now, then the card
        // redraws.
        interactor = new LimitedRegistrationInteractor(context, api, interactorListener, session, context.guide.getProductIdentifier(), SessionState.getInstance(getContext()).getData());
        refresh();

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
        // The helper must exist before the interactor, which takes it as a constructor argument.
        this.interactorListener = new LimitedRegistrationHelper(this.context, this.context.guide.getId().intValue(), this.context.guide.getProductIdentifier(), this.session);
        this.interactorListener.setViewRefreshListener(new LimitedRegistrationHelper.ViewRefreshListener() {
            @Override
            public void refreshView() {
                refresh();
            }
        });
        this.interactor = new LimitedRegistrationInteractor(context, api, interactorListener, session, context.guide.getProductIdentifier(), SessionState.getInstance(getContext()).getData());

        // These two subscriptions are removed in onDetachedFromWindow.
        messageManager.registerListener("MY_SCHEDULE_ITEM", this);
        SessionState.getInstance(getContext()).addObserver(this);

        refresh();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        messageManager.unregisterListener("MY_SCHEDULE_ITEM", this);
        SessionState.getInstance(getContext()).deleteObserver(this);
    }

    /**
     * An inner class, so the int constructor can resolve strings through the view's
     * getResources(). Fields are set only in the constructor, so each prebuilt state stays fixed.
     */
    private class ViewModel {
        private String messageText;
        private int messageDrawableRes;
        private String actionText;
        private int actionColor;
        private boolean showAction;
        private boolean actionAllCaps;
        private boolean allowActionClick;
        private Action action;

        /**
         * Only the two string ids are resolved here; the drawable and colour stay ids until
         * setState uses them.
         */
        public ViewModel(int messageText, int messageDrawableRes, int actionText, boolean actionAllCaps, int actionColor, boolean showAction, boolean allowActionClick, Action actionClick) {
            this(getResources().getString(messageText), messageDrawableRes, getResources().getString(actionText), actionAllCaps, actionColor, showAction, allowActionClick, actionClick);
        }

        public ViewModel(String messageText, int messageDrawableRes, String actionText, boolean actionAllCaps, int actionColor, boolean showAction, boolean allowActionClick, Action actionClick) {
            this.messageText = messageText;
            this.messageDrawableRes = messageDrawableRes;
            this.actionText = actionText;
            this.actionColor = actionColor;
            this.showAction = showAction;
            this.actionAllCaps = actionAllCaps;
            this.allowActionClick = allowActionClick;
            action = actionClick;
        }

        public String getMessageText() {
            return messageText;
        }

        public String getActionText() {
            return actionText;
        }

        public int getActionColor() {
            return actionColor;
        }

        public boolean shouldShowAction() {
            return showAction;
        }

        public boolean shouldAllowActionClick() {
            return allowActionClick;
        }

        public Action getAction() {
            return action;
        }

        public int getMessageDrawableRes() {
            return messageDrawableRes;
        }

        public boolean isActionAllCaps() {
            return actionAllCaps;
        }
    }

    /**
     * An inner class, so the anonymous actions above can reach the view's fields and refresh.
     */
    private abstract class Action {
        public abstract void run();
    }

    /**
     * Stores the model for actionClick, then applies it. A hidden action centres the message and
     * shows spaceEnd. A non-clickable action gets 0.4 alpha and no ripple background, since
     * resource 0 clears the background.
     */
    private void setState(ViewModel viewModel) {
        this.viewModel = viewModel;

        messageText.setText(viewModel.getMessageText());
        messageText.setGravity(viewModel.shouldShowAction() ? Gravity.START : Gravity.CENTER_HORIZONTAL);
        actionText.setText(viewModel.getActionText());
        actionText.setVisibility(viewModel.shouldShowAction() ? VISIBLE : GONE);
        actionText.setClickable(viewModel.shouldAllowActionClick());
        actionText.setFocusable(viewModel.shouldAllowActionClick());
        actionText.setAlpha(viewModel.shouldAllowActionClick() ? 1 : .4f);
        actionText.setTextColor(getResources().getColor(viewModel.getActionColor()));
        actionText.setAllCaps(viewModel.isActionAllCaps());
        actionText.setBackgroundResource(viewModel.shouldAllowActionClick() ? R.drawable.ripple_transparent : 0);
        spaceEnd.setVisibility(viewModel.shouldShowAction() ? GONE : VISIBLE);

        // set icon
        if (viewModel.getMessageDrawableRes() > 0) {
            icon.setVisibility(VISIBLE);
            icon.setImageDrawable(DrawableUtil.tint(context, viewModel.getMessageDrawableRes(), R.color.footer_text_main));
        } else {
            icon.setVisibility(GONE);
        }
    }
}
