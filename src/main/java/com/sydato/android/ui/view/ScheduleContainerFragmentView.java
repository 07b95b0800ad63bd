/*
 * Drives a schedule screen: a ViewPager with one page per date that has events, kept in step with
 * a week-strip view and an empty-state view. Dates come from a DatesWithEventsQuery over the
 * guide's event DAO. Depending on the fragment arguments it returns either all events or only
 * those on the user's own schedule. refreshDates loads the dates and pushes them to the pager
 * adapter and the week view. Selecting a day in the week view pages to that date and records it as
 * last viewed. The two Now events move the pager to the page for the current date.
 */
package com.sydato.android.ui.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Toast;

import com.sydato.android.R;
import com.sydato.android.app.fragment.ScheduleContainerFragment;
import com.sydato.android.component.ComponentEmptyState;
import com.sydato.android.controller.Now;
import com.sydato.android.controller.SchedulePagerListener;
import com.sydato.android.controller.urilauncher.UriLauncher;
import com.sydato.android.guide.DaoSession;
import com.sydato.android.network.DatesWithEventsQuery;
import com.sydato.android.persistence.GuidebookDatabase;
import com.sydato.android.ui.adapter.SchedulePagerAdapter;
import com.sydato.android.util.DateUtil;
import com.sydato.android.util.Guide;
import com.sydato.android.util.ScheduleUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.chrono.ISOChronology;

public class ScheduleContainerFragmentView implements WeekContainerView.Listener {

    private final ScheduleContainerFragment fragment;
    private final Guide guide;
    private final DaoSession guideSession;
    private final com.sydato.android.DaoSession guidebookSession;
    private final WeekContainerView weekContainerView;
    private final ViewPager viewPager;
    private final DateTimeZone timeZone;
    private final String scheduleGbUrl;
    private final Activity activity;
    /**
     * Public, and also looked up as a ComponentEmptyState in initAddButton to configure its
     * button.
     */
    public final View emptyView;

    private DatesWithEventsQuery query;
    private SchedulePagerAdapter adapter;
    /**
     * Null until refreshDates first runs; getDateFromPagePosition returns null in that case.
     */
    private List<LocalDate> dates;
    /**
     * Static, so every instance shares it; each constructor recomputes it through setUpDateFlags.
     */
    private static int flags;
    private static Context context;

    /**
     * Only the query is built here. Dates are not loaded, so refreshDates must be called to fill
     * the pager and the week view.
     */
    public ScheduleContainerFragmentView(final View view, final ScheduleContainerFragment fragment, final AppCompatActivity activity) {
        this.fragment = fragment;
        this.guide = fragment.getGuide();
        this.guideSession = guide.getDatabase(activity)
                .getSession();
        this.guidebookSession = new GuidebookDatabase(activity).newAppSession();
        this.timeZone = guide.getSummary().dateTimeZone;
        this.adapter = new SchedulePagerAdapter(fragment);
        this.viewPager = initViewPager(view, adapter, fragment);
        this.emptyView = view.findViewById(R.id.empty);
        this.scheduleGbUrl = guide.getSummary().gbUrlSchedule;
        this.activity = activity;
        // initQuery reads the activity field, so this line has to come after activity is assigned.
        this.query = initQuery(fragment.getArguments());
        // Assigned through this, but the field is static, so the latest instance's application
        // context wins.
        this.context = activity.getApplicationContext();

        weekContainerView =
                (WeekContainerView) view.findViewById(R.id.weekContainerView);
        // This view receives onDateSelected callbacks from the week strip.
        weekContainerView.setWeekViewListener(this);

        setUpDateFlags();
        initAddButton(view);
    }

    /**
     * An explicit request jumps to today's page. If today falls outside the event, a toast says
     * whether it is before or after.
     */
    public void onEventMainThread(final Now.ShowNowDateExplicit event) {
        showNowOrToast();
    }

    /**
     * An implicit request tries the same jump but stays silent when today falls outside the event.
     */
    public void onEventMainThread(final Now.ShowNowDateImplicit event) {
        showNowNothing();
    }

    public void setDate(final LocalDate date) {
        // A date that is not in the adapter gives a negative index, so the pager falls back to the
        // first page.
        int page = adapter.indexOf(date);
        if (page < 0) {
            page = 0;
        }
        viewPager.setCurrentItem(page);
        // The last viewed date is stored per guide id, even when the page fell back to the first
        // one.
        ScheduleUtil.setLastViewedDate(context, date, guide.getGuideId());
    }

    /**
     * Sets the selected date and shows it in the week view
     */
    public void setWeekViewSelectedDate(final LocalDate date) {
        if (date != null) {
            weekContainerView.setSelectedDate(
                    DateUtil.localDateToGMTCalendar(date), false);
        }
    }

    public LocalDate getDateFromPagePosition(int position) {
        // Returns null when dates were never loaded or are empty, or when the position is past the
        // end. For example, position 3 with two dates returns null.
        if (dates != null && !dates.isEmpty() && dates.size() > position) {
            return dates.get(position);
        } else {
            return null;
        }
    }

    // WeekView onDateSelected
    @Override
    public void onDateSelected(final Calendar date) {
        // The calendar's milliseconds are read under the UTC chronology to match the GMT calendars
        // handed to the week view, so the device's zone cannot shift the day.
        LocalDate dateTime =
                new LocalDate(date.getTimeInMillis(), ISOChronology.getInstanceUTC());
        setDate(dateTime);
    }

    /**
     * Rebuilds the query from the current arguments, such as tracks. Call it before refreshDates
     * so the new arguments take effect.
     */
    public void refreshQuery() {
        query = initQuery(fragment.getArguments());
    }

