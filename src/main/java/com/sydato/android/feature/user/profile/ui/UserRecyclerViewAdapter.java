/*
 * Backs a RecyclerView list of users with sticky section headers and a row list that can be
 * searched and edited. Each row is an AttendeeAdapterItem that pairs a user with an integer view
 * type; placeholder rows hold null instead of a user. itemListAll holds the full set of rows.
 * itemList holds the rows on screen, which are either a copy of itemListAll or the search result
 * list. Bulk loads and searches end in onFinishedSettingAllItems, which adds a placeholder when
 * nothing is shown and redraws the list, while single-row edits change the same index in both
 * lists and send targeted notifications. View types choose the holder that is created and bound,
 * and getHeaderId turns them into header ids that group rows by incoming requests, last-name
 * initial or search section.
 */
package com.sydato.android.feature.user.profile.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderAdapter;
import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderDecoration;
import com.sydato.android.R;
import com.sydato.android.app.activity.attendees.AdjustIncomingRequestsEvent;
import com.sydato.android.app.activity.attendees.AttendeeAdapterItem;
import com.sydato.android.app.activity.attendees.AttendeeItemView;
import com.sydato.android.app.activity.attendees.LoadingFinishedListener;
import com.sydato.android.app.activity.attendees.ViewHolderAdjustIncomingRequest;
import com.sydato.android.app.activity.attendees.ViewHolderAttendee;
import com.sydato.android.app.activity.attendees.ViewHolderAttendeeAlertBanner;
import com.sydato.android.app.activity.attendees.ViewHolderNoIncomingRequest;
import com.sydato.android.app.activity.attendees.ViewHolderUser;
import com.sydato.android.component.ComponentRowHeader;
import com.sydato.android.rest.model.User;
import com.sydato.android.util.LocaleUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Subclasses supply the empty-view layout and may override the search hooks. T is the user type
 * that getItem returns, cast unchecked from each row's stored object.
 */
public abstract class UserRecyclerViewAdapter<T extends User> extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements StickyHeaderAdapter<UserRecyclerViewAdapter.StickyHeaderViewHolder> {

    /**
     * Holder for placeholder rows of types 11 and 12, which carry no user. onBindViewHolder leaves
     * these rows as inflated.
     */
    public static class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Header id scheme: -1 means no header and 0 groups incoming-request rows. Letter ids are the
     * alphabet index plus HEADER_ALPHABET_OFFSET, so the first letter gets 2 and never collides
     * with -1 or 0. Ids from 10000 up mark last names outside the alphabet and the three search
     * sections.
     */
    protected static final int HEADER_ID_NO_HEADER = -1;
    protected static final int HEADER_ID_INCOMING_REQUEST = 0;
    protected static final int HEADER_ALPHABET_OFFSET = 2;
    protected static final int HEADER_ID_OTHER = 10000;
    protected static final int HEADER_ID_SEARCH_ATTENDEES = 10001;
    protected static final int HEADER_ID_SEARCH_COMPANIES = 10002;
    protected static final int HEADER_ID_SEARCH_TITLES = 10003;

    protected Context context;
    protected LayoutInflater inflater;
    /**
     * After setAllItems or an empty search this is a separate copy of itemListAll. After a
     * non-empty search it is the same list object as itemListSearchFiltered, so an edit to one
     * shows in the other.
     */
    protected List<AttendeeAdapterItem> itemList = new ArrayList<>();
    /**
     * Full unfiltered rows, never holding the type 11 placeholder. The single-row edit methods
     * apply the same index here as in itemList.
     */
    protected List<AttendeeAdapterItem> itemListAll = new ArrayList<>();
    /**
     * Reused by every non-empty search, which clears, refills and sorts it in place.
     */
    protected List<AttendeeAdapterItem> itemListSearchFiltered = new ArrayList<>();
    protected View.OnClickListener onClickListener;
    protected AttendeeItemView.ItemActionListener itemActionListener;

