/*
 * Shows a list of users passed in through the launching intent and filters it as the user types,
 * passing each query to an AttendeesAdapter. The static starters put the users under KEY_USERS,
 * and onCreate reads them back into the adapter. It also registers with the default EventBus so
 * that connection changes refresh the matching user. Tapping a user sets a RESULT_OK result that
 * carries that user, then finishes.
 */
package com.sydato.android.feature.user.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.sydato.android.R;
import com.sydato.android.app.activity.attendees.AttendeeAdapterItem;
import com.sydato.android.app.activity.attendees.AttendeesAdapter;
import com.sydato.android.feature.user.profile.misc.ConnectionChangedEvent;
import com.sydato.android.rest.model.User;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class UserSearchActivity extends SearchActivity {

    /**
     * Passed to startActivityForResult by startForResult, so the returned result can be told apart
     * by this request code.
     */
    public static final int USER_SEARCH_REQUEST_CODE = 33;
    public static final String KEY_USERS = "users";
    public static final String KEY_USER = "user";

    protected AttendeesAdapter adapter;
    protected RecyclerView userListRecyclerView;

    protected View.OnClickListener userClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int position = userListRecyclerView.getChildAdapterPosition(view);
            User user = adapter.getItem(position);

            Intent data = new Intent();
            Bundle bundle;

            // The result reuses the launching intent's extras when there are any, so the caller
            // gets its own KEY_USERS list back alongside KEY_USER.
            if (getIntent() == null || getIntent().getExtras() == null) {
                bundle = new Bundle();
            }
            else {
                bundle = getIntent().getExtras();
            }

            bundle.putParcelable(KEY_USER, user);
            data.putExtras(bundle);

            setResult(RESULT_OK, data);
            finish();
        }
    };

    public static void start(Context context, List<AttendeeAdapterItem> users) {
        start(UserSearchActivity.class, context, users);
    }

    public static void start(Context context, ArrayList<User> users) {
        start(UserSearchActivity.class, context, users);
    }

    public static void startForResult(AppCompatActivity activity, List<AttendeeAdapterItem> users) {
        startForResult(UserSearchActivity.class, activity, users);
    }

    /**
     * These overloads take the Class to launch, so a subclass can reuse them for its own activity;
     * the AttendeeAdapterItem list is flattened to Users first.
     */
    protected static void start(Class activity, Context context, List<AttendeeAdapterItem> users) {
        Intent intent = new Intent(context, activity);
        intent.putParcelableArrayListExtra(KEY_USERS, convertToArrayList(users));
        context.startActivity(intent);
    }

    protected static void start(Class activity, Context context, ArrayList<User> users) {
        Intent intent = new Intent(context, activity);
        intent.putParcelableArrayListExtra(KEY_USERS, users);
        context.startActivity(intent);
    }

    protected static void startForResult(Class activity, AppCompatActivity context, List<AttendeeAdapterItem> users) {
        Intent intent = new Intent(context, activity);
        intent.putParcelableArrayListExtra(KEY_USERS, convertToArrayList(users));
        context.startActivityForResult(intent, USER_SEARCH_REQUEST_CODE);
    }

    public void onEventMainThread(ConnectionChangedEvent event) {
        // Null events, events without a user, or a missing adapter are ignored.
        if (event != null && event.getUser() != null && adapter != null) {
            adapter.updateUser(event.getUser());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate sets the layout and binds searchEditText, so it must run before the lines
        // below; the layout must also contain user_list.
        super.onCreate(savedInstanceState);

        userListRecyclerView = (RecyclerView) findViewById(R.id.user_list);
        userListRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        searchEditText.setHint(getHintResId());

        adapter = getAdapter();
        // An intent without KEY_USERS yields null here, and that null is passed to the adapter as
        // is.
        ArrayList<User> users = getIntent().getParcelableArrayListExtra(KEY_USERS);
        adapter.setAllItems(users);
        userListRecyclerView.setAdapter(adapter);
        userListRecyclerView.addItemDecoration(adapter.getHeaderDecor());

        // Registered only once the adapter is ready, and unregistered in onDestroy so the bus
        // drops this activity.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void search(String query) {
        adapter.search(query);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_user_search;
    }

    protected int getHintResId() {
        return R.string.SEARCH_HINT;
    }

    /**
     * Subclasses may override this to supply another adapter; passing userClickListener keeps taps
     * returning the chosen user.
     */
    protected AttendeesAdapter getAdapter() {
        return new AttendeesAdapter(this, userClickListener, true, false, false);
    }

    /**
     * Only an ArrayList input is read; null or any other List gives an empty list. Null items and
     * items wrapping a non-User are skipped, so [item(User A), null, item(other object)] becomes
     * [A].
     */
    protected static ArrayList<User> convertToArrayList(List<AttendeeAdapterItem> users) {
        ArrayList<User> usersAsArray;

        if (users != null && users instanceof ArrayList) {
            usersAsArray = new ArrayList<>();
            for (AttendeeAdapterItem user : users) {
                if (user != null && user.getObject() instanceof User) {
                    usersAsArray.add((User) user.getObject());
                }
            }
        }
        else {
            usersAsArray = new ArrayList<>();
        }

        return usersAsArray;
    }

}
