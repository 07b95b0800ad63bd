/*
 * Loads a guide's sessions for a window around today and lays them out under one section header
 * per day, in the guide's time zone. refresh() cancels any tracked call and starts the first
 * request. onResponse clears the list on a first page, adds sessions and follows next links until
 * the last page, then reports the end through RefreshListener. dateList holds the days in the
 * order their headers were added, so a day's index there is its section index; containsToday and
 * getTodayIndex use this to find today's header.
 */
package com.sydato.android.admin.sessions.ui;

import android.content.Context;
import android.text.TextUtils;

import com.sydato.android.R;
import com.sydato.android.admin.sessions.util.ScheduleApi;
import com.sydato.android.admin.sessions.util.Session;
import com.sydato.android.admin.util.AdminAPIUtil;
import com.sydato.android.rest.model.PaginatedResponse;
import com.sydato.android.ui.recyclerview.BindableHeaderRecyclerViewAdapter;
import com.sydato.android.util.Guide;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ScheduleListAdapter extends BindableHeaderRecyclerViewAdapter<SessionListItemView, Session> implements Callback<PaginatedResponse<Session>> {

    protected final Context context;
    protected final ScheduleApi api;
    protected final Guide guide;
    protected final String jwt;

    /**
     * Header text is the full weekday, full month name, day and year; API dates are zero-padded
     * year-month-day.
     */
    protected final DateTimeFormatter headerDateFormatter = DateTimeFormat.forPattern("EEEE', 'MMMM' 'd', 'y");
    protected final DateTimeFormatter apiDateFormatter = DateTimeFormat.forPattern("yyyy'-'MM'-'dd");

    protected Call<PaginatedResponse<Session>> callInProgress;
    /**
     * Entry i is the day of section i. The list is cleared together with the items, so the two
     * never drift apart.
     */
    protected List<DateTime> dateList = new ArrayList<>();

    protected final RefreshListener refreshListener;
    protected final TodayScrollListener todayScrollListener;

    public ScheduleListAdapter(final Context context, final Guide guide, final String jwt, final RefreshListener refreshListener, final TodayScrollListener todayScrollListener) {
        super(R.layout.view_session_list_item, R.layout.view_component_row_header_refresh);
        this.context = context;
        this.guide = guide;
        this.jwt = jwt;
        this.refreshListener = refreshListener;
        this.todayScrollListener = todayScrollListener;
        this.api = AdminAPIUtil.getScheduleApi();
    }

    public void refresh() {
        // Without a guide no time zone or id is known, so nothing is requested.
        if (guide != null) {
            // Cancelling first reports loading false for the old call, and the true sent next
            // leaves the listener showing loading.
            this.cancelCallIfInProgress();

            if (this.refreshListener != null) {
                this.refreshListener.onRefresh(true);
            }

            // Both ends are midnight in the guide's zone, four days before and four days after
            // today, so the window does not depend on the device's zone.
            DateTime startTime = DateTime.now(guide.getSummary()
                            .dateTimeZone).withTimeAtStartOfDay()
                            .minusDays(4);
            DateTime endTime = DateTime.now(guide.getSummary()
                            .dateTimeZone).withTimeAtStartOfDay()
                            .plusDays(4);

            this.callInProgress = this.api.getSessions(this.guide.getGuideId(),
                            this.apiDateFormatter.print(startTime),
                            this.apiDateFormatter.print(endTime),
                            this.jwt,
                            this.context.getResources().getString(R.string.app_id));

            this.callInProgress.enqueue(this);
        }
    }

    public void cancel() {
        this.cancelCallIfInProgress();
    }

    public boolean containsToday() {
        boolean containsToday = false;

        if (guide != null) {
            DateTime today = DateTime.now(guide.getSummary().dateTimeZone).withTimeAtStartOfDay();
            // DateTime equality compares instant and zone. Today and every dateList entry are
            // midnight in the same guide zone, so matching days compare equal.
            containsToday = dateList.contains(today);
        }

        return containsToday;
    }

    public int getTodayIndex() {
        int todayIndex = -1;

        if (guide != null) {
            DateTime today = DateTime.now(guide.getSummary()
                            .dateTimeZone).withTimeAtStartOfDay();
            if (dateList.contains(today)) {
                int todayDateIndex = dateList.indexOf(today);
                // Converts the section index into an adapter position that counts the headers and
                // items before it; -1 is returned when today has no section.
                todayIndex = getHeaderPosition(todayDateIndex);
            }
        }

        return todayIndex;
    }

    @Override
    public void onResponse(Call<PaginatedResponse<Session>> call,
                    Response<PaginatedResponse<Session>> response) {
        // A response that is not successful has no body in Retrofit, so it only ends the refresh.
        if (response.body() != null) {
            // First page of results: reset the list
            if (TextUtils.isEmpty(response.body().getPrevious())) {
                clear();
                dateList.clear();
            }

            // Sessions are skipped without a guide, since their day cannot be placed in its zone.
            if ((response.body().getResults() != null) && (this.guide != null)) {
                for (Session session : response.body().getResults()) {
                    if (session != null) {
                        // The ISO start time is moved into the guide's zone before truncating to
                        // midnight, so a session is grouped under its local day. A late-evening
                        // UTC start can fall on the next day in a zone ahead of UTC.
                        DateTime startTime = DateTime.parse(session.getStartTime())
                                        .toDateTime(this.guide.getSummary().dateTimeZone)
                                        .withTimeAtStartOfDay();

                        // A new day appends both a dateList entry and a header, so sections appear
                        // in the order results arrive, not sorted by date.
                        if (!dateList.contains(startTime.withTimeAtStartOfDay())) {
                            dateList.add(startTime.withTimeAtStartOfDay());
                            DateTime today = DateTime.now(this.guide.getSummary()
                                            .dateTimeZone)
                                            .withTimeAtStartOfDay();
                            // The current day gets the localized TODAY label instead of a printed
                            // date.
                            if (startTime.isEqual(today)) {
                                this.addSectionHeader(this.context.getString(R.string.TODAY));
                            } else {
                                this.addSectionHeader(this.headerDateFormatter.print(startTime));
                            }
                        }

                        // The session goes into the section whose index matches its day in
                        // dateList.
                        this.addItem(dateList.indexOf(startTime), session);
                    }
                }
            }

            // Finish on the last page, otherwise request the next one
            if (TextUtils.isEmpty(response.body().getNext())) {
                if (this.refreshListener != null) {
                    this.refreshListener.onRefresh(false);
                }
            } else {
                // Later pages use the full next link. They keep adding to the same sections
                // because only a page without a previous link clears the list.
                this.api.getSessions(response.body().getNext(),
                                this.jwt,
                                this.context.getResources().getString(R.string.app_id))
                        .enqueue(this);
            }
        } else if (this.refreshListener != null) {
            this.refreshListener.onRefresh(false);
        }
    }

    @Override
    public void onFailure(Call<PaginatedResponse<Session>> call, Throwable t) {
        // A cancelled call stays silent here because cancelCallIfInProgress has already sent
        // loading false.
        if (!call.isCanceled() && this.refreshListener != null) {
            this.refreshListener.onRefresh(false);
        }
    }

    protected void cancelCallIfInProgress() {
        // callInProgress is not cleared after a call ends. So once any request has started, this
        // sends loading false each time it runs, even if that call has already finished.
        if (this.callInProgress != null) {
            this.callInProgress.cancel();
            if (this.refreshListener != null) {
                this.refreshListener.onRefresh(false);
            }
        }
    }

    public interface RefreshListener {
        public void onRefresh(boolean isLoading);
    }

    public interface TodayScrollListener {
        public void onFoundToday(int position);
    }
}
