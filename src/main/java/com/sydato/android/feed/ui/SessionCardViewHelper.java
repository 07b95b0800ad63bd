/*
 * Builds a feed session card. It picks session ids from the card, or from My Schedule, loads those
 * sessions in the background and shows them through a ScheduleRecyclerCursorAdapter inside a
 * SessionView. The constructor builds the query and view, hooks up event bus registration and
 * starts the first load. The first loaded cursor creates the adapter and later loads refresh it.
 * Refresh bus events and onMessage both reload, and loadItems keeps loads from overlapping. Row
 * clicks log an analytics interaction and open the event details screen.
 */
package com.sydato.android.feed.ui;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.sydato.android.R;
import com.sydato.android.core.messaging.MessageListener;
import com.sydato.android.feature.schedule.EventDetailsActivity;
import com.sydato.android.feed.LoadSessionItems;
import com.sydato.android.feed.SessionQuery;
import com.sydato.android.feed.model.card.SessionCard;
import com.sydato.android.messaging.event.Event;
import com.sydato.android.model.ScheduleRowData;
import com.sydato.android.util.AnalyticsTrackerUtil;
import com.sydato.android.util.FeedUtil;
import com.sydato.android.util.GlobalsUtil;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.joda.time.LocalDate;

/**
 * A helper class for the Feed Session Card views
 */
public class SessionCardViewHelper implements MessageListener, ScheduleRecyclerCursorAdapter.onRowSelectionListener {

    private ScheduleRecyclerCursorAdapter scheduleCursorAdapter;

    private Context context;
    private RecyclerView.ViewHolder viewHolder;

    private SessionQuery query;
    private LoadSessionItems loadItems;
    private SessionView view;

    private LocalDate date;

    private boolean showHeaders;

    private int sessionCardType;

    public SessionCardViewHelper(Context context,
                                 RecyclerView.ViewHolder viewHolder,
                                 SessionCard viewModel,
                                 int sessionCardType) {
        this.context = context;
        this.viewHolder = viewHolder;

        this.date = LocalDate.now();
        this.sessionCardType = sessionCardType;

        this.query = initQuery(viewModel, sessionCardType);
        FeedSessionRecyclerView feedSessionView = (viewHolder instanceof ViewHolderPopularSession) ? (FeedSessionRecyclerView) viewHolder.itemView.findViewById(R.id.popularSessionsView)
                : (FeedSessionRecyclerView) viewHolder.itemView.findViewById(R.id.sessionRecyclerView);
        // getAdapter() still returns null at this point; the adapter reaches the view later
        // through setAdapter, once the first cursor arrives.
        this.view = new SessionView(
                context,
                feedSessionView,
                viewHolder.itemView,
                getAdapter(),
                getDate(),
                sessionCardType);

        // This must be set before loadEvents runs, because the adapter copies showHeaders when the
        // first cursor loads.
        this.showHeaders = viewHolder instanceof ViewHolderPopularSession;

        // Registers this helper on the event bus so Refresh messages reach onEventMainThread,
        // while its card is on screen; the helper it replaces on the card stops hearing them.
        Object replaced = viewHolder.itemView.getTag(R.id.sessionRecyclerView);
        // The tag holds the attach listener of the helper that last bound this item view. Removing
        // it first stops later attach events from registering that old helper again.
        if (replaced != null) {
            viewHolder.itemView.removeOnAttachStateChangeListener((View.OnAttachStateChangeListener) replaced);
            ((View.OnAttachStateChangeListener) replaced).onViewDetachedFromWindow(viewHolder.itemView);
        }
        viewHolder.itemView.setTag(R.id.sessionRecyclerView, busRegistration);
        viewHolder.itemView.addOnAttachStateChangeListener(busRegistration);
        // An attach listener added to a view that is already attached gets no attach callback for
        // it, so registration happens here directly.
        EventBus.getDefault().register(this);

        loadEvents();

    }

