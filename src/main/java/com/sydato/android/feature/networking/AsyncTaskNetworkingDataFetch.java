/*
 * Loads, on a background thread, the attendees of one guide and the current user's connections and
 * invitations. Each list comes from a local cache when that cache was checked within the last
 * minute, and otherwise from NetworkingApi, falling back to the cache when a request returns
 * nothing. Network results replace the cached contents. The loaded objects are then annotated with
 * connection and invitation ids and statuses, invitations from other guides are dropped, the lists
 * are sorted, and everything is returned in a NetworkingDataFetchResult. The force flag pushes
 * each list toward the network.
 */
package com.sydato.android.feature.networking;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.sydato.android.cache.AttendeeCache;
import com.sydato.android.cache.ConnectionCache;
import com.sydato.android.cache.InvitationCache;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.rest.RestClient;
import com.sydato.android.rest.api.NetworkingApi;
import com.sydato.android.rest.model.Attendee;
import com.sydato.android.rest.model.AttendeeConnection;
import com.sydato.android.rest.model.Connection;
import com.sydato.android.rest.model.Invitation;
import com.sydato.android.rest.response.GetAttendeesResponse;
import com.sydato.android.util.GlobalsUtil;
import com.sydato.android.util.Guide;
import com.sydato.android.util.LocaleUtil;

