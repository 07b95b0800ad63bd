/*
 * A clickable reminder row for a session, visible only while the session is in the user's
 * schedule. A click opens SetReminderDialog seeded with the session's local start time. A
 * non-negative choice sets an alarm through ScheduleUtil and refreshes the child AlarmTextView.
 * Visibility is recomputed after inflation and on each MyScheduleUpdateEvent.
 */
package com.sydato.android.app.activity.guide.details.session;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.sydato.android.R;
import com.sydato.android.persistence.migration.GuideGuideProvider;
import com.sydato.android.util.ScheduleUtil;

import de.greenrobot.event.EventBus;

import java.util.Date;

public class AlarmView extends LinearLayout implements View.OnClickListener {
    private SessionDetailsContext context;
    private AlarmTextView alarmTextView;

    public AlarmView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // In the layout editor, returns before the cast and the click listener, so context stays
        // null.
        if (isInEditMode()) {
            return;
        }
        this.context = (SessionDetailsContext) context;
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Date date = ((SessionDetailsContext) context).session.getLocalStartTime().toDate();
        new SetReminderDialog(getContext(), date, new SetReminderDialog.Listener() {
            @Override
            public void onReminderSet(int minutesBefore) {
                // A negative minute count leaves the alarm unchanged. For example, 15 sets an
                // alarm 15 minutes before the start, while -1 does nothing.
                if (minutesBefore >= 0) {
                    ScheduleUtil.setAlarm(minutesBefore, ((SessionDetailsContext) context).session, new GuideGuideProvider(context.guide), context, true);
                    alarmTextView.refresh();
                }
            }
        }).show();
    }

    public void onEventMainThread(MyScheduleUpdateEvent event) {
        refresh();
        alarmTextView.refresh();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Must be found before refresh or any event handler touches alarmTextView.
        alarmTextView = ButterKnife.findById(this, R.id.alarm);

        refresh();

        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        EventBus.getDefault().unregister(this);
    }

    private void refresh() {
        // A limited event counts only if the user is registered; any other event counts if it is
        // in My Schedule. A limited event that is only added, not registered, hides the row.
        boolean inSchedule = (ScheduleUtil.isLimitedEvent(((SessionDetailsContext) context).session) && ScheduleUtil.isRegistered(context, ((SessionDetailsContext) context).session.getId()) ||
                !ScheduleUtil.isLimitedEvent(((SessionDetailsContext) context).session) && ScheduleUtil.isAddedToMySchedule(context, ((SessionDetailsContext) context).session.getId()));
        setVisibility(inSchedule ? VISIBLE : GONE);
    }
}