    private final View.OnAttachStateChangeListener busRegistration = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View v) {
            // Registering an object that is already registered is rejected by EventBus, so this
            // checks first.
            if (!EventBus.getDefault().isRegistered(SessionCardViewHelper.this)) {
                EventBus.getDefault().register(SessionCardViewHelper.this);
            }
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            EventBus.getDefault().unregister(SessionCardViewHelper.this);
        }
    };

    public LocalDate getDate() {
        return date;
    }

    private LoadSessionItems.Listener loadSessionListener = new LoadSessionItems.Listener() {
        @Override
        public void onCursorLoaded(Cursor cursor, List<ScheduleRowData> eventList) {
            // A null cursor leaves the list as it was, but loadItems is still cleared below.
            if(cursor != null && context != null && view != null) {
                if (scheduleCursorAdapter == null) {
                    scheduleCursorAdapter = new ScheduleRecyclerCursorAdapter(
                            context,
                            cursor,
                            GlobalsUtil.GUIDE.getSummary().dateTimeZone,
                            eventList,
                            showHeaders);
                    view.setAdapter(scheduleCursorAdapter, date);
                } else {
                    scheduleCursorAdapter.refresh(cursor, GlobalsUtil.GUIDE.getSummary().dateTimeZone, eventList);
                }
            }

            // Clearing the in-flight load lets the next loadEvents start a new one; without this,
            // every later refresh would be ignored.
            loadItems = null;
        }
    };


    /**
     * Called by EventBus on the main thread for each posted Refresh while this helper is
     * registered.
     */
    public void onEventMainThread(Refresh message) {
        loadEvents();
    }

    @Override
    public void onMessage() {
        loadEvents();
    }


    @Override
    public void onItemClicked(Context context, int position) {

        FeedUtil.trackCardInteraction(FeedUtil.getSessionCardType(sessionCardType), AnalyticsTrackerUtil.FEED_INTERACTION_TYPE.VIEW_SESSION_DETAIL, Long.valueOf(scheduleCursorAdapter != null ? scheduleCursorAdapter.getItemId(position) : -1L));

        context.startActivity(EventDetailsActivity.getIntent(context, (int) GlobalsUtil.GUIDE_ID, scheduleCursorAdapter.getItemId(position)));

    }

    public ScheduleRecyclerCursorAdapter getAdapter() {
        return scheduleCursorAdapter;
    }

    private void loadEvents() {

        // A request that arrives while a load is running is dropped, not queued, so its data comes
        // only from the load already running.
        if(loadItems != null) return;

        loadItems = getLoadItems();
        loadItems.setListener(loadSessionListener);

        loadItems.queueSerial();
    }

    private LoadSessionItems getLoadItems() {
        return LoadSessionItems.getLoadAll(query, GlobalsUtil.GUIDE, context);
    }

    private SessionQuery initQuery(SessionCard card, int sessionCardType) {
        // DEFAULT_COUNT caps how many sessions a non-My Schedule card queries.
        final int DEFAULT_COUNT = 2;

        long[] sessionIds;

        // Card type 11 is the My Schedule session card
        if (sessionCardType == 11) {
            List<Integer> sessions = FeedUtil.getMyScheduleSessionIds();

            // Only the first My Schedule session id is queried.
            sessionIds = getSessionIds(sessions, 1);
        } else {
            int count = DEFAULT_COUNT;
            // count becomes the smaller of the list size and 2. For example, 5 ids give 2, 1 id
            // gives 1 and an empty list gives 0.
            if (card.getSessionIds() != null && card.getSessionIds().size() <= DEFAULT_COUNT) {
                count = card.getSessionIds().size();
            }

            // A null id list reaches getSessionIds with count 2 and gives two 0 slots.
            sessionIds = getSessionIds(card.getSessionIds(), count);
        }

        return new SessionQuery((int) GlobalsUtil.GUIDE_ID, false, sessionIds);
    }

    private long[] getSessionIds(List<Integer> sessions, int count) {
        // Slots that get no id stay 0, and the array always has exactly count slots.
        long[] sessionIds = new long[count];
        if (sessions == null) return sessionIds;
        int index = 0;

        for (Integer id : sessions) {
            // The second check here is to ignore a null value from the response
            if (index < count && id != null) {
                sessionIds[index] = id.longValue();
            }

            ++index;
        }

        return sessionIds;
    }

    /**
     * Refresh the {@link SessionView}
     */
    public static class Refresh extends Event {
    }

    public static class NotifyDataSetChanged extends Event {
    }

    public static class DestroyActionMode extends Event {
    }

    public static class RefreshTracks extends Event {

        /**
         * The bundle passed in is kept as is for whoever handles this event.
         */
        public Bundle arguments;

        public RefreshTracks(Bundle arguments) {
            this.arguments = arguments;
        }

    }
}
