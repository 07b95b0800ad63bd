/*
 * Runs the schedule screen that hosts the per-date ScheduleFragment pages. It sets up the action
 * bar as a spinner (full schedule versus My Schedule) or a plain title, adds the "now" and
 * track-filter menu items, and rewrites the shared arguments Bundle ("track", "tracks" and the
 * attending flag). It then pushes those arguments to the pages by posting ScheduleFragment events
 * on EventBus, and the pages call back through getParentFragment to add or remove sessions. Adding
 * a session goes through conflict checks and then either limited registration or a reminder
 * dialog; currentSession carries the session across those asynchronous dialogs. Requests that
 * refresh schedule connections go through a throttled updater that sends at most one request every
 * 20 seconds unless a change forces one.
 */
package com.sydato.android.app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.crashlytics.android.Crashlytics;
import com.sydato.android.R;
import com.sydato.android.app.activity.guide.details.session.MyScheduleUpdateEvent;
import com.sydato.android.app.activity.guide.details.session.RegistrationApi;
import com.sydato.android.app.activity.guide.details.session.SetReminderDialog;
import com.sydato.android.app.activity.guide.details.session.action.LimitedRegistrationHelper;
import com.sydato.android.app.activity.guide.details.session.action.LimitedRegistrationInteractor;
import com.sydato.android.app.activity.settings.Settings;
import com.sydato.android.controller.Now;
import com.sydato.android.core.messaging.BroadcastMessageManager;
import com.sydato.android.core.messaging.MessageListener;
import com.sydato.android.core.messaging.MessageManager;
import com.sydato.android.feature.schedule.adhoc.CreateAdHocEventActivity;
import com.sydato.android.guide.GuideEvent;
import com.sydato.android.guide.GuideTrack;
import com.sydato.android.network.ScheduleConnectionsRequest;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.persistence.migration.GuideGuideProvider;
import com.sydato.android.rest.RetrofitProvider;
import com.sydato.android.ui.adapter.ScheduleSpinnerAdapter;
import com.sydato.android.ui.view.ScheduleContainerFragmentView;
import com.sydato.android.util.ApiLevel;
import com.sydato.android.util.DrawableUtil;
import com.sydato.android.util.GlobalsUtil;
import com.sydato.android.util.GuideUtil;
import com.sydato.android.util.ScheduleUtil;
import com.sydato.android.util.Util1;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.joda.time.LocalDate;

public class ScheduleContainerFragment extends GuideFragment implements ActionBar.OnNavigationListener, SetReminderDialog.Listener, MessageListener {

    private MessageManager messageManager;
    private ScheduleContainerFragmentView view;
    private ScheduleSpinnerAdapter spinnerAdapter;
    /**
     * Tracks picked in the filter dialog; an empty set means no filter, and filterTracks then
     * writes every original track id. It is cleared on every spinner change.
     */
    private Set<GuideTrack> checkedTracks = new HashSet<>();

    private FloatingActionButton myScheduleFab;
    private RegistrationApi registrationApi;
    /**
     * Session being added; addToSchedule sets it, and showBottomSheetOrSetAlarm and onReminderSet
     * read it after a dialog closes and then null it.
     */
    private GuideEvent currentSession;
    /**
     * Rebuilt on each limited-event add, along with the interactor below; neither is reused across
     * sessions.
     */
    private LimitedRegistrationHelper interactorListener;
    private LimitedRegistrationInteractor limitedRegistrationInteractor;

