/*
 * Provides the two pages of one ViewPager: the attendees layout at position 0 and the connections
 * layout at position 1, in the order the constructor adds them. Each time a page is instantiated,
 * a new adapter is built and handed to that page's container view. The click listeners turn a
 * tapped row into an adapter position through the page's RecyclerView, open the user's public
 * profile, and then notify the optional ItemSelectedListener. The page-view getters return null
 * until the page exists.
 */
package com.sydato.android.app.activity.attendees;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.sydato.android.R;
import com.sydato.android.app.activity.attendees.publicprofile.PublicProfileActivity;
import com.sydato.android.rest.model.User;
import com.sydato.android.ui.view.PageImpl;
import com.sydato.android.ui.view.ViewPagerAdapter;

/***
 * AttendeesPagerAdapter handles the attendees list and the connections list for one viewpager.
 */

public class AttendeesPagerAdapter extends ViewPagerAdapter {

    private final Context mContext;
    private AttendeesAdapter mAttendeesAdapter;
    private AttendeesConnectionsAdapter mConnectionsAdapter;
    private ItemSelectedListener mItemSelectedListener;

    /**
     * Resolves the row's position through page 0's container view, so a click assumes that page
     * has been instantiated.
     */
    private View.OnClickListener attendeeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int clickedPosition = getAttendeesListView().getChildAdapterPosition(view);
            User clickedUser = mAttendeesAdapter.getItem(clickedPosition);
            PublicProfileActivity.start(mContext, clickedUser);
            if (mItemSelectedListener != null) {
                mItemSelectedListener.onItemSelected();
            }
        }
    };

    private View.OnClickListener connectionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int clickedPosition = getAttendeesConnectionListView().getChildAdapterPosition(view);
            User clickedUser = mConnectionsAdapter.getItem(clickedPosition);
            PublicProfileActivity.start(mContext, clickedUser);
            if (mItemSelectedListener != null) {
                mItemSelectedListener.onItemSelected();
            }
        }
    };


    /**
     * Page order matters: instantiateItem, getPageTitle and the two getters all assume index 0 is
     * attendees and index 1 is connections.
     */
    public AttendeesPagerAdapter(Context context) {
        super(context);
        mContext = context;
        add(R.layout.view_attendees_list);
        add(R.layout.view_attendees_connection_list);
    }

    @Override
    public View instantiateItem(ViewGroup container, int position) {
        // Every instantiation replaces the stored adapter, so updateAttendee and the getters reach
        // only the latest one. If the view has an unexpected type, the cast error is printed and
        // the page keeps no adapter.
        View view = super.instantiateItem(container, position);
        try {
            if (position == 0) {
                AttendeesListContainerView attendeesList = (AttendeesListContainerView) view;
                mAttendeesAdapter = new AttendeesAdapter(mContext, attendeeClickListener);
                attendeesList.setAdapter(mAttendeesAdapter);
            } else if (position == 1) {
                AttendeesConnectionListContainerView attendeesConnectionList = (AttendeesConnectionListContainerView) view;
                mConnectionsAdapter = new AttendeesConnectionsAdapter(mContext, connectionClickListener);
                attendeesConnectionList.setAdapter(mConnectionsAdapter);
            }
        } catch (ClassCastException e) {
            e.printStackTrace();
        }

        return view;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Any position other than 0 gets the CONNECTIONS title.
        return  (position == 0) ? mContext.getResources().getString(R.string.ALL) :
                mContext.getResources().getString(R.string.CONNECTIONS);
    }

    public void setItemSelectedListener(ItemSelectedListener mItemSelectedListener) {
        this.mItemSelectedListener = mItemSelectedListener;
    }

    /**
     * A null user is ignored; otherwise the user is passed to whichever adapters have been created
     * so far.
     */
    public void updateAttendee (User user) {
        if (user != null) {
            if (mAttendeesAdapter != null) {
                mAttendeesAdapter.updateUser(user);
            }
            if (mConnectionsAdapter != null) {
                mConnectionsAdapter.updateUser(user);
            }
        }
    }

    public AttendeesAdapter getAttendeesAdapter() {
        return mAttendeesAdapter;
    }

    public AttendeesConnectionsAdapter getConnectionsAdapter() {
        return mConnectionsAdapter;
    }

    protected void add(int layoutId) {
        addPage(new PageImpl(layoutId));
    }

    /**
     * Returns null when page 0 is absent, its view has not been created, or the view is of another
     * type. Both exceptions are printed and swallowed.
     */
    protected AttendeesListContainerView getAttendeesListView() {
        try {
            PageImpl page = (PageImpl) getItem(0);
            if (page != null && page.getView() != null) {
                return  (AttendeesListContainerView) (page.getView());
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch (ClassCastException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Same rules as getAttendeesListView, applied to page 1.
     */
    protected AttendeesConnectionListContainerView getAttendeesConnectionListView() {
        try {
            PageImpl page = (PageImpl) getItem(1);
            if (page != null && page.getView() != null) {
                return  (AttendeesConnectionListContainerView) (page.getView());
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch (ClassCastException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Called after a profile has been opened from either list.
     */
    public interface ItemSelectedListener {
        void onItemSelected();
    }

}
