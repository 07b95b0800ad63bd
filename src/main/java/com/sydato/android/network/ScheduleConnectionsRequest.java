/*
 * Fetches the server's limited-sync session data for one guide and applies it to the local
 * database. execute calls the account API with the current session state. persistResult copies
 * capacity, attendee and waitlist values into each matching stored GuideEvent and rebuilds the
 * event-connection table. onPostExecute posts refresh events when a non-empty list came back. The
 * result is null when the API call throws a RetrofitError, and an empty list when the response or
 * its event list is null or when no session id matches a stored event.
 */
package com.sydato.android.network;

import android.content.Context;
import android.database.sqlite.SQLiteException;

import com.crashlytics.android.Crashlytics;
import com.sydato.android.EventConnection;
import com.sydato.android.EventConnectionDao;
import com.sydato.android.app.activity.guide.details.session.EventLimitedSync;
import com.sydato.android.app.fragment.ScheduleFragment;
import com.sydato.android.feed.ui.SessionCardViewHelper;
import com.sydato.android.guide.GuideEvent;
import com.sydato.android.guide.GuideEventDao;
import com.sydato.android.messaging.event.FeedEvent;
import com.sydato.android.model.ScheduleConnectionsResponse;
import com.sydato.android.persistence.GuidebookDatabase;
import com.sydato.android.persistence.Persistence;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.util.CrashlyticsUtil;
import com.sydato.android.util.FeedUtil;
import com.sydato.android.util.Guide;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import support_retrofit.RetrofitError;

public class ScheduleConnectionsRequest extends Task<List<GuideEvent>> {
    private final Context context;

    private final AccountApi api;
    
    private final Guide guide;

    private final EventConnectionDao connectionDao;

    private final GuideEventDao eventDao;
    
    public ScheduleConnectionsRequest(Context context, Guide guide) {
        this.context = context;
        this.guide = guide;
        
        this.api = ApiUtil.newApi(context);
        this.connectionDao = new GuidebookDatabase(context).newAppSession().getEventConnectionDao();
        this.eventDao = Persistence.GUIDE_SESSION.get((long) guide.getGuideId()).getGuideEventDao();
    }

    @Override
    protected List<GuideEvent> execute() throws Cancelled {
        String guideId = String.valueOf(guide.getGuideId());
        
        ScheduleConnectionsResponse response;
        
        try {
            // The guide id is sent as its decimal string along with the stored session-state data.
            // A RetrofitError is only printed and makes the result null, which onPostExecute
            // treats the same as an empty list.
            response = api.getScheduleConnections(guideId, SessionState.getInstance(context).getData());
        } catch (RetrofitError er) {
            er.printStackTrace();
            return null;
        }
        
        // persistResult fills events as a side effect, and it holds only the sessions that matched
        // an existing local event.
        final ArrayList<GuideEvent> events = new ArrayList<>();
        if (response != null) {
            List<EventLimitedSync> list = response.getEvents();
            if (list != null) {
                persistResult(events, list);
            }
        }
        
        return events;
    }

    @Override
    protected void onPostExecute() {
        List<GuideEvent> events = getResult();
        
        // Refresh events go out only when the result is non-null and non-empty and FeedUtil's
        // limited-session flag reads false at this point.
        if (events != null && !events.isEmpty() && !FeedUtil.getIsLimitedSessionUpdated()) {
            new ScheduleFragment.Refresh().post();
            new SessionCardViewHelper.Refresh().post();

            if (FeedUtil.getIsLimitedSessionUpdated()) {
                EventBus.getDefault().postSticky(new FeedEvent(FeedEvent.EventType.SESSION_UPDATED));
            }
        }
    }

    private void persistResult(List<GuideEvent> events, List<EventLimitedSync> sessions) {
        // All stored connections are deleted before any session is processed, so afterwards the
        // table holds only this response's connections. An empty session list therefore leaves the
        // table empty.
        connectionDao.deleteAll();
        
        for (EventLimitedSync session : sessions) {
            long sessionId = session.getId();
            GuideEvent event = null;
            try {
                // A SQLiteException here is reported with the guide and session ids and leaves
                // event null. That session is then skipped: its values are not synced and its
                // connections are not written.
                event = eventDao.load(sessionId);
            } catch (SQLiteException e) {
                CrashlyticsUtil.sendDatabaseDebugReportForEvent(eventDao.getDatabase(), e, guide.getGuideId(), sessionId);
            }
            
            if (event != null) {
                syncDownValues(event, session);
                events.add(event);

                // Connections are written only for sessions found locally. With sessions 5 and 7
                // where only 7 loads, only session 7's attendee ids are inserted.
                persistConnections(session);
            }
        }

        if (!events.isEmpty()) {
            try {
                // The batched write is skipped while this guide's product is updating. The
                // connection rows are already written by then, and the returned events still carry
                // the new values in memory.
                if (!UpdateController.isGuideUpdating(guide.getProductIdentifier())) {
                    eventDao.updateInTx(events);
                }
            } catch (SQLiteException e) {
                Crashlytics.logException(e);
                e.printStackTrace();
            }
        }

        if (FeedUtil.getIsLimitedSessionUpdated()) {
            EventBus.getDefault().postSticky(new FeedEvent(FeedEvent.EventType.SESSION_UPDATED));
        }
    }
    
    /**
     * Sets the three limited-sync fields on the loaded entity in memory only; persistResult saves
     * them later in one batched update.
     */
    private void syncDownValues(GuideEvent event, EventLimitedSync session) {
        event.setMaxCapacity(session.getMaxCapacity());
        event.setRegisteredAttendees(session.getRegisteredUsers());
        event.setWaitlist(session.isWaitlist());
    }
    
    private void persistConnections(EventLimitedSync session) {
        List<String> connections = session.getConnectionsAttendingEvent();
        
        // A null attendee list writes nothing, while an empty list calls insertOrReplaceInTx with
        // no rows.
        if (connections != null) {
            List<EventConnection> persistedConnections = new ArrayList<EventConnection>();
            
            // Each attendee id becomes one EventConnection pairing the session id with that user
            // id. Insert-or-replace overwrites a row with the same key instead of failing on it.
            for (String connectionId : connections) {
                EventConnection connection = new EventConnection();
                connection.setEventId(session.getId());
                connection.setUserId(connectionId);
                
                persistedConnections.add(connection);
            }

            connectionDao.insertOrReplaceInTx(persistedConnections);
        }
    }
    
}
