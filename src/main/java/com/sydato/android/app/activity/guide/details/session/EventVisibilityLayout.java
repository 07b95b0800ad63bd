/*
 * A session-details layout whose visibility and bullet follow the schedule state. The constructor
 * rejects any context other than SessionDetailsContext with a RuntimeException. It binds its views
 * and refreshes after inflation, then again on each MyScheduleUpdateEvent until it is detached.
 */
package com.sydato.android.app.activity.guide.details.session;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sydato.android.R;
import com.sydato.android.util.ScheduleUtil;

import de.greenrobot.event.EventBus;

public class EventVisibilityLayout extends LinearLayout {

    @BindView(R.id.bullet)
    View bullet;

    private SessionDetailsContext context;

    public EventVisibilityLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (!(context instanceof SessionDetailsContext)) {
            throw new RuntimeException("EventVisibilityLayout must be used with SessionDetailsContext!");
        }

        this.context = (SessionDetailsContext) context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Binding must come before refresh, because refresh uses bullet.
        ButterKnife.bind(this);
        refresh();

        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(MyScheduleUpdateEvent event) {
        refresh();
    }

    private void refresh() {
        boolean inSchedule = (ScheduleUtil.isLimitedEvent(context.session) && ScheduleUtil.isRegistered(context, context.session.getId()) ||
                !ScheduleUtil.isLimitedEvent(context.session) && ScheduleUtil.isAddedToMySchedule(context, context.session.getId()));

        // The bullet shows only for a limited event the user is registered for.
        bullet.setVisibility(ScheduleUtil.isLimitedEvent(context.session) && inSchedule ? VISIBLE : GONE);

        // The layout shows for any limited event, or for another event that is in My Schedule. For
        // example, a limited event without registration shows the layout but no bullet.
        setVisibility(ScheduleUtil.isLimitedEvent(context.session) || ScheduleUtil.isAddedToMySchedule(context, context.session.getId()) ? VISIBLE : GONE);
    }
}
