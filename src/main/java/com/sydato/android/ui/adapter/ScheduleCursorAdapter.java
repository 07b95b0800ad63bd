/*
 * Feeds a sticky-header list of schedule rows, where each position maps to a ScheduleRowData in a
 * list that refresh replaces as a whole, and the cursor is kept alongside for GuideEventCursor
 * lookups and the now-position calculation. getView inflates or reuses a row, hides its divider
 * before the last row and before a change of header id, then binds text, track colors, click
 * handlers and action button state from the row data. getHeaderView splits comma-separated header
 * text into an optional extra title and a main title. The action region passes taps to an
 * OnAddToMyScheduleListener, which has to be set before a tap arrives, while a tap on the row
 * itself opens the event details screen.
 */
package com.sydato.android.ui.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import com.sydato.android.R;
import com.sydato.android.app.activity.guide.details.session.EventLimitedData;
import com.sydato.android.feature.schedule.EventDetailsActivity;
import com.sydato.android.model.GuideEventCursor;
import com.sydato.android.model.ScheduleRowData;
import com.sydato.android.ui.view.RelativeLayoutWithCheckedState;
import com.sydato.android.ui.view.ScheduleDetailsView;
import com.sydato.android.ui.view.TrackColorCircles;
import com.sydato.android.util.ApiLevel;
import com.sydato.android.util.GlobalsUtil;
import com.sydato.android.util.NowPositionCalculator;
import com.sydato.android.util.ScheduleUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTimeZone;

/**
 * Sections come from each row's headerId; the sticky list calls getHeaderId and getHeaderView next
 * to the usual getView calls.
 */
public class ScheduleCursorAdapter extends CheckableAdapter implements StickyListHeadersAdapter {


    /**
     * Every position-based method reads this list, so its order is the display order, and the
     * divider logic in getView compares the headerId of neighbouring entries.
     */
    private List<ScheduleRowData> rowData;
    private final LayoutInflater inflater;


    /**
     * Holds list positions, not event ids, so an entry refers to whatever row sits at that index
     * in the current rowData.
     */
    private Set<Integer> checkedScheduleItemPosition;
    /**
     * May be null, in which case getGuideEventCursor returns null and getNowPosition returns -1.
     */
    private Cursor cursor;
    /**
     * Stays null until setOnAddToMyScheduleListener is called, and the action click handler calls
     * it without a check.
     */
    private OnAddToMyScheduleListener listener;
    private Context context;
    private NowPositionCalculator nowPositionCalculator;



    public ScheduleCursorAdapter(Context context, Cursor cursor, DateTimeZone timeZone, List<ScheduleRowData> rowData) {
        super();
        // The empty list is replaced a few lines down, so rowData ends up as the caller's own list
        // rather than a copy, and later changes to that list show up here.
        this.rowData = new ArrayList<>();
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.cursor = cursor;
        checkedScheduleItemPosition = new HashSet<Integer>();
        this.rowData = rowData;
        // The calculator is built from the constructor's cursor, list and zone; refresh rebuilds
        // it, so getNowPosition works on the current data set.
        nowPositionCalculator = new NowPositionCalculator(cursor, rowData, timeZone);
    }

    @Override
    public ScheduleRowData getItem(int i) {
        return rowData.get(i);
    }

    public GuideEventCursor getGuideEventCursor(int i) {
        // Pairs the current cursor with index i, which is meant to match the rowData index; when
        // there is no cursor the result is null.
        return cursor != null ? new GuideEventCursor(cursor, i) : null;
    }

    @Override
    public long getItemId(int i) {
        // The event id serves as the row id, so two rows for the same event report the same id.
        return rowData.get(i).eventId;
    }

    @Override
    public int getCount() {
        return rowData.size();
    }

