/*
 * One selectable row in the reminder list. bindObject stores a minute count and shows its label
 * from ScheduleUtil. A click posts that count as a ReminderTimeSelectedEvent on the default
 * EventBus, where a shown SetReminderDialog picks it up and closes.
 */
package com.sydato.android.app.activity.guide.details.session;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.sydato.android.ui.recyclerview.Bindable;
import com.sydato.android.util.ScheduleUtil;

import de.greenrobot.event.EventBus;

public class SetReminderDialogItem extends TextView implements View.OnClickListener, Bindable<Long> {

    private long minutes;

    private static final int ONE_HOUR = 60;
    private static final int ONE_DAY = ONE_HOUR * 24;
    private static final int ONE_WEEK = ONE_DAY * 7;

    public SetReminderDialogItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void bindObject(Long object) {
        this.minutes = object;
        setText(getTextForTime(object));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The click listener is set once after inflation, so every click posts the minutes most
        // recently bound.
        setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        EventBus.getDefault().post(new ReminderTimeSelectedEvent(minutes));
    }

    private String getTextForTime(long minutes) {
        return ScheduleUtil.getAlarmText((int) minutes, getContext().getApplicationContext());
    }
}