import de.greenrobot.event.EventBus;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class AsyncTaskNetworkingDataFetch extends AsyncTask<Void, Void, AsyncTaskNetworkingDataFetch.NetworkingDataFetchResult> {

    /**
     * Freshness window of 60000 ms, applied to the last-checked time of each of the three caches.
     */
    private final static long UPDATE_INTERVAL_MS = TimeUnit.MINUTES.toMillis(1);

    private AttendeeCache attendeeCache;
    private ConnectionCache connectionCache;
    private InvitationCache invitationCache;
    private RestClient restClient;
    /**
     * For attendees, force skips the cache entirely. For connections and invitations, a fresh
     * cache is still read, but force makes the network request run anyway.
     */
    private boolean force;
    private Context context;
    private long guideId;
    private Guide guide;

    public AsyncTaskNetworkingDataFetch(Context context, boolean force, Guide guide){
        this.context = context;
        this.force = force;
        this.guide = guide;
        // -1 marks "no guide" and disables both attendee loading and the invitation guide filter.
        this.guideId = guide != null ? guide.getGuideId() : -1;
        restClient = new RestClient();
    }

    @Override
    protected NetworkingDataFetchResult doInBackground(Void... params) {
        // Any of these can stay null until the end, so the result object may carry null lists.
        List<Attendee> attendees = null;
        List<Connection> connections = null;
        List<Invitation> invitations = null;

        // attendee retrieval
        if (guide != null && guideId != -1) {
            // Attendee cache is keyed by the guide's product identifier, so each guide keeps its
            // own list.
            attendeeCache = new AttendeeCache(context, guide.getProductIdentifier());

            // The cache is used only when the task is not forced, the cache is non-empty and it
            // was checked under a minute ago. For example, 5 cached rows checked 30 s ago are read
            // from the cache, while the same rows checked 90 s ago trigger a request.
            if(!force && attendeeCache != null && attendeeCache.count() > 0 &&
                    (System.currentTimeMillis() - attendeeCache.getLastTimeChecked()) < UPDATE_INTERVAL_MS){
                attendees = loadAttendeesFromCache();
            }else {
                Object object = restClient.requestSync(NetworkingApi.class, "getAttendees", guideId);

                // A null or unexpected response falls back to the cache regardless of its age.
                // loadAttendeesFromCache yields null if the cache is empty.
                if(object != null && object instanceof GetAttendeesResponse) {
                    GetAttendeesResponse response = (GetAttendeesResponse)object;
                    attendees = response.getAttendees();
                    cacheAttendees(response);
                }else{
                    attendees = loadAttendeesFromCache();
                }
            }

            if (attendeeCache != null) {
                attendeeCache.close();
            }
        }

        // connection retrieval
        String token = SessionState.getInstance(context).getData();
        // Connection cache is keyed by the current user's legacy id, or by null when no user is
        // set.
        connectionCache = new ConnectionCache(context, GlobalsUtil.CURRENT_USER != null ?
                GlobalsUtil.CURRENT_USER.getIdLegacy() : null);

        // A fresh cache is read even when forced; force only decides whether the request below
        // also runs.
        if(connectionCache != null && (System.currentTimeMillis() - connectionCache.getLastTimeChecked()) < UPDATE_INTERVAL_MS){
            connections = loadConnectionsFromCache();
        }

        // Requests run only with a session token, and only when forced or when the fresh cache
        // produced nothing. With no token and a stale cache, connections stays null.
        if (!TextUtils.isEmpty(token) && (force || connections == null || connections.isEmpty())) {
            Object object = restClient.requestSync(NetworkingApi.class, "getConnections", token);

            if (object != null) {
                try{
                    // The cast fails only for a non-List object. In that case the exception is
                    // logged and connections keeps whatever the fresh cache gave, possibly null.
                    connections = (List<Connection>) object;
                    cacheConnections(connections);
                }catch(ClassCastException cle){
                    Crashlytics.logException(cle);
                }

            }else{
                connections = loadConnectionsFromCache();
            }
        }
        if (connectionCache != null) {
            connectionCache.close();
        }

        // Copies each connection's id and guide name (empty when there is no guide) onto its user
        // and marks that user ACTIVE, so views of the user carry connection state.
        if(connections != null && !connections.isEmpty()){
            for(Connection connection : connections){
                if(connection != null && connection.getConnectionUser() != null) {
                    connection.getConnectionUser().setConnectionId(connection.getId());
                    connection.getConnectionUser().setConnectionGuideName(connection.getConnectionGuide() != null ? connection.getConnectionGuide().getName() : "");
                    connection.getConnectionUser().setConnectionStatus(AttendeeConnection.ConnectionStatus.ACTIVE);
                    connection.getConnectionUser().setConnectionStatus(AttendeeConnection.ConnectionStatus.ACTIVE);
                }
            }
        }

        // invitation retrieval
        invitationCache = new InvitationCache(context, GlobalsUtil.CURRENT_USER != null ? GlobalsUtil.CURRENT_USER.getIdLegacy() : null);

        // Same freshness rule as connections, using the invitation cache keyed by the current
        // user's legacy id.
        if (invitationCache != null && (System.currentTimeMillis() - invitationCache.getLastTimeChecked()) < UPDATE_INTERVAL_MS) {
            invitations = loadInvitationsFromCache();
        }
        if (!TextUtils.isEmpty(token) && (force || invitations == null || invitations.isEmpty())) {
            Object object = restClient.requestSync(NetworkingApi.class, "getInvitations", token);

            if (object != null) {
                try {
                    invitations = (List<Invitation>) object;
                    cacheInvitations(invitations);
                    // Posted whenever the network result is a list, even an empty one that
                    // cacheInvitations does not store.
                    EventBus.getDefault().post(new EventConnectInvitationUpdated());
                } catch (ClassCastException cle) {
                    Crashlytics.logException(cle);
                }

            } else {
                invitations = loadInvitationsFromCache();
            }
        }

        if (invitationCache != null) {
            invitationCache.close();
        }

        // Both parties receive the invitation id. The other party is marked INBOUND when the
        // current user is the invitee and OUTBOUND when the current user is the inviter, both
        // compared with equals against GlobalsUtil.CURRENT_USER. Invitations between two other
        // users get no status.
        if(invitations != null && !invitations.isEmpty()){
            for(Invitation invitation : invitations){
                if(invitation != null && invitation.getInvitee() != null && invitation.getInviter() != null) {
                    invitation.getInvitee().setInvitationId(invitation.getId());
                    invitation.getInviter().setInvitationId(invitation.getId());

                    if (invitation.getInvitee().equals(GlobalsUtil.CURRENT_USER)) {
                        invitation.getInviter().setConnectionStatus(AttendeeConnection.ConnectionStatus.INBOUND);
                    }else if(invitation.getInviter().equals(GlobalsUtil.CURRENT_USER)){
                        invitation.getInvitee().setConnectionStatus(AttendeeConnection.ConnectionStatus.OUTBOUND);
                    }
                }
            }
        }

        // remove any invitations unrelated to the current guide
        if(guideId != -1 && invitations != null && !invitations.isEmpty()){
            // Runs after caching, so the cache keeps invitations from all guides while the
            // returned list keeps only those whose guide id string equals guideId (for example,
            // "42" when guideId is 42). Invitations with no guide are kept.
            Iterator<Invitation> it = invitations.iterator();

            while (it.hasNext()) {
                Invitation invitation = it.next();

                if(invitation != null && invitation.getConnectionGuide() != null &&
                        !invitation.getConnectionGuide().getId().equals(String.valueOf(guideId))){
                    it.remove();
                }
            }
        }

        // sort lists
        LocaleUtil.sortUserList(context, attendees);
        // Connections are sorted after annotation; invitations keep the order given by the server
        // or the cache.
        LocaleUtil.sortConnectionList(context, connections);

        return constructResultObject(attendees, connections, invitations);
    }

    /**
     * Returns null rather than an empty list when the cache is empty, so callers treat empty and
     * missing data the same way.
     */
    private List<Attendee> loadAttendeesFromCache(){
        if(attendeeCache != null && attendeeCache.count() > 0){
            return attendeeCache.getAttendees();
        }
        return null;
    }

    private List<Connection> loadConnectionsFromCache(){
        if(connectionCache != null && connectionCache.count() > 0){
            return connectionCache.getConnections();
        }
        return null;
    }

    private List<Invitation> loadInvitationsFromCache(){
        if(invitationCache != null && invitationCache.count() > 0){
            return invitationCache.getInvitations();
        }
        return null;
    }

    /**
     * Empty or null responses leave the cache untouched. New rows are written only if deleteAll
     * succeeds, yet the last-checked time is updated either way, so a failed delete leaves old
     * rows that count as fresh for the next minute.
     */
    private void cacheAttendees(GetAttendeesResponse response){
        if(response != null && attendeeCache != null &&
                response.getAttendees() != null && !response.getAttendees().isEmpty()){
            if(attendeeCache.deleteAll()){
                attendeeCache.write(response.getAttendees());
            }
            attendeeCache.updateLastTimeChecked();
            attendeeCache.close();
        }
    }

    private void cacheConnections(List<Connection> connections){
        if(connectionCache != null && connections != null && !connections.isEmpty()){
            if(connectionCache.deleteAll()){
                connectionCache.write(connections);
            }
            connectionCache.updateLastTimeChecked();
            connectionCache.close();
        }
    }

    private void cacheInvitations(List<Invitation> invitations){
        if(invitationCache != null && invitations != null && !invitations.isEmpty()){
            if(invitationCache.deleteAll()){
                invitationCache.write(invitations);
            }
            invitationCache.updateLastTimeChecked();
            invitationCache.close();
        }
    }

    /**
     * Bundles the three lists as they stand, nulls included.
     */
    private NetworkingDataFetchResult constructResultObject(List<Attendee> attendees,
                                                            List<Connection> connections,
                                                            List<Invitation> invitations){
        NetworkingDataFetchResult result = new NetworkingDataFetchResult();
        result.setAttendees(attendees);
        result.setConnections(connections);
        result.setInvitations(invitations);
        return result;
    }

    /**
     * Plain holder of the three lists returned to onPostExecute. Because it is a non-static inner
     * class, each instance is tied to the task that created it.
     */
    public class NetworkingDataFetchResult{

        private List<Attendee> mAttendees;
        private List<Connection> mConnections;
        private List<Invitation> mInvitations;

        public List<Attendee> getAttendees(){
            return mAttendees;
        }
        public void setAttendees(List<Attendee> attendees){
            this.mAttendees = attendees;
        }
        public List<Connection> getConnections(){
            return mConnections;
        }
        public void setConnections(List<Connection> connections){
            this.mConnections = connections;
        }
        public List<Invitation> getInvitations(){
            return mInvitations;
        }
        public void setInvitations(List<Invitation> invitations){
            this.mInvitations = invitations;
        }
    }
}