    /**
     * The cursor and row list are swapped and the now-position calculator is rebuilt with the
     * given time zone before the list is redrawn.
     */
    public void refresh(Cursor cursor, DateTimeZone timeZone, List<ScheduleRowData> rowData) {
        this.cursor = cursor;
        this.rowData = rowData;
        nowPositionCalculator = new NowPositionCalculator(cursor, rowData, timeZone);
        // Comes after the swap so the redraw reads the new list and cursor.
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        if (convertView == null) {

            convertView = createItemView(viewGroup);
        }

        // Example: with 5 rows only position 4 is the end; if row 2 has headerId 7 and row 3 has
        // headerId 8, days_are_different is true for row 2 and its divider is hidden because a new
        // header starts right below it.
        boolean isEndOfList = position == getCount() - 1;

        boolean days_are_different = !isEndOfList &&
                getHeaderId(position) != getHeaderId(position + 1);
        convertView.findViewById(R.id.divider).setVisibility(
                isEndOfList || days_are_different ? View.GONE : View.VISIBLE);

        // The tag was set by the ItemView constructor, so recycled views already carry their
        // holder.
        bindItemView((ItemView) convertView.getTag(), position);


        return convertView;
    }

    private View createItemView(ViewGroup viewGroup) {
        View convertView;
        convertView = inflater.inflate(R.layout.item_schedule, viewGroup, false);
        // setClipChildren is only called above GINGERBREAD_MR1, in line with the HONEYCOMB target
        // annotation; older devices keep default clipping.
        setClipping(convertView);
        // The ItemView stores itself as the view's tag, so the instance needn't be kept in a
        // local.
        new ItemView(convertView);
        return convertView;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void setClipping(View view) {
        if(ApiLevel.above(Build.VERSION_CODES.GINGERBREAD_MR1)) {
            ((ViewGroup) view).setClipChildren(false);
        }
    }

    private void bindItemView(ItemView itemView, int i) {
        ScheduleRowData scheduleRowData = rowData.get(i);

        itemView.eventTitle.setText(scheduleRowData.eventTitleString);
        itemView.eventStartTime.setText(scheduleRowData.eventStartTimeString);

        itemView.detailsView.setDetails(context, scheduleRowData, true);

        // A null or empty end time hides the end time view instead of showing blank text.
        if (!TextUtils.isEmpty(scheduleRowData.eventEndTimeString)) {
            itemView.eventEndTime.setVisibility(View.VISIBLE);
            itemView.eventEndTime.setText(scheduleRowData.eventEndTimeString);
        } else {
            itemView.eventEndTime.setVisibility(View.GONE);
        }

        itemView.adhocLock.setVisibility(scheduleRowData.isAdHocEvent ? View.VISIBLE : View.GONE);

        // Tracks are hidden only when the row has no track colors and the ad hoc lock is showing;
        // a regular row with no colors still shows the tracks view and passes it the null or empty
        // list.
        if ((scheduleRowData.trackColorsList == null || scheduleRowData.trackColorsList.size() == 0) &&
            (itemView.adhocLock.getVisibility() == View.VISIBLE)) {
            itemView.tracks.setVisibility(View.GONE);
        }
        else {
            itemView.tracks.setVisibility(View.VISIBLE);
            itemView.tracks.setColors(scheduleRowData.trackColorsList);
        }

        // Listeners are attached on every bind because a recycled view still holds the handlers
        // for the position it showed last.
        setItemClickListener(i, itemView);

        setActionClickListener(i, itemView);
        setCheckedAttribute(i, itemView);

        setActionVisibility(i, itemView);

    }

    @Override
    public View getHeaderView(int i, View view, ViewGroup viewGroup) {

        // Header views are recycled like rows and only created when none is passed in.
        if (view == null) view = createHeaderView(viewGroup);

        bindHeaderView((HeaderView) view.getTag(), rowData.get(i).headerTextString);

        return view;
    }

    private View createHeaderView(ViewGroup viewGroup) {
        View view;
        view = inflater.inflate(R.layout.schedule_header, viewGroup, false);
        new HeaderView(view);
        return view;
    }

    private void bindHeaderView(HeaderView headerView, String text) {

        // Example: "A,B,C" gives extraTitle "A, B" and title "C", and any parts after the third
        // are dropped; "A,B" gives extraTitle "A" and title "B"; "A," splits into one part because
        // split drops trailing empty strings, so it falls to the plain branch.
        if (!TextUtils.isEmpty(text) && text.contains(",") && text.split(",").length > 1) {
            List<String> dateAndTimeList = new ArrayList<>(Arrays.asList(text.split(",")));
            if (dateAndTimeList.size() > 2) {
                String title = dateAndTimeList.get(0);
                title += dateAndTimeList.size() > 1 ? ", " + dateAndTimeList.get(1) : "";
                headerView.extraTitle.setText(title);
                headerView.extraTitle.setVisibility(View.VISIBLE);
                headerView.emdash.setVisibility(View.VISIBLE);
                headerView.title.setText(dateAndTimeList.get(2));
            } else {
                headerView.extraTitle.setText(dateAndTimeList.get(0));
                headerView.extraTitle.setVisibility(View.VISIBLE);
                headerView.title.setText(dateAndTimeList.get(1));
                headerView.emdash.setVisibility(View.VISIBLE);
            }
        } else {
            headerView.extraTitle.setText("");
            headerView.extraTitle.setVisibility(View.GONE);
            // Text with no comma is shown whole with the extra title and dash hidden.
            headerView.title.setText(TextUtils.isEmpty(text) ? "" : text);
            headerView.emdash.setVisibility(View.GONE);
        }
    }

    @Override
    public long getHeaderId(int i) {
        // Rows sharing a headerId fall under one sticky header.
        return rowData.get(i).headerId;
    }

    public int getNowPosition() {
        // A load with only ad hoc items hands over no cursor, so there is nothing to calculate.
        return cursor == null ? -1 : nowPositionCalculator.calculate();
    }

    @Override
    public boolean isChecked(int position) {
        // The CheckableAdapter methods report nothing checked and leave state unchanged; a row's
        // checked look comes from checkedScheduleItemPosition in setCheckedAttribute.
        return false;
    }

    @Override
    public int numChecked() {
        return 0;
    }

    @Override
    public void check(int position) {

    }

    @Override
    public void uncheck(int position) {

    }

    @Override
    public void clearChecked() {

    }

    public void setActionVisibility(int position, ItemView itemView) {

        // Ad hoc rows always show the action at full opacity, with no limit checks.
        if (rowData.get(position).isAdHocEvent) {
            itemView.action.setVisibility(View.VISIBLE);
            itemView.action.setAlpha(1.0f);
        } else {
            EventLimitedData eventLimitedData = rowData.get(position).eventLimitedData;

            // The action is hidden only when all of these hold: the event is limited, full, has no
            // wait list and the user isn't registered for it; if any one fails, the action stays
            // visible.
            boolean isLimited = eventLimitedData != null &&
                    eventLimitedData.getIsLimited() &&
                    eventLimitedData.isEventFull() &&
                    !eventLimitedData.getWaitList() &&
                    !ScheduleUtil.isRegistered(itemView.row.getContext(), rowData.get(position).eventId);

            itemView.action.setVisibility(isLimited ? View.GONE : View.VISIBLE);

            // Opacity is full when the user can register or the event isn't limited, and half
            // otherwise, including when there is no limited data. Example: a limited event with
            // getCanRegister false is drawn at 0.5.
            itemView.action.setAlpha((eventLimitedData != null && (eventLimitedData.getCanRegister() ||
                    !eventLimitedData.getIsLimited())) ? 1.0f : .5f);
        }
    }

    /**
     * Allowed for allowAdd rows when the event neither is limited nor requires login, or when a
     * user is signed in (CURRENT_USER not null); && binds tighter than ||, so the two negations
     * are grouped before the ||.
     */
    public boolean isCheckItemAllowed(int position) {
        if (rowData.get(position).allowAdd) {
            EventLimitedData eventLimitedData = rowData.get(position).eventLimitedData;
            boolean isAuthenticated = GlobalsUtil.CURRENT_USER != null;
            if (!eventLimitedData.getIsLimited() && !eventLimitedData.getIsRequireLogin() ||
                    isAuthenticated) {
                return true;
            }
        }
        return false;
    }

    public int getItemClickToastMessage(int position) {
        // Returns the sign-in string id only for allowAdd rows that are limited or require login
        // while no user is signed in, and 0 in every other case.
        if (rowData.get(position).allowAdd) {
            EventLimitedData eventLimitedData = rowData.get(position).eventLimitedData;
            boolean isAuthenticated = GlobalsUtil.CURRENT_USER != null;
            if ((eventLimitedData.getIsLimited() || eventLimitedData.getIsRequireLogin()) &&
                    !isAuthenticated) {
                return R.string.SIGN_IN_TO_ADD_SESSION;
            }
        }
        return 0;
    }

    public boolean getIsItemLimited(int position) {
        // Expects the row to have eventLimitedData.
        return rowData.get(position).eventLimitedData.getIsLimited();
    }

    private void setCheckedAttribute(int position, ItemView itemView) {

        // Sets the state on every bind in both directions, so a recycled row doesn't keep another
        // position's checked look.
        if (checkedScheduleItemPosition.contains(position)) {
            itemView.row.setStateChecked(true);
        } else {
            itemView.row.setStateChecked(false);
        }

    }

    private void setActionClickListener(final int position, final ItemView itemView) {
        itemView.action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a tap whose view id is the action region reaches the listener, together
                // with the position captured when the row was bound.
                if (v.getId() == R.id.myAlertImageClickRegion) {
                    listener.onAddToMySchedule(v.getContext(), position);
                }
            }
        });
    }

    private void setItemClickListener(final int position, ItemView itemView) {
        itemView.row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens details using the guide id, event id and ad hoc flag of the row at the
                // position captured when the row was bound.
                Intent intent = EventDetailsActivity.getIntent(v.getContext(),
                        getItem(position).guideId,
                        getItem(position).eventId,
                        rowData.get(position).isAdHocEvent);
                v.getContext().startActivity(intent);
            }
        });

    }

    public void setOnAddToMyScheduleListener(OnAddToMyScheduleListener listener) {
        this.listener = listener;
    }

    public interface OnAddToMyScheduleListener {
        void onAddToMySchedule(Context context, int eventPosition);
    }

    /**
     * Caches a row's child views once per inflated layout, so binding skips repeated findViewById
     * calls.
     */
    private static class ItemView {
        private final TextView eventTitle;
        private final TextView eventStartTime;
        private final TextView eventEndTime;
        private final ScheduleDetailsView detailsView;
        private final TrackColorCircles tracks;
        private final RelativeLayoutWithCheckedState row;
        private final View action;
        private final ImageView adhocLock;

        private ItemView(View view) {
            eventTitle = (TextView) view.findViewById(R.id.eventTitle);
            eventStartTime = (TextView) view.findViewById(R.id.eventStartTime);
            eventEndTime = (TextView) view.findViewById(R.id.eventEndTime);
            detailsView = new ScheduleDetailsView(view);
            tracks = (TrackColorCircles) view.findViewById(R.id.tracks_view);
            row = (RelativeLayoutWithCheckedState) view.findViewById(R.id.schedule_item_row);
            action = view.findViewById(R.id.myAlertImageClickRegion);
            adhocLock = (ImageView) view.findViewById(R.id.adhocLock);
            view.setTag(this);
        }
    }

    private static class HeaderView {
        private final TextView extraTitle;
        private final TextView title;
        private final TextView emdash;

        private HeaderView(View view) {
            extraTitle = (TextView) view.findViewById(R.id.extraTitle);
            // The main header text is held in the sectionDivider view.
            title = (TextView) view.findViewById(R.id.sectionDivider);
            emdash = (TextView) view.findViewById(R.id.emdash);
            view.setTag(this);
        }
    }


}
