package com.sydato.android.feed.ui;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sydato.android.MyScheduleItemDao;
import com.sydato.android.R;
import com.sydato.android.app.activity.guide.details.session.EventLimitedData;
import com.sydato.android.app.activity.guide.details.session.EventStatusViewModel;
import com.sydato.android.model.MyScheduleData;
import com.sydato.android.model.MyScheduleDataImpl;
import com.sydato.android.model.ScheduleRowData;
import com.sydato.android.persistence.GuidebookDatabase;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.ui.view.RelativeLayoutWithCheckedState;
import com.sydato.android.ui.view.ScheduleDetailsView;
import com.sydato.android.ui.view.TrackColorCircles;
import com.sydato.android.util.DateUtil;
import com.sydato.android.util.NowPositionCalculator;
import com.sydato.android.util.ScheduleUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTimeZone;

/**
 * Binds ScheduleRowData rows to session cards. Positions index rowData directly, so every
 * position-based method throws when it is out of range.
 */
public class ScheduleRecyclerCursorAdapter extends RecyclerView.Adapter<ScheduleRecyclerCursorAdapter.ViewHolder> {


    /**
     * Interface to register ItemClick blocks for the rows in the list.
     */
    public interface onAddToMyScheduleListener {
        void onAddToMySchedule(Context context, int position);
    }


    /**
     * Interface to register ItemClick blocks for the rows in the list.
     */
    public interface onRowSelectionListener {
        void onItemClicked(Context context, int position);
    }

    private Context context;
    private LayoutInflater inflater;
    private Cursor cursor;
    private List<ScheduleRowData> rowData = new ArrayList<>();
    private Set<Integer> checkedScheduleItemPosition;
    private DateTimeZone dateTimeZone;
    private onAddToMyScheduleListener listener;
    private onRowSelectionListener rowSelectionListener;
    private MyScheduleItemDao myScheduleItemDao;
    private boolean showHeaders;
    private boolean displayAddSessionButton;
    private NowPositionCalculator nowPositionCalculator;

    public ScheduleRecyclerCursorAdapter(Context context, Cursor cursor, DateTimeZone dateTimeZone, List<ScheduleRowData> rowData, boolean showHeaders) {
        initialize(context, cursor, dateTimeZone, rowData, showHeaders, true);
    }

    public ScheduleRecyclerCursorAdapter(Context context, Cursor cursor, DateTimeZone dateTimeZone, List<ScheduleRowData> rowData, boolean showHeaders, boolean displayAddSessionButton) {
        initialize(context, cursor, dateTimeZone, rowData, showHeaders, displayAddSessionButton);
    }

