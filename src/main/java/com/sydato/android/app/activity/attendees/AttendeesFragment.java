/*
 * Hosts the attendees screen as a retained fragment and wires the action bar to its AttendeesView.
 * The action bar search filter forwards expand, text changes and collapse to the view, and the
 * options menu adds a refresh button plus, when login is enabled, an avatar menu. A refresh
 * started from the button swaps the button for a progress view until an AttendeesLoadedEvent
 * arrives; that event is only received between onResume and onPause, while the fragment is
 * registered on the EventBus. Every lookup of the view casts getView() to AttendeesView, so the
 * root of the inflated layout must be one.
 */
package com.sydato.android.app.activity.attendees;

import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.sydato.android.R;
import com.sydato.android.app.fragment.ModuleFragment;
import com.sydato.android.controller.ActionBarFilter;
import com.sydato.android.controller.Build;
import com.sydato.android.feature.user.profile.misc.AttendeesLoadedEvent;
import com.sydato.android.guide.GuideMenuItem;
import com.sydato.android.util.DrawableUtil;
import com.sydato.android.util.GuideUtil;

import de.greenrobot.event.EventBus;

import java.util.List;

public class AttendeesFragment extends ModuleFragment {

    private Menu mOptionsMenu;
    private MenuItem searchMenuItem;

    /**
     * Created with the instance, so with a retained fragment the filter and its listener outlive
     * the activity.
     */
    private final ActionBarFilter mSearchFilter = new ActionBarFilter(R.string.SEARCH_ATTENDEES);

    private View mAttendeesView;

    // The search filter for the action bar.
    private ActionBarFilter.Listener actionBarFilterListener = new ActionBarFilter.Listener() {

        @Override
        public void expand() {
            // getView() is null before onCreateView and after onDestroyView, so search events then
            // do nothing.
            final AttendeesView attendeesView = (AttendeesView) getView();
            if (attendeesView != null) {
                attendeesView.onAttendeeSearchStarted();
            }
        }

        @Override
        public void filter(String filterText) {
            final AttendeesView attendeesView = (AttendeesView) getView();
            if (attendeesView != null) {
                attendeesView.search(filterText);
            }
        }

        @Override
        public void collapse() {
            final AttendeesView attendeesView = (AttendeesView) getView();
            if (attendeesView != null) {
                attendeesView.onAttendeeSearchFinished();
            }
        }
    };

    /**
     * Called by EventBus on the main thread; it only clears the progress view, whether or not the
     * load was started from the button.
     */
    public void onEventMainThread(AttendeesLoadedEvent event) {
        setRefreshActionButtonState(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // With setRetainInstance the fragment survives recreation; the view is released in
        // onDestroyView, so it is inflated again for the new activity.
        if (mAttendeesView == null) {
            mAttendeesView = inflater.inflate(R.layout.view_attendees, container, false);
        }
        setTitle();

        return mAttendeesView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance lets the fragment live past a configuration change.
        this.setRetainInstance(true);
        mSearchFilter.setListener(actionBarFilterListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mAttendeesView = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        mOptionsMenu = menu;
        mSearchFilter.onCreateOptionsMenu(menu, inflater);

        // The item under R.id.no_action is handed to the view as the search item; it is looked up
        // after the filter has added its items to the menu.
        searchMenuItem = mOptionsMenu.findItem(R.id.no_action);
        final AttendeesView attendeesView = (AttendeesView) getView();
        if (attendeesView != null) {
            attendeesView.setSearchMenuItem(searchMenuItem);
        }

        addRefreshMenuItem(menu);

        // The avatar menu is inflated only if no avatarMenu item exists yet, so creating the menu
        // again does not add it twice.
        if (Build.isLoginEnabled(getContext())) {
            MenuItem menuItem = menu.findItem(R.id.avatarMenu);
            if (menuItem == null) {
                inflater.inflate(R.menu.avatar_menu, menu);
            }
        }

        super.onCreateOptionsMenu(menu, inflater);

        // Each menu creation starts a refresh that is not marked as user-started, so no progress
        // view is shown for it.
        refresh();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The refresh item starts a user refresh, which shows the progress view; other items go to
        // the base class.
        if (item.getItemId() == R.id.refresh) {
            return refresh(true);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause limits AttendeesLoadedEvent delivery to
        // the resumed fragment.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    private void setTitle() {
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(true);

        // Uses the name of the first menu item whose purpose is Attendees; a missing or empty
        // list, a null first item or an empty name falls back to the ATTENDEES string.
        List<GuideMenuItem> attendeesMenuItems = GuideUtil.getMenuItemsWithPurpose(getContext(), "Attendees");
        //We just need to check if the first items has a name.
        // We'll assume that if any item lacks a name, then they all lack a name.
        if (!(attendeesMenuItems == null || attendeesMenuItems.isEmpty() || attendeesMenuItems.get(0) == null || TextUtils.isEmpty(attendeesMenuItems.get(0).getName()))) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(attendeesMenuItems.get(0).getName());
        } else {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getContext().getResources().getString(R.string.ATTENDEES));
        }
    }

    private void addRefreshMenuItem(Menu menu) {
        // Added in group 0 with order 10 under R.id.refresh, the id that onOptionsItemSelected and
        // setRefreshActionButtonState look for.
        MenuItem refreshItem = menu.add(0, R.id.refresh, 10, R.string.MENU_REFRESH);
        refreshItem.setIcon(DrawableUtil.tint(getContext(), R.drawable.ic_action_refresh, R.color.navbar_icon_primary));
        MenuItemCompat.setShowAsAction(refreshItem, 2);
    }

    private boolean refresh() {
        return refresh(false);
    }

    /**
     * Returns true in every case, so a press of the refresh item counts as handled.
     */
    private boolean refresh(boolean fromUser) {
        if (fromUser) {
            setRefreshActionButtonState(true);
        }

        AttendeesView attendeesView = (AttendeesView) getView();
        if (attendeesView != null) {
            attendeesView.refresh(fromUser);
        }

        return true;
    }

    /**
     * Does nothing before the options menu exists; a null action view puts the normal refresh icon
     * back.
     */
    private void setRefreshActionButtonState(boolean refreshing) {
        if (mOptionsMenu != null) {
            final MenuItem refreshItem = mOptionsMenu.findItem(R.id.refresh);
            if (refreshItem != null) {
                if (refreshing) {
                    // While refreshing, the refresh item shows the actionbar_progress layout in
                    // place of its icon.
                    MenuItemCompat.setActionView(refreshItem, R.layout.actionbar_progress);
                } else {
                    MenuItemCompat.setActionView(refreshItem, (View) null);
                }
            }
        }
    }

}