    protected StickyHeaderDecoration headerDecor;
    protected LoadingFinishedListener loadingFinishedListener;
    protected abstract int getEmptyViewLayoutResource();
    /**
     * When true, rows of types 5 to 7 get last-name initial headers, and the header cache is
     * cleared on every full data change.
     */
    protected boolean showAlphabetHeaders;


    public UserRecyclerViewAdapter(Context context, View.OnClickListener onClickListener) {
        initialize(context, onClickListener, false);
    }

    public UserRecyclerViewAdapter(Context context, View.OnClickListener onClickListener, boolean showAlphabetHeaders) {
        initialize(context, onClickListener, showAlphabetHeaders);
    }

    /**
     * Both constructors call this. With alphabet headers, the observer clears the decoration's
     * header cache on notifyDataSetChanged so initials are recomputed after a reload or search.
     * Only onChanged is handled, so range notifications leave cached headers in place.
     */
    private void initialize(Context context, View.OnClickListener onClickListener, boolean showAlphabetHeaders) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.onClickListener = onClickListener;
        headerDecor = new StickyHeaderDecoration(this);
        this.showAlphabetHeaders = showAlphabetHeaders;
        if (this.showAlphabetHeaders) {
            registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    headerDecor.clearHeaderCache();
                }
            });

        }
    }

    /**
     * Rebuilds itemListAll from the given users, skipping nulls and tagging every row with
     * getAttendeeAdapterItemViewType. A null list yields no rows. itemList becomes a separate
     * copy, so the placeholder added by onFinishedSettingAllItems never enters itemListAll.
     */
    public void setAllItems(List<T> allItems) {
        itemListAll.clear();

        if (allItems != null) {
            for (T item: allItems) {
                if (item != null && item instanceof User) {
                    itemListAll.add(new AttendeeAdapterItem(item, getAttendeeAdapterItemViewType()));
                }
            }
        }

        itemList = new ArrayList<>(itemListAll);

        onFinishedSettingAllItems();
    }

    /**
     * Returns the live shown list, placeholder row included, not a copy.
     */
    public List<AttendeeAdapterItem> getAllItems() {
        return itemList;
    }

    /**
     * An empty or null query restores a copy of all rows. Otherwise each user row goes to
     * querySearchResult, which appends matches, and the matches are sorted by
     * AttendeeAdapterItem's natural order. If nothing matches, one type 12 row makes
     * onCreateViewHolder show the no-results layout. The filtered list is therefore never empty,
     * and the type 11 placeholder appears only for an empty query over no rows.
     */
    public void search(String query) {
        if (TextUtils.isEmpty(query)) {
            itemList = new ArrayList<>(itemListAll);
        } else {
            itemListSearchFiltered.clear();

            for (AttendeeAdapterItem item : itemListAll) {
                if (item != null
                        && item.getObject() != null
                        && item.getObject() instanceof User) {
                    querySearchResult(query, (User) item.getObject());
                }
            }

            // sort the matches
            Collections.sort(itemListSearchFiltered);

            // add an empty view if nothing matches the query
            if (itemListSearchFiltered.isEmpty()) {
                itemListSearchFiltered.add(
                        new AttendeeAdapterItem(
                                null,
                                12
                        )
                );
            }

            itemList = itemListSearchFiltered;
        }

        onFinishedSettingAllItems();
    }

    // Override the following 4 methods to control how search results are matched and shown.
    protected int getAttendeeAdapterItemViewType() {
        // Type 5 rows get ViewHolderUser and, with alphabet headers on, initial-letter headers.
        return 5;
    }
    /**
     * The holder returned here for types 8 to 10 is cast to ViewHolderUser in onBindViewHolder, so
     * overrides must return that class or a subclass.
     */
    protected RecyclerView.ViewHolder getSearchResultViewHolder(ViewGroup parent) {
        return new ViewHolderUser(parent);
    }
    /**
     * A user matches when the query occurs, ignoring case, in the first name, last name or display
     * name. Each matching user is added once as type 5, however many fields match.
     */
    protected void querySearchResult(String query, User user) {
        if (queryMatchFound(user.getFirstName(), query)
                || queryMatchFound(user.getLastName(), query)
                || queryMatchFound(user.getName(context), query)) {
            itemListSearchFiltered.add(
                    new AttendeeAdapterItem(
                            user,
                            5
                    )
            );
        }
    }
    /**
     * Null or empty name parts never match. For example, the query "ann" matches a name containing
     * "Joanne". Lowercasing uses the default locale.
     */
    protected boolean queryMatchFound(String nameComponent, String query) {
        return !TextUtils.isEmpty(nameComponent) && nameComponent.toLowerCase().contains(query.toLowerCase());
    }

    public void setItemActionListener(AttendeeItemView.ItemActionListener itemActionListener) {
        this.itemActionListener = itemActionListener;
    }

    /**
     * Returns null for positions past the end, for null rows and for placeholder rows, whose
     * object is null. A negative position passes the size check and throws from List.get.
     */
    public T getItem(int position) {
        return itemList != null && itemList.size() > position
                && itemList.get(position) != null
                ? (T)itemList.get(position).getObject()
                : null;
    }

    public void setLoadingFinishedListener(LoadingFinishedListener loadingFinishedListener) {
        this.loadingFinishedListener = loadingFinishedListener;
    }


    public StickyHeaderDecoration getHeaderDecor() {
        return headerDecor;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * Positions past the end and null rows report type 11. Because of this, shouldShowRowKeyline's
     * call for position + 1 on the last row resolves to no header instead of throwing.
     */
    @Override
    public int getItemViewType(int position) {
        // 11 is the empty view type
        return itemList != null && position < itemList.size() &&
                itemList.get(position) != null ?
                itemList.get(position).getViewType() :
                11;
    }

    /**
     * Types 3 and 4 share one holder class and differ only in the action set at bind time. Type 11
     * and any unlisted type fall back to the subclass's empty layout.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case 5:
                holder = new ViewHolderUser(parent);
                break;
            case 2:
                holder = new ViewHolderAttendee(parent);
                break;
            case 3:
                holder = new ViewHolderAdjustIncomingRequest(parent);
                break;
            case 4:
                holder = new ViewHolderAdjustIncomingRequest(parent);
                break;
            case 6:
            case 7:
                holder = new ViewHolderAttendee(parent);
                break;
            case 0:
                holder = new ViewHolderAttendeeAlertBanner(parent);
                break;
            case 1:
                holder = new ViewHolderNoIncomingRequest(parent);
                break;
            case 8:
            case 9:
            case 10:
                holder = getSearchResultViewHolder(parent);
                break;
            case 12:
                holder = createEmptyView(parent, getEmptyViewSearchLayoutResource());
                break;
            case 11:
            default:
                holder = createEmptyView(parent);
        }

        return holder;
    }

    /**
     * Every user-row type is cast to ViewHolderUser, so the holders created for those types must
     * be of that class. The keyline flag hides the divider before a section change, and the
     * last-row flag is also gated by shouldShowRowKeylineLast. Types 0, 1, 11 and 12 need no data.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case 2:
            case 6:
            case 7:
            case 5:
            case 8:
            case 9:
            case 10:
                final boolean isLastPosition = position == getItemCount() - 1;
                ((ViewHolderUser)holder).configure(
                        itemActionListener,
                        onClickListener,
                        (User)itemList.get(position).getObject(),
                        shouldShowRowKeyline(position),
                        isLastPosition && shouldShowRowKeylineLast());
                break;
            case 3:
                ((ViewHolderAdjustIncomingRequest)holder).configure(
                        AdjustIncomingRequestsEvent.IncomingRequestViewAction.VIEW_ALL);
                break;
            case 4:
                ((ViewHolderAdjustIncomingRequest)holder).configure(AdjustIncomingRequestsEvent.IncomingRequestViewAction.VIEW_LESS);
                break;
            case 0:
            default:
                break;
        }
    }

    protected boolean shouldShowRowKeylineLast() {
        return true;
    }

    /**
     * Draws a divider only between two rows of the same section. Example: with alphabet headers
     * and 'a' at index 0, last names starting A, A, B get ids 2, 2, 3. Row 0 shows a keyline and
     * row 1 does not. The last row never qualifies here.
     */
    protected boolean shouldShowRowKeyline(int position) {
        return getHeaderId(position) == getHeaderId(position + 1) && position != getItemCount() - 1;
    }

    protected int getEmptyViewSearchLayoutResource() {
        return R.layout.view_no_search_results;
    }

    @Override
    public int getItemCount() {
        return itemList == null ? 0 : itemList.size();
    }

    /**
     * Letter ids apply only to types 5 to 7 with alphabet headers on and a non-empty last name;
     * otherwise these rows get no header. The first character of the lowercased last name is
     * looked up in the local alphabet. If 'b' is at index 1, a B surname gets 1 + 2 = 3, while a
     * character outside the alphabet gets HEADER_ID_OTHER.
     */
    @Override
    public long getHeaderId(final int position) {
        long headerId = HEADER_ID_NO_HEADER;

        switch (getItemViewType(position)) {
            case 1:
            case 2:
            case 3:
            case 4:
                headerId = HEADER_ID_INCOMING_REQUEST;
                break;
            case 5:
            case 6:
            case 7:
                final T item = getItem(position);
                if (showAlphabetHeaders && item != null && !TextUtils.isEmpty(item.getLastName())) {
                    if (!LocaleUtil.getLocalAlphabet(context).contains(item.getLastName().toLowerCase().charAt(0))) {
                        headerId = HEADER_ID_OTHER;
                    } else {
                        headerId = LocaleUtil.getLocalAlphabet(context).indexOf(item.getLastName().toLowerCase().charAt(0)) + HEADER_ALPHABET_OFFSET;
                    }
                }
                break;
            case 8:
                headerId = HEADER_ID_SEARCH_ATTENDEES;
                break;
            case 9:
                headerId = HEADER_ID_SEARCH_COMPANIES;
                break;
            case 10:
                headerId = HEADER_ID_SEARCH_TITLES;
                break;
        }

        return headerId;
    }

    @Override
    public StickyHeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        // The ComponentRowHeader is both the holder's root view and the TextView it fills.
        TextView textView = new ComponentRowHeader(context, null);
        final StickyHeaderViewHolder viewholder = new StickyHeaderViewHolder(textView);

        return viewholder;
    }

    @Override
    public void onBindHeaderViewHolder(final StickyHeaderViewHolder viewholder, int position) {
        T item = getItem(position);
        String name = "";
        switch ((int)getHeaderId(position)) {
            case (int) HEADER_ID_NO_HEADER:
                break;
            case (int) HEADER_ID_INCOMING_REQUEST:
                name = context.getResources().getString(R.string.INCOMING_REQUESTS);
                break;
            case (int) HEADER_ID_SEARCH_ATTENDEES:
                name = context.getResources().getString(R.string.ATTENDEE_SEARCH_ATTENDEES);
                break;
            case (int) HEADER_ID_SEARCH_COMPANIES:
                name = context.getResources().getString(R.string.ATTENDEE_SEARCH_COMPANIES);
                break;
            case (int) HEADER_ID_SEARCH_TITLES:
                name = context.getResources().getString(R.string.ATTENDEE_SEARCH_TITLES);
                break;
            case (int) HEADER_ID_OTHER:
                name = "#";
                break;
            default:
                name = item.getLastName().substring(0, 1);
        }

        if (viewholder.getTextView() != null) {
            viewholder.getTextView().setText(name);
        }
    }

    /**
     * Inserts at the same index in itemListAll and itemList, so position must be within both
     * lists' bounds or List.add throws IndexOutOfBoundsException. While a search is shown, this
     * also inserts into itemListSearchFiltered, since it is the same object.
     */
    public void addItem(final AttendeeAdapterItem adapterItem, int position) {
        itemListAll.add(position, adapterItem);
        if (itemList != null) {
            itemList.add(position, adapterItem);

            notifyItemInserted(position);
            onLoadingFinished();
        }
    }

    public void addItem(final T item, int viewType, int position) {
        addItem(new AttendeeAdapterItem(item, viewType), position);
    }

    public void addItem(final T item, int viewType) {
        // Appends at the end of the shown list, or at the end of itemListAll when that is
        // shorter, and inserts into both lists at that index.
        addItem(item, viewType, Math.min(itemList.size(), itemListAll.size()));
    }



    public void addItems(final List<AttendeeAdapterItem> adapterItems, final int position) {
        // Inserting past the end is ignored; at the end, the items are appended.
        if (adapterItems == null || adapterItems.isEmpty() || position > getItemCount()) {
            return;
        }

        for (int i = 0; i < adapterItems.size(); i++) {
            itemListAll.add(position + i, adapterItems.get(i));
            if (itemList != null) {
                itemList.add(position + i, adapterItems.get(i));
            }
        }

        if (itemList != null) {
            notifyItemRangeInserted(position, adapterItems.size());
            onLoadingFinished();
        }
    }

    /**
     * itemListAll is always trimmed at position and throws if position is outside it. itemList is
     * trimmed, and observers told, only when position lies inside it.
     */
    public void removeItem(int position) {
        itemListAll.remove(position);
        if (itemList != null && position < itemList.size()) {
            itemList.remove(position);

            notifyItemRemoved(position);
            onLoadingFinished();
        }
    }

    /**
     * Removes every row whose user equals item, by equals, from both lists. itemListAll is trimmed
     * without notifications, while each removal from itemList sends its own notifyItemRemoved and
     * listener call, so n duplicates give n notifications.
     */
    public void removeItem(final T item) {
        if (item == null || (!(item instanceof User))) {
            return;
        }

        Iterator<AttendeeAdapterItem> iter = itemListAll.iterator();
        int i = 0;
        while (iter.hasNext()) {
            AttendeeAdapterItem adapterItem = iter.next();
            if (adapterItem != null
                    && adapterItem.getObject() != null
                    && adapterItem.getObject() instanceof  User
                    && adapterItem.getObject().equals(item)) {
                iter.remove();
            }
            i ++;
        }

        iter = itemList.iterator();
        i = 0;
        while (iter.hasNext()) {
            AttendeeAdapterItem adapterItem = iter.next();
            if (adapterItem != null
                    && adapterItem.getObject() != null
                    && adapterItem.getObject() instanceof  User
                    && adapterItem.getObject().equals(item)) {
                iter.remove();

                // i is not advanced past a removed entry, so it stays the row's current adapter
                // position.
                notifyItemRemoved(i);
                onLoadingFinished();
                continue;
            }
            i++;
        }
    }

    public void removeItemsInRange(int positionStart, int itemCount) {
        // Ranges that reach past the last row are rejected. itemListAll is only trimmed when it
        // holds the whole range.
        if (itemCount <= 0 || positionStart < 0 || positionStart + itemCount > getItemCount()) {
            return;
        }

        if (itemListAll != null && positionStart + itemCount <= itemListAll.size()) {
            // subList(...).clear() removes the range from the backing list in one step.
            itemListAll.subList(positionStart, positionStart + itemCount).clear();
        }

        if (itemList != null) {
            itemList.subList(positionStart, positionStart + itemCount).clear();
        }

        if (itemList != null) {
            notifyItemRangeRemoved(positionStart, itemCount);
            onLoadingFinished();
        }
    }

    public void changeItem(final T item, int viewType, int position) {
        changeItem(new AttendeeAdapterItem(item, viewType), position);
    }

    /**
     * Replaces the row by removing and re-adding at the same index, so position must be valid in
     * both lists. A single notifyItemChanged then refreshes that row.
     */
    public void changeItem(final AttendeeAdapterItem adapterItem, int position) {
        itemListAll.remove(position);
        itemListAll.add(position, adapterItem);
        if (itemList != null) {
            itemList.remove(position);
            itemList.add(position, adapterItem);
        }
        notifyItemChanged(position);
        onLoadingFinished();
    }

    public List<User> getAllUsers() {
        return getAllUsers(false);
    }

    /**
     * Returns one entry per shown row in row order, so index i matches adapter position i.
     * Placeholders, non-user objects and, when excludeIncomingRequests is true, type 2 rows appear
     * as null instead of being dropped.
     */
    public List<User> getAllUsers(boolean excludeIncomingRequests) {
        List<User> users = new ArrayList<>();

        for (AttendeeAdapterItem item: itemList) {
            if (item == null
                    || item.getObject() == null
                    || (excludeIncomingRequests && item.getViewType() == 2)) {
                users.add(null);
            } else {
                users.add(item.getObject() instanceof User ? (User) item.getObject() : null);
            }
        }

        return users;
    }


    /**
     * Replaces each row whose user equals updatedContact with a new item that keeps the row's view
     * type. Positions are gathered first and changed afterwards because changeItem edits itemList,
     * which would break the for-each loop. HashMap order does not matter, since each change keeps
     * the list size.
     */
    public void updateUser(final User updatedContact) {
        if (updatedContact == null || itemList == null || itemList.isEmpty()) {
            return;
        }

        Map<Integer, AttendeeAdapterItem> itemsToChange = new HashMap<>();

        int i = 0;
        for (AttendeeAdapterItem item: itemList) {
            if (item != null && item.getObject() != null && item.getObject() instanceof User && item.getObject().equals(updatedContact)) {
                itemsToChange.put(i, new AttendeeAdapterItem<User>(updatedContact, item.getViewType()));
            }
            i ++;
        }

        for (Map.Entry<Integer, AttendeeAdapterItem> entry : itemsToChange.entrySet()) {
            changeItem(entry.getValue(), entry.getKey());
        }
    }

    /**
     * A single placeholder row, whose object is null, also counts as empty.
     */
    public boolean isEmpty() {
        return getItemCount() == 0 || (getItemCount() == 1 && getItem(0) == null);
    }

    /**
     * Shared ending of setAllItems and search. It adds a type 11 placeholder when
     * shouldShowEmptyView allows, redraws everything (which clears the header cache when alphabet
     * headers are on) and reports the user list.
     */
    protected void onFinishedSettingAllItems() {
        if (shouldShowEmptyView()) {
            itemList.add(new AttendeeAdapterItem(null, 11));
        }

        notifyDataSetChanged();
        onLoadingFinished();
    }

    protected boolean shouldShowEmptyView() {
        return itemList.isEmpty();
    }

    /**
     * Sizes the placeholder to the parent's current height so it fills the visible list; that
     * height is 0 before the RecyclerView is laid out.
     */
    protected EmptyViewHolder createEmptyView(ViewGroup parent, int layoutResource) {
        final View emptyView = inflater.inflate(layoutResource, parent, false);
        emptyView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, parent.getHeight()
        ));

        return new EmptyViewHolder(emptyView);
    }

    protected EmptyViewHolder createEmptyView(ViewGroup parent) {
        return createEmptyView(parent, getEmptyViewLayoutResource());
    }

    /**
     * Passes a fresh getAllUsers() list, nulls included, to the listener after every load, search
     * and row edit.
     */
    protected void onLoadingFinished() {
        if (loadingFinishedListener != null) {
            loadingFinishedListener.onFinished(getAllUsers());
        }
    }


    /**
     * The constructor casts itemView to TextView, so only a TextView may be passed.
     */
    public static class StickyHeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView textView;

        public StickyHeaderViewHolder(View itemView) {
            super(itemView);
            this.textView = (TextView) itemView;
        }

        public TextView getTextView() {
            return textView;
        }
    }

}