    private void initialize(Context context, Cursor cursor, DateTimeZone dateTimeZone, List<ScheduleRowData> rowData, boolean showHeaders, boolean displayAddSessionButton) {
        this.context = context;
        // Each adapter opens its own database session to read alarm state for rows.
        this.myScheduleItemDao = new GuidebookDatabase(context).newAppSession().getMyScheduleItemDao();
        this.inflater = LayoutInflater.from(context);
        this.cursor = cursor;
        this.checkedScheduleItemPosition = new HashSet<>();
        this.rowData = rowData;
        // The calculator is built from the initial cursor and rows. refresh() rebuilds it from the
        // new cursor and rows.
        this.nowPositionCalculator = new NowPositionCalculator(cursor, rowData, dateTimeZone);
        this.dateTimeZone = dateTimeZone;
        this.showHeaders = showHeaders;
        this.displayAddSessionButton = displayAddSessionButton;

        // The observer recomputes alarm text for every row on each full data change, so refresh()
        // and any notifyDataSetChanged() call re-query the schedule DAO for all rows.
        this.registerAdapterDataObserver(observer);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = inflater.inflate(R.layout.item_session_card, parent, false);
        setClipping(view);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(ScheduleRecyclerCursorAdapter.ViewHolder holder, final int position) {
        // Retrieve the object
        ScheduleRowData scheduleData = rowData.get(position);

        // Get the details view ad set the data to it
        holder.eventTitle.setText(scheduleData.eventTitleString);
        holder.eventStartTime.setText(scheduleData.eventStartTimeString);
        holder.detailsView.setDetails(context, scheduleData, displayAddSessionButton);

        if (!TextUtils.isEmpty(scheduleData.eventEndTimeString)) {
            holder.eventEndTime.setVisibility(View.VISIBLE);
            holder.eventEndTime.setText(scheduleData.eventEndTimeString);
        } else {
            holder.eventEndTime.setVisibility(View.GONE);
        }


        if ((scheduleData.trackColorsList == null) || (scheduleData.trackColorsList.size() == 0)) {
            holder.tracks.setVisibility(View.GONE);
        } else {
            holder.tracks.setVisibility(View.VISIBLE);
            holder.tracks.setColors(scheduleData.trackColorsList);
        }


        setSelectionIndicatorClickListener(position, holder);
        setCheckedAttribute(position, holder);
        setCheckVisibility(position, holder);
        setRowSelectionListener(position, holder);

        // Code for giving the card an offset to form the Date header.
        boolean first = position == 0;
        boolean last = position == getItemCount() - 1;

        // A fresh MyScheduleDataImpl is built for each call; see getMyScheduleDataFrom.
        int size = getMyScheduleDataFrom(position).getPositions().size();


        boolean showHeader;

        if (showHeaders) {
            // With headers on, a header shows on the first row and wherever the header id differs
            // from the previous row's. The first-row check runs before position - 1 is read, so
            // index -1 is never used.
            showHeader = first || (size > 0 && getHeaderId(position) != getHeaderId(position - 1));
        } else {
            // With headers off, the first row gets a header only when its start date is not today,
            // and a later row only when size exceeds one and its header id changes. The size here
            // comes from a single position list, so that second branch depends on what
            // MyScheduleDataImpl reports for one position.
            showHeader = (first && !DateUtil.isToday(getMyScheduleDataFrom(position).getStartDate(position))) || (size > 1 && getHeaderId(position) != getHeaderId(position - 1));
        }
        holder.header.setVisibility(showHeader ? View.VISIBLE : View.GONE);
        holder.header.setText(scheduleData.headerTextString);


        // The divider shows only between rows sharing a header id. The last row is tested first so
        // that position + 1 is never read past the end.
        holder.divider.setVisibility(!last && getHeaderId(position) == getHeaderId(position + 1) ? View.VISIBLE : View.GONE);
    }

    public ScheduleRowData getItem(int position) {
        return rowData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return rowData.get(position).eventId;
    }

    @Override
    public int getItemCount() {
        return rowData.size();
    }

    /**
     * Replaces the cursor, row list and time zone, then triggers a full rebind. The list is stored
     * by reference, not copied.
     */
    public void refresh(Cursor freshCursor, DateTimeZone dateTimeZone, List<ScheduleRowData> rowData) {
        this.cursor = freshCursor;
        this.rowData = rowData;
        this.dateTimeZone = dateTimeZone;
        this.nowPositionCalculator = new NowPositionCalculator(freshCursor, rowData, dateTimeZone);
        this.notifyDataSetChanged();
    }


    /**
     * Children may draw outside the card bounds. The cast assumes the inflated root is a
     * ViewGroup.
     */
    private void setClipping(View view) {
        ((ViewGroup)view).setClipChildren(false);
    }

    public long getHeaderId(int position) {
        return rowData.get(position).headerId;
    }

    public int getNowPosition() {
        return nowPositionCalculator.calculate();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView eventTitle;
        private final TextView eventStartTime;
        private final TextView eventEndTime;
        private final TrackColorCircles tracks;
        private final RelativeLayoutWithCheckedState row;
        private final View selectionIndicator;
        private final View divider;
        private final ScheduleDetailsView detailsView;
        private final TextView header;

        public ViewHolder(View itemView) {
            super(itemView);
            eventTitle = (TextView) itemView.findViewById(R.id.eventTitle);
            eventStartTime = (TextView) itemView.findViewById(R.id.eventStartTime);
            eventEndTime = (TextView) itemView.findViewById(R.id.eventEndTime);
            detailsView = new ScheduleDetailsView(itemView);
            tracks = (TrackColorCircles) itemView.findViewById(R.id.tracks_view);
            row = (RelativeLayoutWithCheckedState)itemView.findViewById(R.id.schedule_item_row);
            selectionIndicator = (View)itemView.findViewById(R.id.myAlertImageClickRegion);
            divider = itemView.findViewById(R.id.divider);
            header = (TextView) itemView.findViewById(R.id.sectionHeader);
        }

    }

    private RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            // Alarm text is written into the shared row objects before the observer's default
            // handling runs.
            for (ScheduleRowData data : rowData) {
                data.alarmString = ScheduleUtil.getAlarmText(data.eventId, myScheduleItemDao, context, false, true);
            }
            super.onChanged();

        }
    };

    /**
     * Helper method for configuring check or selection indicator in a row
     * @param position position of the row
     * @param holder holder of the row
     */
    public void setCheckVisibility(int position, ViewHolder holder){
        // Retrieve the row
        ScheduleRowData scheduleRowData = rowData.get(position);

        // Allow/Disallow check for disabled events
        EventLimitedData event = scheduleRowData.eventLimitedData;
        // Only events that allow registration show the add indicator.
        boolean enabled = event.getCanRegister();

        // Show/Hide check
        holder.selectionIndicator.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }


    /**
     * Helper method to determine if Row check is allowed
     * @param position position of the row
     * @return {@code True} if the check is allowed.
     */
    public boolean isCheckItemAllowed(int position) {

        // Retrieve the row
        ScheduleRowData scheduleRowData = rowData.get(position);

        // Check if a sign up operation is permitted
        // for the activity
        if (!scheduleRowData.allowAdd) {
            return false;
        }


        // Allow/Disallow check for disabled events
        EventLimitedData event = scheduleRowData.eventLimitedData;

        // Check if it is okay to perform an operation
        final boolean allowAdd;
        // A row may be added or removed when the user is logged in, or when the event is neither
        // limited nor requires login.
        SessionState state = SessionState.getInstance(inflater.getContext());
        if (
                state.isUserLoggedIn()
                        || (!event.getIsLimited() && !event.getIsRequireLogin())
                ) {
            allowAdd = true;
        } else {
            allowAdd = false;
        }

        // Exit if not allowed
        if (!allowAdd) {
            return false;
        }

        // Check for limits and status
        if (event.getIsLimited()) {
            EventStatusViewModel status = new EventStatusViewModel(event);
            // A full limited event can still be removed by a user who already added it, but cannot
            // be added by anyone else.
            if (status.isEventFull()) {
                // Event is full but we are in My Schedule hence
                // cancelling is allowed and signing up is not
                if (scheduleRowData.isAdded) {
                    return true;
                } else {
                    return false;
                }
            }
        }

        // All checks pass
        return true;
    }


    /**
     * Helper method to build the message shown when a row is clicked
     * @param position position of the row
     * @return A message which can be used to display as a Toast.
     * An empty message implies no message is to be sent.
     */
    public String getItemClickToastMessage(int position) {
        // Retrieve the row
        ScheduleRowData scheduleRowData = rowData.get(position);

        // Check if a sign up operation is permitted
        // for the activity
        if (!scheduleRowData.allowAdd) {
            return "";
        }


        // Allow/Disallow check for disabled events
        EventLimitedData event = scheduleRowData.eventLimitedData;

        // Check if it is okay to perform an operation
        final boolean allowAdd;
        SessionState state = SessionState.getInstance(inflater.getContext());
        if (
                state.isUserLoggedIn()
                        || (!event.getIsLimited() && !event.getIsRequireLogin())
                ) {
            allowAdd = true;
        } else {
            allowAdd = false;
        }

        // Exit if not allowed
        if (!allowAdd) {
            return inflater.getContext().getString(R.string.SIGN_IN_TO_ADD_SESSION);
        }

        // Check for limits and status
        if (event.getIsLimited() && new EventStatusViewModel(event).isEventFull()) {
            return inflater.getContext().getString(R.string.EVENT_FULL);
        }

        // An empty string means no toast should be shown.
        return "";
    }

    public boolean getIsItemLimited(int position) {
        // Retrieve the row
        ScheduleRowData scheduleRowData = rowData.get(position);

        // Allow/Disallow check for disabled events
        EventLimitedData event = scheduleRowData.eventLimitedData;
        return event.getIsLimited();
    }



    /**
     * Helper method for managing the state of the row
     * @param position position of the row
     * @param holder holder of the row
     */
    private void setCheckedAttribute(int position, ViewHolder holder) {
        // Checked state is keyed by adapter position, not event id, so an insert shifts which row
        // appears checked. Nothing in this class adds to the set.
        if (checkedScheduleItemPosition.contains(position)) {
            holder.row.setStateChecked(true);
        } else {
            holder.row.setStateChecked(false);
        }
    }

    /**
     * Helper method to set click listener for check in a row
     * @param position position of the row
     * @param holder holder of the row
     */
    private void setSelectionIndicatorClickListener(final int position, final ViewHolder holder) {
        holder.selectionIndicator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read from the holder at click time, so inserts through addItem
                // or addItems do not leave it stale.
                int currentPosition = holder.getAdapterPosition();
                if(listener != null && v.getId() == R.id.myAlertImageClickRegion && currentPosition != RecyclerView.NO_POSITION) {
                    listener.onAddToMySchedule(v.getContext(), currentPosition);
                }
            }
        });
    }

    /**
     * Helper method to set click listener for row selection
     * @param position position of the row
     * @param holder holder of the row
     */
    private void setRowSelectionListener(final int position, final ViewHolder holder) {
        holder.row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int currentPosition = holder.getAdapterPosition();
                if(rowSelectionListener != null && currentPosition != RecyclerView.NO_POSITION) {
                    rowSelectionListener.onItemClicked(v.getContext(), currentPosition);
                }
            }
        });
    }

    /**
     * Wraps a single position together with the current cursor, rows and zone. A new object is
     * built on every call.
     */
    public MyScheduleData getMyScheduleDataFrom(int position) {
        return new MyScheduleDataImpl(Arrays.asList(position), cursor, rowData, dateTimeZone.toTimeZone());
    }

    public void setOnAddToMyScheduleListener(onAddToMyScheduleListener listener) {
        this.listener = listener;
    }

    public void setOnRowSelectionListener(onRowSelectionListener listener) {
        this.rowSelectionListener = listener;
    }

    public void addItem(ScheduleRowData item, int position) {
        this.rowData.add(position, item);
        this.notifyItemInserted(position);
    }

    public void addItems(List<ScheduleRowData> items) {
        this.addItems(items, getItemCount());
    }

    public void addItems(List<ScheduleRowData> items, int position) {

        // Null or empty lists and positions past the end are ignored. A negative position still
        // reaches List.add and throws.
        if (items == null || items.isEmpty() || position > getItemCount()) {
            return;
        }

        // Items keep their order and are inserted starting at position. Two items at position 3
        // land at 3 and 4.
        for (int i = 0; i < items.size(); ++i) {
            this.rowData.add(position + i, items.get(i));
        }

        this.notifyItemRangeInserted(position, items.size());

    }
}
