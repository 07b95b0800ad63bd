/*
 * Shows the sessions for the single date in its "date" argument, as one page of the container's
 * pager. init builds an EventsForDateQuery from the date and the "tracks" arguments, then starts a
 * LoadItems that loads either attended sessions or all sessions; the results come back in
 * onCursorLoaded, which creates or refreshes the adapter. The page reacts to the EventBus events
 * declared at the bottom, which the parent posts, and sends add and remove actions up through
 * getParentFragment. A non-null loadItems marks a load in progress, and no second load starts
 * until it finishes or is cancelled.
 */
package com.sydato.android.app.fragment;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydato.android.R;
import com.sydato.android.controller.Now;
import com.sydato.android.core.messaging.BroadcastMessageManager;
import com.sydato.android.core.messaging.MessageListener;
import com.sydato.android.core.messaging.MessageManager;
import com.sydato.android.guide.GuideEvent;
import com.sydato.android.messaging.event.Event;
import com.sydato.android.model.GuideEventCursor;
import com.sydato.android.model.ScheduleRowData;
import com.sydato.android.network.EventsForDateQuery;
import com.sydato.android.network.LoadItems;
import com.sydato.android.ui.adapter.ScheduleCursorAdapter;
import com.sydato.android.ui.view.ScheduleFragmentView;
import com.sydato.android.util.Guide;
import com.sydato.android.util.ScheduleUtil;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.joda.time.LocalDate;

public class ScheduleFragment extends GuideFragment implements MessageListener, LoadItems.Listener {

    /**
     * Passed unchanged to both the query and the LoadItems factory.
     */
    private static final int HOUR_OFFSET = 4;

    private ScheduleFragmentView view;
    private ScheduleCursorAdapter adapter;
    private LoadItems loadItems;
    private MessageManager messageManager;

    private LocalDate date;
    private EventsForDateQuery query;

    @Override
    public void onCursorLoaded(Cursor newCursor, List<ScheduleRowData> rowData) {
        if ((newCursor != null || (rowData != null && !rowData.isEmpty()))
                && getActivity() != null
                && view != null
        ) {
            if (adapter == null) {
                adapter = new ScheduleCursorAdapter(getActivity(), newCursor, getGuide().getSummary().dateTimeZone, rowData);
                view.setAdapter(adapter, date);

            } else {
                adapter.refresh(newCursor, getGuide().getSummary().dateTimeZone, rowData);
            }
        }

        // Always cleared, so loadEvents can start the next load even when the result was dropped.
        loadItems = null;
    }

    public void onEventMainThread(RefreshTracks args) {
        // Copies the container's arguments (track filter and attending flag) over this page's
        // arguments, then rebuilds everything through init.
        getArguments().putAll(args.arguments);
        init(getGuide());
    }

    public void onEventMainThread(Refresh now) {
        // Does nothing while a load is pending, so repeated Refresh events do not stack loads.
        loadEvents();
    }

    public void onEventMainThread(NotifyDataSetChanged change) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void onEventMainThread(Now.ShowNowTime showNowTime) {
        // Shown only on the page whose date the Now controller marks as pending, and only while
        // the view exists.
        if (Now.isNowTimePending(date) && view != null) {
            view.showNowTime();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View scheduleView = inflater.inflate(R.layout.fragment_schedule, container, false);
        // Events are received from here until onDestroyView; nulling the view there makes late
        // load results and Now events skip the UI.
        EventBus.getDefault().register(this);
        return scheduleView;
    }

    @Override
    public void onDestroyView() {
        view = null;
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // A pending load is cancelled here; init also cancels one whose query or view it replaces.
        if (loadItems != null) {
            loadItems.cancel();
        }

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        registerToMessageManager();
    }

    @Override
    public void onPause() {
        unregisterToMessageManager();
        super.onPause();
    }

    @Override
    public void onMessage() {
        loadEvents();
    }

    private void registerToMessageManager() {
        if (messageManager == null) {
            messageManager = new BroadcastMessageManager(getActivity());
        }

        messageManager.registerListener("MY_SCHEDULE_ITEM", this);
    }

    private void unregisterToMessageManager() {
        messageManager.unregisterListener("MY_SCHEDULE_ITEM", this);
    }

    @Override
    protected void init(Guide guide) {
        // Order: the date is read first, the query is built from it and the current tracks, and
        // the view is recreated. Any pending load is then cancelled and cleared, because
        // loadEvents refuses to start while loadItems is non-null.
        super.init(guide);

        date = (LocalDate) getArguments().getSerializable("date");
        query = initQuery(date);
        view = new ScheduleFragmentView(getView(), this);
        if (loadItems != null) {
            loadItems.cancel();
            loadItems = null;
        }
        loadEvents();
    }

    private void loadEvents() {
        // A new load starts only when attached and none is pending; loads are queued serially.
        if (getActivity() != null && loadItems == null) {
            loadItems = getLoadItems();
            loadItems.queueSerial();
        }
    }

    private EventsForDateQuery initQuery(LocalDate date) {
        long[] tracks = ScheduleUtil.getTracks(getArguments());
        return new EventsForDateQuery(date, HOUR_OFFSET, getGuide().getGuideId(), tracks);
    }

    private LoadItems getLoadItems() {
        // The attending flag in the arguments, set by the container's spinner, chooses between
        // loading attended sessions and loading all sessions.
        return isAttending() ?
                LoadItems.getLoadAttending(query, date, HOUR_OFFSET, getGuide(),  getActivity().getApplicationContext(), this)
                : LoadItems.getLoadAll(query, date,  HOUR_OFFSET, getGuide(),  getActivity().getApplicationContext(), this);
    }

    private boolean isAttending() {
        return ScheduleUtil.isAttending(getArguments());
    }

    public ScheduleCursorAdapter getAdapter() {
        return adapter;
    }

    public LocalDate getDate() {
        return date;
    }

    public void refresh() {
        // The cast requires this page to be nested in a ScheduleContainerFragment.
        ScheduleContainerFragment parent = (ScheduleContainerFragment) getParentFragment();
        parent.refresh();
    }

    public void addToSchedule(GuideEvent guideEvent) {
        ScheduleContainerFragment parent = (ScheduleContainerFragment) getParentFragment();
        parent.addToSchedule(guideEvent);
    }

    public void removeFromSchedule(Context context, GuideEvent guideEvent) {
        ScheduleContainerFragment parent = (ScheduleContainerFragment) getParentFragment();
        parent.removeSchedule(context, guideEvent);
    }

    /**
     * Tapping a row toggles it: a session already in My Schedule is removed, and any other goes
     * through the parent's add flow, which may show dialogs. A null cursor for the position does
     * nothing.
     */
    public void onItemClicked(int position) {
        GuideEventCursor cursor = adapter.getGuideEventCursor(position);
        if (null != cursor) {
            GuideEvent guideEvent = cursor.toGuideEvent();
            long id = adapter.getItemId(position);

            if (ScheduleUtil.isAddedToMySchedule(getContext(), id)) {
                removeFromSchedule(getContext(), guideEvent);
            } else {
                addToSchedule(guideEvent);
            }
        }
    }

    public static class RefreshTracks extends Event {

        /**
         * The container passes its own arguments Bundle, which each page merges into its own in
         * the RefreshTracks handler.
         */
        public Bundle arguments;

        public RefreshTracks(Bundle arguments) {
            this.arguments = arguments;
        }
    }

    public static class Refresh extends Event { }

    public static class NotifyDataSetChanged extends Event { }

    public static class DestroyActionMode extends Event { }

}
