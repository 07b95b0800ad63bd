/*
 * Holds the RecyclerView that lists connections and passes searches and fetched networking data on
 * to its adapter. The vertical layout manager is set when inflation finishes, and setAdapter must
 * be called after that to attach the adapter and its header decoration. search and refresh do
 * nothing until an adapter has been set.
 */
package com.sydato.android.app.activity.attendees;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.sydato.android.R;
import com.sydato.android.feature.networking.AsyncTaskNetworkingDataFetch;
import com.sydato.android.ui.view.LinearLayoutManagerWithCustomScrollers;

public class AttendeesConnectionListContainerView extends RelativeLayout {
    private RecyclerView mConnectionsListView;
    private AttendeesConnectionsAdapter mAdapter;

    public AttendeesConnectionListContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(AttendeesConnectionsAdapter adapter) {
        mAdapter = adapter;
        mConnectionsListView.setAdapter(mAdapter);
        // Each call adds the adapter's header decoration to the list.
        mConnectionsListView.addItemDecoration(mAdapter.getHeaderDecor());
    }

    public int getChildAdapterPosition(View view){
        return mConnectionsListView.getChildAdapterPosition(view);
    }

    public RecyclerView getConnectionsListView() {
        return mConnectionsListView;
    }

    public AttendeesConnectionsAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // In the layout editor the list is not looked up, so it stays null there.
        if (!isInEditMode()) {
            mConnectionsListView = (RecyclerView) findViewById(R.id.connectionsList);

            LinearLayoutManagerWithCustomScrollers linearLayoutManager =
                    new LinearLayoutManagerWithCustomScrollers(getContext());
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            mConnectionsListView.setLayoutManager(linearLayoutManager);
        }
    }

    protected void search(String text) {
        if (mAdapter != null) {
            mAdapter.search(text);
        }
    }

    protected void refresh(AsyncTaskNetworkingDataFetch.NetworkingDataFetchResult result) {
        if (mAdapter != null) {
            if (result != null) {
                // Only attendees and connections from the result are used; invitations are passed
                // as null.
                mAdapter.setAllItems(result.getAttendees(), result.getConnections(), null);
            } else {
                // A missing result is still passed on, as setAllItems(null), rather than skipped.
                mAdapter.setAllItems(null);
            }
        }
    }
}