    private static void addNowButton(Menu menu) {
        MenuItem nowButton = menu.add(Menu.NONE, R.id.now, Menu.NONE, R.string.NOW);
        MenuItemCompat.setShowAsAction(nowButton, MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    private static void addTrackFilterButton(Menu menu, Context context) {
        MenuItem filterButton = menu.add(Menu.NONE, R.id.track_filter, 2, R.string.TRACK_FILTER)
                .setIcon(DrawableUtil.tint(context, R.drawable.ic_action_filter, R.color.navbar_icon_primary));
        MenuItemCompat.setShowAsAction(filterButton, MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    /**
     * Called for the "MY_SCHEDULE_ITEM" broadcast while resumed; the connections request is
     * throttled, but the page refresh always runs.
     */
    @Override
    public void onMessage() {
        scheduleConnectionsUpdater.refresh();

        refresh();
    }

    /**
     * EventBus delivers this on the main thread only while registered, which is from onResume to
     * onPause.
     */
    public void onEventMainThread(MyScheduleUpdateEvent event) {
        onMessage();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.now) {
            return onNowClicked();
        } else if (itemId == R.id.track_filter) {
            return showTrackFilter();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Evaluated only when the menu is built, so the button appears or disappears when
        // refreshTracks invalidates the menu.
        if (view.isEventHappening()) {
            addNowButton(menu);
        }

        if (ScheduleUtil.enableScheduleFilter(getActivity(), getArguments(), GlobalsUtil.GUIDE)) {
            addTrackFilterButton(menu, getContext());
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Rechecked on every prepare because the arguments the check reads are rewritten by the
        // spinner and the filter, so the item is added when missing and removed when filtering is
        // no longer enabled.
        if (ScheduleUtil.enableScheduleFilter(getActivity(), getArguments(), GlobalsUtil.GUIDE)) {
            if (menu.findItem(R.id.track_filter) == null) {
                addTrackFilterButton(menu, getContext());
            }
        } else {
            menu.removeItem(R.id.track_filter);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View scheduleView = inflater.inflate(R.layout.activity_schedule, container, false);

        // The view object itself is registered on EventBus, and onDestroyView must unregister that
        // same instance.
        view = new ScheduleContainerFragmentView(scheduleView, this, (AppCompatActivity) getActivity());
        ScheduleUtil.syncDown(getContext());
        // Stores the incoming arguments before any filter rewrites "track" or "tracks";
        // restoreTracksToOriginal and getOriginalTrackArray later read from this copy.
        ScheduleUtil.saveOriginalArguments(getArguments());
        EventBus.getDefault().register(view);

        myScheduleFab = (FloatingActionButton) scheduleView.findViewById(R.id.myScheduleFab);
        // Shown only while the My Schedule spinner item is selected (see
        // onNavigationItemSelected).
        myScheduleFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CreateAdHocEventActivity.start(getContext());
            }
        });

        initActionBar();
        // Used only by LimitedRegistrationInteractor in addToSchedule.
        registrationApi = RetrofitProvider.newApi(RegistrationApi.class, Settings.getAPIHost(getContext()));

        // After a configuration change the retained filter dialog still holds a listener bound to
        // the old fragment. Rebinding it makes its result update this instance's checkedTracks and
        // arguments.
        Object trackFilter = getFragmentManager().findFragmentByTag("FRAGMENT_TRACK_FILTER");
        if (trackFilter instanceof ScheduleTrackFilterDialogFragment) {
            ScheduleTrackFilterDialogFragment retainedDialog = (ScheduleTrackFilterDialogFragment) trackFilter;
            retainedDialog.setListener(newTrackFilterListener(retainedDialog));
        }

        return scheduleView;
    }

    private void initActionBar() {
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        // Read before the flag is reset at the end of this method.
        boolean myScheduleIsAlreadyEstablished = ScheduleUtil.shouldShowMySchedule(getContext(), (int) GlobalsUtil.GUIDE_ID);

        if (ScheduleUtil.enableMyScheduleToggle(getArguments())) {
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
            // The My Schedule spinner item appears when the original filter mode was "has_alert"
            // or when the stored flag asked for it.
            boolean showMyScheduleItem = hasAlertOriginally() || myScheduleIsAlreadyEstablished;
            spinnerAdapter = new ScheduleSpinnerAdapter(getActivity(), showMyScheduleItem, getTitle(), (int) GlobalsUtil.GUIDE_ID);
            actionBar.setListNavigationCallbacks(spinnerAdapter, this);
            actionBar.setDisplayShowTitleEnabled(false);

            // Home and up are hidden only in large-tablet landscape mode; the same rule holds in
            // both branches.
            actionBar.setDisplayShowHomeEnabled(!Util1.isLargeTabletLandscapeMode(getContext()));
            actionBar.setDisplayHomeAsUpEnabled(!Util1.isLargeTabletLandscapeMode(getContext()));
        } else {
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayShowHomeEnabled(!Util1.isLargeTabletLandscapeMode(getContext()));
            actionBar.setDisplayHomeAsUpEnabled(!Util1.isLargeTabletLandscapeMode(getContext()));
            actionBar.setTitle(getTitle());
        }

        // reset it since we are showing My Schedule
        ScheduleUtil.setShowMySchedule(getContext(), false, (int) GlobalsUtil.GUIDE_ID);
    }

    /**
     * Selects spinner position 1. Only meaningful in list navigation mode.
     */
    public void showFullSchedule() {
        // Works only in list navigation mode, which initActionBar sets when the My Schedule toggle
        // is enabled.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setSelectedNavigationItem(1);
    }

    /**
     * The order matters: the pager adapter, query and dates are rebuilt first. Then RefreshTracks
     * hands the current arguments to every page so each re-inits with the new filter, the initial
     * date is restored, and on API 11+ the menu is rebuilt so the now and filter items are
     * re-evaluated.
     */
    private void refreshTracks() {
        view.refreshViewPagerAdapter(this);
        view.refreshQuery();
        view.refreshDates();
        new ScheduleFragment.RefreshTracks(getArguments()).post();
        showInitialDate();
        if (ApiLevel.aboveEq(11)) {
            getActivity().invalidateOptionsMenu();
        }
    }

    /**
     * Fallback chain: the "title" argument, then the name of the first menu item whose purpose is
     * "Schedule", then the SCHEDULES string; an empty string counts as missing at each step.
     */
    private String getTitle() {
        String title = getArguments().getString("title");
        if (TextUtils.isEmpty(title)) {
            title = GuideUtil.getFirstMenuItemNameWithPurpose(getContext(), "Schedule");
            if (TextUtils.isEmpty(title)) {
                title = getString(R.string.SCHEDULES);
            }
        }

        return title;
    }

    /**
     * True only when "original_filterMode" is exactly "has_alert"; a missing key gives false.
     */
    private boolean hasAlertOriginally() {
        return getArguments().containsKey("original_filterMode") && "has_alert".equals(getArguments().getString("original_filterMode"));
    }

    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        ScheduleSpinnerAdapter.SpinnerItem spinnerItem = spinnerAdapter.getItem(itemPosition);
        // Type 1 is the attending (My Schedule) item. In that mode both track filters are nulled
        // so attended sessions show from every track; the other item restores the original tracks.
        ScheduleUtil.setIsAttending(getArguments(), spinnerItem.type == 1);

        if (spinnerItem.type == 1) {
            getArguments().putString("track", null);
            getArguments().putString("tracks", null);
            myScheduleFab.setVisibility(View.VISIBLE);
        } else {
            ScheduleUtil.restoreTracksToOriginal(getArguments());
            myScheduleFab.setVisibility(View.GONE);
        }

        // The filter selection is dropped on every spinner change, so the filter dialog reopens
        // with nothing checked.
        checkedTracks.clear();
        refreshTracks();

        return true;
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(view);
        // Resets to standard mode so the next screen that uses this action bar does not keep the
        // spinner.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listeners are registered here and removed in onPause. Every resume reloads the pages,
        // while the connections request is subject to the 20-second throttle.
        registerToMessageManager();
        EventBus.getDefault().register(this);
        refresh();

        scheduleConnectionsUpdater.refresh();
    }

    @Override
    public void onPause() {
        unregisterToMessageManager();
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    private void registerToMessageManager() {
        if (messageManager == null) {
            // Created once on first resume and reused; unregisterToMessageManager relies on
            // onResume having run first.
            messageManager = new BroadcastMessageManager(getActivity());
        }

        messageManager.registerListener("MY_SCHEDULE_ITEM", this);
    }

    private void unregisterToMessageManager() {
        messageManager.unregisterListener("MY_SCHEDULE_ITEM", this);
    }

    /**
     * Posts Refresh to all registered pages. Each page reloads unless its own load is still
     * pending, and the date is then put back by showInitialDate.
     */
    public void refresh() {
        view.refreshDates();
        new ScheduleFragment.Refresh().post();
        showInitialDate();
    }

    public void onPageSelected(int position) {
        LocalDate date = view.getDateFromPagePosition(position);
        view.setWeekViewSelectedDate(date);

        // Persists the page's date so showInitialDate can return to it when no start date is set.
        ScheduleUtil.setLastViewedDate(getActivity(), date, (int) GlobalsUtil.GUIDE_ID);
    }

    private boolean onNowClicked() {
        Now.showNowDate();
        return true;
    }

    private boolean showTrackFilter() {
        final ScheduleTrackFilterDialogFragment dialogFragment = new ScheduleTrackFilterDialogFragment();
        YesNoDialogFragment.YesNoListener listener = newTrackFilterListener(dialogFragment);

        dialogFragment.setGuide(GlobalsUtil.GUIDE);
        // The choices are always the original track ids, not the currently filtered list, so a
        // narrowed filter can be widened again.
        dialogFragment.setTrackIds(ScheduleUtil.getOriginalTrackArray(getArguments()));
        dialogFragment.setCheckedTracks(checkedTracks);
        dialogFragment.setListener(listener);

        // The dialog is retained across configuration changes. The listener holds this fragment
        // instance and is set again by the recreated fragment in onCreateView.
        dialogFragment.setRetainInstance(true);
        dialogFragment.show(getFragmentManager(), "FRAGMENT_TRACK_FILTER");

        return true;
    }

    private YesNoDialogFragment.YesNoListener newTrackFilterListener(final ScheduleTrackFilterDialogFragment dialogFragment) {
        return new YesNoDialogFragment.YesNoListener() {
            @Override
            public void onPositive() {
                // Positive replaces the selection with the dialog's set. Negative clears it, which
                // makes filterTracks restore every original track.
                checkedTracks = dialogFragment.getCheckedTracks();
                filterTracks();
                dialogFragment.dismiss();
            }

            @Override
            public void onNegative() {
                checkedTracks.clear();
                filterTracks();
                dialogFragment.dismiss();
            }
        };
    }

    /**
     * Builds a comma-separated id list into "tracks" and clears "track". For example, checked ids
     * 5 and 9 give "5,9" or "9,5", because the order comes from HashSet iteration. With nothing
     * checked and original ids [1, 2, 3], the result is "1,2,3". refreshTracks then pushes the
     * arguments to the pages.
     */
    public void filterTracks() {
        StringBuilder newTrackIds = new StringBuilder();
        if (checkedTracks.size() > 0) {
            List<GuideTrack> checkedTrackList = new ArrayList<>();
            checkedTrackList.addAll(checkedTracks);

            for (int i = 0; i < checkedTrackList.size(); i++) {
                newTrackIds.append(checkedTrackList.get(i).getId());

                if (i < checkedTrackList.size() - 1) {
                    newTrackIds.append(",");
                }
            }

        } else {
            // Show all tracks again.
            List<Long> originalTrackIds = ScheduleUtil.getOriginalTrackArray(getArguments());
            for (int i = 0; i < originalTrackIds.size(); i++) {
                Long trackId = originalTrackIds.get(i);
                newTrackIds.append(trackId);
                if (i < originalTrackIds.size() - 1) {
                    newTrackIds.append(",");
                }
            }
        }

        getArguments().putString("tracks", newTrackIds.toString());
        getArguments().putString("track", null);

        refreshTracks();
    }

    private void showInitialDate() {
        // Every branch below needs the activity, so nothing happens while detached.
        if (getActivity() == null) {
            return;
        }

        // Priority: a pending start date first, then the last viewed date, then the current date.
        if (ScheduleUtil.hasStartDate(getActivity())) {
            showStartDate();
        } else if (ScheduleUtil.hasLastViewedDate(getActivity(), (int) GlobalsUtil.GUIDE_ID)) {
            view.setDate(ScheduleUtil.getLastViewedDate(getActivity(), (int) GlobalsUtil.GUIDE_ID));
        } else {
            Now.showNowDateImplicit(getActivity());
        }
    }

    private void showStartDate() {
        view.setDate(ScheduleUtil.getStartDate(getActivity()));
        // Clearing makes the start date one-shot; later calls fall back to the last viewed date.
        ScheduleUtil.clearStartDate(getActivity());
        Now.clearShowNowDateImplicit(getActivity());
    }

    public void addToSchedule(final GuideEvent session) {
        currentSession = session;
        // Limited events go through the registration interactor. Any other event gets a local
        // conflict check, then the reminder dialog, or an immediate add for past events.
        if (ScheduleUtil.isLimitedEvent(currentSession)) {
            interactorListener = new LimitedRegistrationHelper(getContext(),
                    GlobalsUtil.GUIDE.getGuideId(),
                    GlobalsUtil.GUIDE.getProductIdentifier(),
                    currentSession);
            interactorListener.setViewRefreshListener(new LimitedRegistrationHelper.ViewRefreshListener() {
                @Override
                public void refreshView() {
                    // Registration changes repaint the pages' current data without reloading it.
                    EventBus.getDefault().post(new ScheduleFragment.NotifyDataSetChanged());
                }
            });
            limitedRegistrationInteractor = new LimitedRegistrationInteractor(getContext(),
                    registrationApi, interactorListener, currentSession, getGuide().getProductIdentifier(),
                    SessionState.getInstance(getContext()).getData());

            // If the limited-registration check reports a conflict, the interactor is called
            // directly without showing the local conflict dialog.
            if (ScheduleUtil.hasLimitedMyScheduleConflicts(getActivity(), currentSession, GlobalsUtil.GUIDE) ) {
                // if the LimitedRegistration app thinks we have a conflict then ask him.
                limitedRegistrationInteractor.registerOrWaitlist();
            } else {
                // With no limited conflict, local My Schedule conflicts still need confirmation;
                // the positive button registers and the negative button only closes the dialog.
                List<GuideEvent> conflicts = ScheduleUtil.getMyScheduleConflict(getActivity(), currentSession, GlobalsUtil.GUIDE);
                if (conflicts.isEmpty()) {
                    // if we don't have any conflicts in the Guide app then go with LimitedRegistration app
                    limitedRegistrationInteractor.registerOrWaitlist();
                } else {
                    final ScheduleConflictDialog dialog = new ScheduleConflictDialog(getContext());
                    ScheduleConflictDialog.Listener listener = new ScheduleConflictDialog.Listener() {
                        @Override
                        public void onPositive() {
                            limitedRegistrationInteractor.registerOrWaitlist();
                            dialog.dismiss();
                        }

                        @Override
                        public void onNegative() {
                            dialog.dismiss();
                        }
                    };
                    dialog.setListener(listener);
                    dialog.setAddingMultipleEvents(false);
                    dialog.setGuideEvents(conflicts);
                    dialog.show();
                }
            }
        } else {
            // Any local conflict asks first; confirming goes to showBottomSheetOrSetAlarm, which
            // reads currentSession set above.
            List<GuideEvent> conflicts = ScheduleUtil.getMyScheduleConflict(getActivity(), session, GlobalsUtil.GUIDE);
            if (conflicts.size() > 0) {
                showConflictDialog(conflicts);
            } else {
                showBottomSheetOrSetAlarm();
            }
        }
    }

    public void removeSchedule(Context context, GuideEvent session) {
        // Forces the next connections refresh past the throttle; the request itself is sent on the
        // next refresh call, not here.
        scheduleConnectionsUpdater.needRefresh();
        if (GlobalsUtil.GUIDE != null) {
            // Skipped when GlobalsUtil.GUIDE is null, since the product identifier comes from it.
            ScheduleUtil.removeSchedule(context.getApplicationContext(), session, GlobalsUtil.GUIDE.getProductIdentifier());
        }
    }

    private void showConflictDialog(List<GuideEvent> conflicts) {
        final ScheduleConflictDialog dialog = new ScheduleConflictDialog(getContext());
        ScheduleConflictDialog.Listener listener = new ScheduleConflictDialog.Listener() {
            @Override
            public void onPositive() {
                showBottomSheetOrSetAlarm();
                dialog.dismiss();
            }

            @Override
            public void onNegative() {
                dialog.dismiss();
            }
        };

        // Marked local here, unlike the dialog in the limited-event path, which does not set this.
        dialog.setConflictsAreLocal(true);
        dialog.setListener(listener);
        dialog.setAddingMultipleEvents(false);
        dialog.setGuideEvents(conflicts);
        dialog.show();
    }

    private void showBottomSheetOrSetAlarm() {
        // Past sessions are added at once with 0 minutes and no reminder dialog. Future ones open
        // SetReminderDialog, whose choice arrives in onReminderSet.
        if (ScheduleUtil.isEventInPast(currentSession)) {
            addToMySchedule(currentSession, 0);
            currentSession = null;
        } else {
            new SetReminderDialog(getContext(), currentSession.getLocalStartTime().toDate(), this).show();
        }
    }

    @Override
    public void onReminderSet(int minutesBefore) {
        scheduleConnectionsUpdater.needRefresh();
        // Negative values are clamped, so -1 becomes 0 and 15 stays 15.
        addToMySchedule(currentSession, minutesBefore < 0 ? 0 : minutesBefore);
        currentSession = null;
    }

    private void addToMySchedule(GuideEvent guideEvent, int minutesBefore) {
        scheduleConnectionsUpdater.needRefresh();
        // Adding means setting the alarm through ScheduleUtil with the given lead time in minutes.
        ScheduleUtil.setAlarm(minutesBefore, guideEvent, new GuideGuideProvider(getGuide()), getContext(), false);
    }

    /**
     * refresh sends a request if the throttle allows it; needRefresh only marks the next refresh
     * to skip the throttle.
     */
    private interface ScheduleConnectionsUpdater {

        void refresh();

        void needRefresh();
    }

    private ScheduleConnectionsUpdater scheduleConnectionsUpdater = new ScheduleConnectionsUpdater() {
        // 20 * 10^9 nanoseconds, which is 20 seconds.
        private final long FREQUENCY = 20 * 1000000000L;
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
            // A request is sent when more than 20 seconds have passed since the last queued one,
            // or when forced. For example, a request queued at 0 s blocks a refresh at 15 s, but a
            // needRefresh followed by a refresh at 16 s still sends.
            if (!needToThrottle() || forceUpdate) {
                if (getActivity() == null) {
                    // Returning while detached leaves forceUpdate set, so the forced request is
                    // retried on the next refresh.
                    return;
                }
                try {
                    new ScheduleConnectionsRequest(getActivity(), GlobalsUtil.GUIDE).queue();
                    lastUpdate = System.nanoTime();
                    // The timestamp and force flag change only after a successful queue; a thrown
                    // exception leaves them as they were, so the next refresh tries again.
                    forceUpdate = false;
                } catch (Exception e) {
                    // Log the failure in Crashlytics instead of crashing
                    Crashlytics.logException(e);
                }
            }
        }

        private boolean needToThrottle() {
            long nanoDiff = System.nanoTime() - lastUpdate;
            return nanoDiff <= FREQUENCY;
        }
    };
}
