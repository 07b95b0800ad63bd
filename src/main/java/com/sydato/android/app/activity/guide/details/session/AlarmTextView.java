/*
 * A text view showing the reminder text for the session on screen. It reads the app's my-schedule
 * DAO, using the session id from its SessionDetailsContext, and re-renders on each
 * MyScheduleUpdateEvent posted on the default EventBus.
 */
package com.sydato.android.app.activity.guide.details.session;

import android.content.Context;
import android.util.AttributeSet;

import com.sydato.android.persistence.Persistence;
import com.sydato.android.ui.view.XTextView;
import com.sydato.android.util.LogUtil;
import com.sydato.android.util.ScheduleUtil;

import de.greenrobot.event.EventBus;

public class AlarmTextView extends XTextView {

    private final SessionDetailsContext context;

    public AlarmTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Throws ClassCastException unless it is inflated inside a SessionDetailsContext.
        this.context = (SessionDetailsContext) context;
    }

    public void onEventMainThread(MyScheduleUpdateEvent event) {
        LogUtil.d(AlarmTextView.class.getSimpleName(), "updated text: " + this.getMyText());
        refresh();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Registered once per inflation and unregistered at detach.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        EventBus.getDefault().unregister(this);
    }

    @Override
    protected String getMyText() {
        // Placeholder text for the layout editor, where no schedule data can be read.
        if (isInEditMode()) return "NONE";

        return ScheduleUtil.getAlarmText(context.getId(), Persistence.APP_SESSION.get().getMyScheduleItemDao(),
                context, false, true);
    }
}
