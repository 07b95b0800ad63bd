/*
 * Combines a child DateView and a child TimeView into one DateTime, exposed through Provider. The
 * date comes from the date view and the hour and minute from the time view. Setters pass the same
 * value or time zone to both children.
 */
package com.sydato.android.admin.sessions.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sydato.android.R;
import com.sydato.android.admin.sessions.util.Provider;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class DateTimeView extends FrameLayout implements Provider<DateTime> {
    @BindView(R.id.date)
    DateView dateView;
    @BindView(R.id.time)
    TimeView timeView;

    public DateTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The child views exist only once inflation finishes, so binding happens here rather than
        // in the constructor.
        ButterKnife.bind(this);
    }

    @Override
    public DateTime getData() {
        DateTime result = null;

        // Returns null unless both children have a value.
        if (dateView.getData() != null && timeView.getData() != null) {
            final DateTime t = timeView.getData();
            // Takes the date view's value and zone and replaces its time. For example, a time of
            // 14:30:45 yields that date at 14:30:00.000, with seconds and millis zeroed.
            result = dateView.getData()
                         .withTime(t.getHourOfDay(), t.getMinuteOfHour(), 0, 0);
        }

        return result;
    }

    public void setDateTime(DateTime dateTime) {
        dateView.setDate(dateTime);
        timeView.setTime(dateTime);
    }

    public void setTimeZone(DateTimeZone timeZone) {
        dateView.setTimeZone(timeZone);
        timeView.setTimeZone(timeZone);
    }
}
