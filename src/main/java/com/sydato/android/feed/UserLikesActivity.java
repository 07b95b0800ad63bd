/*
 * Shows the users who liked a feed item, received as a WhoLiked parcelable, and opens a public
 * profile when a row is tapped. onCreate reads the extra, sets the header count and the adapter,
 * then calls refresh. refresh runs a networking fetch whose onPostExecute turns the WhoLiked user
 * list into sorted Attendee rows and hands them to the adapter together with the fetched
 * connections and invitations. While the window is attached, the activity is registered on the
 * default EventBus: connection changes update a single row, and current-user updates run refresh
 * again.
 */
package com.sydato.android.feed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import com.sydato.android.R;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.app.activity.attendees.AttendeesAdapter;
import com.sydato.android.app.activity.attendees.publicprofile.PublicProfileActivity;
import com.sydato.android.component.ComponentRowHeader;
import com.sydato.android.feature.networking.AsyncTaskNetworkingDataFetch;
import com.sydato.android.feature.user.profile.misc.ConnectionChangedEvent;
import com.sydato.android.messaging.event.CurrentUserUpdatedEvent;
import com.sydato.android.rest.model.Attendee;
import com.sydato.android.rest.model.AttendeeConnection;
import com.sydato.android.rest.model.User;
import com.sydato.android.rest.model.WhoLiked;
import com.sydato.android.util.ActionBarUtil;
import com.sydato.android.util.FeedUtil;
import com.sydato.android.util.GlobalsUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class UserLikesActivity extends ObservableActivity {

    /**
     * The extra key "whoLiked" must match the key onCreate reads.
     */
    public static void start(Context context, WhoLiked whoLiked) {
        Intent startIntent = new Intent(context, UserLikesActivity.class);

        Bundle bundle = new Bundle();
        bundle.putParcelable("whoLiked", whoLiked);
        startIntent.putExtras(bundle);

        context.startActivity(startIntent);
    }

    private ComponentRowHeader mUserLikesRowHeader;
    private AttendeesAdapter mAdapter;
    private View mLoadingOverlay;
    private RecyclerView mUserLikesRecyclerView;
    private WhoLiked mWhoLiked;

    private View.OnClickListener mUserClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int position = mUserLikesRecyclerView.getChildAdapterPosition(view);
            User user = mAdapter.getItem(position);

            // Rows whose legacy id is empty or "unknown" are not opened.
            if (TextUtils.isEmpty(user.getIdLegacy()) || user.getIdLegacy().equals("unknown")) {
                return;
            }
            else {
                PublicProfileActivity.start(view.getContext(), user);
            }
        }
    };

    public void onEventMainThread(ConnectionChangedEvent event) {

        // Events that arrive before the adapter exists, or that carry no user, are ignored.
        if (event == null || event.getUser() == null || mAdapter == null) {
            return;
        }

        mAdapter.updateUser(event.getUser());
    }

    public void onEventMainThread(final CurrentUserUpdatedEvent event) {
        // A change to the current user fetches the networking data again and rebuilds the rows.
        refresh();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_likes);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            // Set custom toolbar
            setSupportActionBar(toolbar);
            ActionBarUtil.setBackButtonIcon(toolbar, R.drawable.ic_actionbar_back, R.color.navbar_icon_primary);
        }

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mWhoLiked = extras.getParcelable("whoLiked");
        }

        mUserLikesRowHeader = (ComponentRowHeader)findViewById(R.id.userLikesRowHeader);

        if (mWhoLiked != null) {
            // The count prefers the size of the user list and falls back to getCount only when
            // there is no list; for example, 3 entries give 3 both for choosing the plural form
            // and as its format argument.
            int nAttendees = mWhoLiked.getUserList() != null ? mWhoLiked.getUserList().size() : mWhoLiked.getCount();
            mUserLikesRowHeader.setText(getResources().getQuantityString(R.plurals.LIKES, nAttendees, nAttendees));
        }

        mLoadingOverlay = findViewById(R.id.userLikesLoadingOverlay);
        mUserLikesRecyclerView = (RecyclerView)findViewById(R.id.userLikesRecyclerView);

        mUserLikesRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new AttendeesAdapter(this, mUserClickListener, false, false, false);

        mUserLikesRecyclerView.setAdapter(mAdapter);

        // If the user list is absent, refresh returns early and the loading overlay stays visible.
        refresh();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration follows window attach and detach, so the event handlers only run while the
        // window is attached.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetachedFromWindow() {
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up button behaves like the back button.
                onBackPressed();
                handled = true;
                break;
            default:
                break;
        }
        return handled;
    }

    private void refresh() {
        if (mWhoLiked == null || mWhoLiked.getUserList() == null) {
            return;
        }

        new AsyncTaskNetworkingDataFetch(this, false, GlobalsUtil.GUIDE) {
            @Override
            protected void onPostExecute(NetworkingDataFetchResult result) {
                super.onPostExecute(result);
                List<Attendee> userLikesList = new ArrayList<>();

                // Null entries are skipped.
                for(AttendeeConnection item : mWhoLiked.getUserList()) {
                    if (item != null) {
                        userLikesList.add(new Attendee(item));
                    }
                }
                FeedUtil.sortUserLikesList(userLikesList, null);
                // A null fetch result passes null connections and invitations to the adapter.
                mAdapter.setAllItems(
                        userLikesList,
                        result != null ? result.getConnections() : null,
                        result != null ? result.getInvitations() : null
                );
                mLoadingOverlay.setVisibility(View.GONE);
            }

        }.execute();
    }
}
