/*
 * A pill label whose view Context must be the SessionDetailsContext itself, so it can only be
 * inflated with that context. It starts with the session's own data and, while attached to a
 * window, replaces it with any LimitedEvent posted on the EventBus, then refreshes. getMyText
 * picks one of four states: hidden, registration closed, full, or an open-spot count, each with
 * its own background and text color.
 */
package com.sydato.android.app.activity.guide.details.session;

import android.content.Context;
import android.util.AttributeSet;

import com.sydato.android.R;
import com.sydato.android.ui.view.XTextView;
import com.sydato.android.util.ScheduleUtil;

import de.greenrobot.event.EventBus;

/**
 * TextView that displays the number of spots remaining for a given LimitedEvent
 */
public class SpotsRemainingPill extends XTextView {

    private final SessionDetailsContext context;
    private LimitedEvent limitedEvent;

    public SpotsRemainingPill(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Any other Context type fails fast at inflation rather than on a later cast.
        if (!(context instanceof SessionDetailsContext)) {
            throw new RuntimeException("SpotsRemainingPill requires a SessionDetailsContext!");
        }

        this.context = (SessionDetailsContext) context;
        // The session itself serves as the first LimitedEvent until an update is posted.
        this.limitedEvent = this.context.session;
    }

    public void onEventMainThread(LimitedEvent limitedEvent) {
        this.limitedEvent = limitedEvent;
        refresh();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Registration is tied to attach and detach, so only a pill that is on screen receives
        // updates.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        EventBus.getDefault().unregister(this);
    }

    @Override
    protected String getMyText() {
        // Whether the pill shows is decided from the original session, not the updated event. The
        // pill is hidden and given empty text when either check fails.
        if (limitedEvent == null || !ScheduleUtil.isLimitedEvent(context.session)) {
            setVisibility(GONE);
            return "";
        }

        setVisibility(VISIBLE);

        EventLimitedData limitedData = new EventLimitedData(limitedEvent);
        // Closed registration is checked before capacity, so a full session that is also closed
        // shows REGISTRATION_CLOSED.
        if (!limitedData.getCanRegister()) {
            setBackgroundResource(R.drawable.text_pill_bgd_danger);
            setTextColor(getResources().getColor(R.color.pill_text_danger));
            return getResources().getString(R.string.REGISTRATION_CLOSED);
        }

        // This uses equals on the two values, so the pill reads FULL only on an exact match. For
        // example, a capacity of 50 with 50 registered shows FULL.
        if (limitedEvent.getMaxCapacity().equals(limitedEvent.getRegisteredAttendees())) {
            setBackgroundResource(R.drawable.text_pill_bgd_danger);
            setTextColor(getResources().getColor(R.color.pill_text_danger));
            return getResources().getString(R.string.FULL);
        }

        limitedData = new EventLimitedData(limitedEvent);
        setBackgroundResource(R.drawable.text_pill_bgd_normal);
        setTextColor(getResources().getColor(R.color.row_bgd));
        // The open-space count both selects the plural form and fills the text. For example, 3
        // open spaces picks the form for 3 and formats 3 into it.
        return getResources().getQuantityString(
                R.plurals.SESSION_SPOTS,
                limitedData.getOpenSpaces(),
                limitedData.getOpenSpaces());
    }

}
