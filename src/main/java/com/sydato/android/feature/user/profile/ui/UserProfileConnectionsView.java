/*
 * Shows the user's connections and invitations in a list with an alphabet index beside it.
 * refreshConnections fetches networking data on a background task and remembers the last non-null
 * result. A failed fetch falls back to that stored result, and without one the list is cleared.
 * The index is rebuilt whenever the list content changes. That happens after a fetch, when the
 * adapter reports loading finished, and when incoming requests are expanded or collapsed. The view
 * registers with the event bus only while attached. It reacts to connection changes and
 * request-view changes, and a tapped row opens that user's public profile.
 */
package com.sydato.android.feature.user.profile.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.sydato.android.R;
import com.sydato.android.app.activity.attendees.AdjustIncomingRequestsEvent;
import com.sydato.android.app.activity.attendees.AttendeeAdapterItem;
import com.sydato.android.app.activity.attendees.LoadingFinishedListener;
import com.sydato.android.app.activity.attendees.publicprofile.PublicProfileActivity;
import com.sydato.android.component.ComponentUserAlphabetIndexer;
import com.sydato.android.feature.networking.AsyncTaskNetworkingDataFetch;
import com.sydato.android.feature.user.profile.misc.ConnectionChangedEvent;
import com.sydato.android.rest.model.User;
import com.sydato.android.ui.view.LinearLayoutManagerWithCustomScrollers;

import de.greenrobot.event.EventBus;

import java.util.List;

public class UserProfileConnectionsView extends FrameLayout {

    private RecyclerView connectionsList;
    private UserProfileConnectionsAdapter connectionsAdapter;
    private LinearLayoutManagerWithCustomScrollers layoutManager;
    private ComponentUserAlphabetIndexer alphabetIndexerConnections;
    private View loadingOverlayConnections;

    /**
     * Last non-null fetch result, kept so that a later failed fetch can still fill the list.
     */
    private AsyncTaskNetworkingDataFetch.NetworkingDataFetchResult lastNetworkingDataFetchResult;

    public UserProfileConnectionsView(Context context) {
        super(context);
    }

    public UserProfileConnectionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public List<AttendeeAdapterItem> getAllConnections() {
        // Null until onFinishInflate has created the adapter.
        return connectionsAdapter != null ? connectionsAdapter.getAllItems() : null;
    }

    public void refreshConnections() {
        // The overlay stays visible until onPostExecute hides it.
        if (loadingOverlayConnections != null) {
            loadingOverlayConnections.setVisibility(View.VISIBLE);
        }

        AsyncTaskNetworkingDataFetch asyncTaskNetworkingDataFetch =
            new AsyncTaskNetworkingDataFetch(getContext(), false, null) {
                @Override
                protected void onPostExecute(NetworkingDataFetchResult networkingDataFetchResult) {
                    // Runs on the UI thread, so the adapter and views can be updated directly.
                    super.onPostExecute(networkingDataFetchResult);
                    if (networkingDataFetchResult != null) {
                        lastNetworkingDataFetchResult = networkingDataFetchResult;
                    }

                    if (connectionsAdapter != null) {
                        if (networkingDataFetchResult != null) {
                            connectionsAdapter.setAllItems(networkingDataFetchResult.getAttendees(), networkingDataFetchResult.getConnections(), networkingDataFetchResult.getInvitations());
                        } else if (lastNetworkingDataFetchResult != null) {
                            connectionsAdapter.setAllItems(lastNetworkingDataFetchResult.getAttendees(), lastNetworkingDataFetchResult.getConnections(), lastNetworkingDataFetchResult.getInvitations());
                        } else {
                            connectionsAdapter.setAllItems(null);
                        }
                    }

                    updateAlphabetIndexer();

                    if (loadingOverlayConnections != null) {
                        loadingOverlayConnections.setVisibility(View.GONE);
                    }
                }
            };
        asyncTaskNetworkingDataFetch.execute();
    }

    public void updateAlphabetIndexer() {
        // Hidden first so the index only shows when there are users to index; an empty list leaves
        // it hidden.
        alphabetIndexerConnections.setVisibility(View.GONE);

        if (connectionsAdapter != null && alphabetIndexerConnections != null && connectionsList != null && !connectionsAdapter.isEmpty()) {
            // Builds the index from the adapter's users and ties it to the list so it can scroll
            // to each letter.
            List<User> connections = connectionsAdapter.getAllUsers(true);

            if (connections != null && !connections.isEmpty()) {
                alphabetIndexerConnections.updateAlphabetIndexer(connections, connectionsList);
                alphabetIndexerConnections.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Updates the one changed user in place without refetching the list.
     */
    public void onEventMainThread(ConnectionChangedEvent event) {
        if (event != null && event.getUser() != null && connectionsAdapter != null && connectionsAdapter != null) {
            connectionsAdapter.updateUser(event.getUser());
        }
    }

    public void onEventMainThread(AdjustIncomingRequestsEvent event) {
        if (connectionsAdapter != null && connectionsAdapter != null) {
            // VIEW_ALL expands the incoming requests; any other action collapses them.
            switch (event.getViewAction()) {
                case VIEW_ALL:
                    connectionsAdapter.showAllRequests();
                    break;
                default:
                    connectionsAdapter.showLessRequests();
                    break;
            }

            // Since the list content changed, the view scrolls to the top and the index is
            // rebuilt.
            snapToTopOfConnections();
            updateAlphabetIndexer();
        }
    }

    public boolean isEmpty() {
        // Requires onFinishInflate to have run, since the adapter is created there.
        return connectionsAdapter.isEmpty();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        connectionsAdapter = new UserProfileConnectionsAdapter(getContext(), connectionClickListener);
        // Rebuilds the index whenever the adapter finishes loading, not just after fetches started
        // here.
        connectionsAdapter.setLoadingFinishedListener(new LoadingFinishedListener() {

            @Override
            public void onFinished(List list) {
                updateAlphabetIndexer();
            }

        });

        loadingOverlayConnections = findViewById(R.id.loadingOverlayUserProfileConnectionsView);
        alphabetIndexerConnections = (ComponentUserAlphabetIndexer) findViewById(R.id.userProfileConnectionsAlphabetIndexer);
        connectionsList = (RecyclerView) findViewById(R.id.userProfileConnectionsList);

        connectionsList.setHasFixedSize(false);
        connectionsList.setAdapter(connectionsAdapter);

        layoutManager = new LinearLayoutManagerWithCustomScrollers(getContext());
        connectionsList.setLayoutManager(layoutManager);

        // The header decoration comes from the adapter, so headers follow its item layout.
        connectionsList.addItemDecoration(connectionsAdapter.getHeaderDecor());

        // The fetch starts last so that its result handler finds the overlay, list and index
        // already in place.
        refreshConnections();
    }

    private void snapToTopOfConnections() {
        // Snaps straight to the first position rather than scrolling smoothly.
        layoutManager.snapToPosition(0);
    }

    private OnClickListener connectionClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Maps the tapped row view back to its adapter position to look up the user.
            int position = connectionsList.getChildAdapterPosition(v);
            User connection = connectionsAdapter.getItem(position);

            PublicProfileActivity.start(v.getContext(), connection);
        }
    };

}
