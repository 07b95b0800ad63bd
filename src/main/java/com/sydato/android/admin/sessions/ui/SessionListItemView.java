/*
 * Shows one session row: the title, the start and end time or a day count, and a badge when the
 * session changed after the guide was last published. The guide comes from the hosting Activity's
 * intent when the view is inflated. bindObject converts the session's times into the guide's zone.
 * Tapping the row opens the session editor for that guide.
 */
package com.sydato.android.admin.sessions.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sydato.android.R;
import com.sydato.android.admin.sessions.activity.AdminEditSessionActivity;
import com.sydato.android.admin.sessions.util.Session;
import com.sydato.android.model.GuideParams;
import com.sydato.android.ui.recyclerview.Bindable;
import com.sydato.android.util.GlobalsUtil;
import com.sydato.android.util.Guide;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class SessionListItemView extends LinearLayout implements Bindable<Session> {

    /**
     * A twelve-hour clock with minutes and an AM/PM marker, for example 9:05 PM.
     */
    private final DateTimeFormatter timeFormatter = DateTimeFormat.forPattern("h':'mm' 'aa");

    @BindView(R.id.title)
    TextView title;

    @BindView(R.id.startTime)
    TextView startTime;

    @BindView(R.id.endTime)
    TextView endTime;

    @BindView(R.id.unpublishedUpdates)
    TextView unpublishedUpdates;

    private Guide guide;
    private Session session;

    public SessionListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        ButterKnife.bind(this);

        if (!isInEditMode()) {
            extractIntentExtras();
        }
    }

    @Override
    public void bindObject(Session item) {
        session = item;

        // Without both a session and a guide nothing is set, since the times need the guide's
        // zone.
        if ((session != null) && (guide != null)) {
            title.setText(session.getName().getWithDefaultLocale());

            DateTime start = DateTime.parse(session.getStartTime()).toDateTime(guide.getSummary().dateTimeZone);
            DateTime end = DateTime.parse(session.getEndTime()).toDateTime(guide.getSummary().dateTimeZone);

            // All-day sessions show a label and hide the end time.
            if (session.isAllDay()) {
                startTime.setText(R.string.ALL_DAY);
                endTime.setVisibility(View.GONE);
            } else if (end.withTimeAtStartOfDay().isAfter(start.withTimeAtStartOfDay())) {
                startTime.setText(timeFormatter.print(start));
                endTime.setText(String.format(getResources().getString(R.string.TIME_DAYS_OTHER), Days.daysBetween(start, end).getDays() + 1));
                // Visibility is set back explicitly because a reused row may have been hidden by
                // an earlier all-day session.
                endTime.setVisibility(View.VISIBLE);
            } else {
                startTime.setText(timeFormatter.print(start));
                endTime.setText(timeFormatter.print(end));
                endTime.setVisibility(View.VISIBLE);
            }

            unpublishedUpdates.setVisibility(hasUnpublishedUpdates() ? View.VISIBLE : View.GONE);
        }
    }

    @OnClick
    public void onClick() {
        if ((session != null) && (guide != null)) {
            AdminEditSessionActivity.start(getContext(), guide.getGuideId(), session);
        }
    }

    private boolean hasUnpublishedUpdates() {
        boolean hasUnpublishedUpdates = false;

        // A badge is possible only while the guide is unpublished and the stored last-publish time
        // is not -1. The session's ISO last-updated instant is then compared with that time in
        // milliseconds.
        if (!GlobalsUtil.GUIDE_IS_PUBLISHED && GlobalsUtil.GUIDE_LAST_PUBLISHED_MILLISECONDS != -1L) {
            DateTime lastUpdate = DateTime.parse(session.getLastUpdated());
            hasUnpublishedUpdates = lastUpdate.isAfter(GlobalsUtil.GUIDE_LAST_PUBLISHED_MILLISECONDS);
        }

        return hasUnpublishedUpdates;
    }

    private void extractIntentExtras() {
        // The cast assumes the context is an Activity. If GuideParams throws, guide stays null and
        // bindObject leaves the row unfilled.
        if (((Activity) getContext()).getIntent() != null) {
            Bundle extras = ((Activity) getContext()).getIntent().getExtras();

            if (extras != null) {
                try {
                    GuideParams params = new GuideParams(extras);
                    guide = params.getGuide();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