    /**
     * Requeries with the current query, then updates the adapter and the week strip, re-selects
     * the current page's date and toggles the empty view.
     */
    public void refreshDates() {
        dates = initDates(guideSession, guidebookSession, fragment.getArguments());
        adapter.setDates(dates);
        weekContainerView.setDates(DateUtil.localDatesToGMTCalendars(dates));
        // When the current page has no matching date, null is passed and the week view selection
        // is left unchanged.
        setWeekViewSelectedDate(getDateFromPagePosition(viewPager.getCurrentItem()));
        refreshEmptyView();
    }

    public void refreshViewPagerAdapter(final ScheduleContainerFragment fragment) {
        // The new adapter has no dates until refreshDates runs; setDate and refreshEmptyView then
        // use this adapter.
        adapter = new SchedulePagerAdapter(fragment);
        viewPager.setAdapter(adapter);
    }

    public boolean isEventHappening() {
        return ScheduleUtil.isEventHappening(dates, timeZone);
    }

    private void setUpDateFlags() {
        // Abbreviated weekday, month and date. The year is added only when the guide's start and
        // end fall in different years, for example an event that spans New Year.
        flags = DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE |
                DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_ABBREV_MONTH |
                DateUtils.FORMAT_ABBREV_ALL;

        if (guide.getSummary()
                .hasEndDate()) {
            // A new GregorianCalendar holds the current time. With no start date, the end year is
            // compared against the current year.
            GregorianCalendar calendarStartDate = new GregorianCalendar();

            if (guide.getSummary()
                    .hasStartDate()) {
                calendarStartDate.setTime(guide.getSummary().startDate);
            }

            GregorianCalendar calendarEndDate = new GregorianCalendar();
            calendarEndDate.setTime(guide.getSummary().endDate);

            if (calendarStartDate.get(Calendar.YEAR) != calendarEndDate.get(Calendar.YEAR)) {
                flags |= DateUtils.FORMAT_SHOW_YEAR;
            }
        }
    }

    private void refreshEmptyView() {
        // No pages means the empty-state view replaces the pager.
        if (adapter.getCount() == 0) {
            viewPager.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            viewPager.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    private void showNowOrToast() {
        try {
            showNow();
        } catch (Now.AfterEventException e) {
            Toast.makeText(activity, R.string.NOW_AFTER_EVENT, Toast.LENGTH_LONG).show();
        } catch (Now.BeforeEventException e) {
            Toast.makeText(activity, R.string.NOW_BEFORE_EVENT, Toast.LENGTH_LONG).show();
        }
    }

    private void showNowNothing() {
        try {
            showNow();
        } catch (Now.AfterEventException | Now.BeforeEventException e) {
            // Nothing should happen
        }
    }

    private void showNow() {
        // This method can throw Now.AfterEventException or Now.BeforeEventException;
        // showNowOrToast and showNowNothing decide whether to toast or ignore them.
        int position = ScheduleUtil.getNowPosition(dates, timeZone);
        viewPager.setCurrentItem(position);
        Now.showNowTime(dates.get(position));
    }

    private void initAddButton(final View view) {
        final ComponentEmptyState emptyState = (ComponentEmptyState) view.findViewById(R.id.empty);
        final View button = emptyState.getButton();
        // The add button appears only when the guide has a schedule URL.
        button.setVisibility(scheduleGbUrl == null ? View.GONE : View.VISIBLE);
        button.setOnClickListener(addListener);
    }

    private ViewPager initViewPager(final View view,
                                    final PagerAdapter adapter,
                                    final ScheduleContainerFragment fragment) {
        final ViewPager viewPager =
                (ViewPager) view.findViewById(R.id.view_pager);
        viewPager.setPageMargin(view.getContext()
                .getResources()
                .getDimensionPixelOffset(R.dimen.view_pager_fragment_margin));
        viewPager.setPageMarginDrawable(R.drawable.list_margin);
        viewPager.setAdapter(adapter);
        // Page changes are reported to a SchedulePagerListener bound to the fragment.
        viewPager.setOnPageChangeListener(new SchedulePagerListener(fragment));
        return viewPager;
    }

    private List<LocalDate> initDates(final DaoSession guideSession,
                                      final com.sydato.android.DaoSession guidebookSession,
                                      final Bundle passedArgs) {
        // Uses the current query field, so its tracks come from the last initQuery call. Page
        // order follows the set's iteration order.
        Set<LocalDate> localDateSet = executeQuery(query, guideSession, guidebookSession, passedArgs);
        return new ArrayList<>(localDateSet);
    }

    private DatesWithEventsQuery initQuery(final Bundle passedArgs) {
        long[] tracks = ScheduleUtil.getTracks(passedArgs);
        return new DatesWithEventsQuery(activity,
                guide.getGuideId(),
                4,
                tracks);
    }

    private Set<LocalDate> executeQuery(final DatesWithEventsQuery query,
                                        final DaoSession guideSession,
                                        final com.sydato.android.DaoSession guidebookSession,
                                        final Bundle passedArgs) {
        // In attending mode, dates come only from events that match the user's schedule items in
        // the app database. Otherwise they come from every guide event.
        return ScheduleUtil.isAttending(passedArgs) ? query.getAttending(guideSession.getGuideEventDao(),
                        guidebookSession.getMyScheduleItemDao(), guide.getGuideId(), ScheduleUtil.isAttending(passedArgs))
                : query.getAll(guideSession.getGuideEventDao());
    }

    private final View.OnClickListener addListener =
            new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // When the arguments allow the My Schedule toggle, the button switches the
                    // fragment to the full schedule. Otherwise it opens the schedule URL.
                    if (ScheduleUtil.enableMyScheduleToggle(fragment.getArguments())) {
                        fragment.showFullSchedule();
                    } else {
                        UriLauncher.launch(scheduleGbUrl, activity);
                    }
                }
            };
}
