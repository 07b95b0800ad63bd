/*
 * Shows a session's date and time in a bordered callout with two bold/plain text pairs and an
 * optional divider. When attached, it reads the session from the SessionDetailsContext and picks
 * one of four view models from the end time and the all-day flag. The four text views are then
 * filled from that model, with empty values hidden. Child views come from onFinishInflate, which
 * must run before attach.
 */
package com.sydato.android.app.activity.guide.details.session.datetime;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.app.activity.guide.details.session.SessionDetailsContext;
import com.sydato.android.guide.GuideEvent;

import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

public class DatetimeView extends LinearLayout {

    /**
     * Empty or null text hides the view as GONE, so it takes up no space, instead of showing a
     * blank line.
     */
    private static void setText(TextView view, String text) {
        if (TextUtils.isEmpty(text)) {
            view.setVisibility(GONE);
        } else {
            view.setVisibility(VISIBLE);
            view.setText(text);
        }
    }

    private TextView boldLeft;
    private TextView left;

    private TextView boldRight;
    private TextView right;

    private View divider;

    public DatetimeView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The cast requires the layout to give this view a GradientDrawable background; its stroke
        // and fill are then set from the keyline width and callout colours.
        GradientDrawable background = (GradientDrawable) getBackground();
        Resources resources = getResources();
        int keylineWidthPx = (int) resources.getDimension(R.dimen.base_keyline_width);
        int dateBgdBorderColor = resources.getColor(R.color.callout_border);
        int dateBgdColor = resources.getColor(R.color.callout_bgd);
        background.setStroke(keylineWidthPx, dateBgdBorderColor);
        background.setColor(dateBgdColor);

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        if (isInEditMode()) {
            return;
        }

        boldLeft = (TextView) findViewById(R.id.bold_left);
        left = (TextView) findViewById(R.id.left);

        boldRight = (TextView) findViewById(R.id.bold_right);
        right = (TextView) findViewById(R.id.right);

        divider = findViewById(R.id.divider);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Skipped in edit mode, where the context is not a SessionDetailsContext and the children
        // were never looked up.
        if (!isInEditMode()) {
            ViewModel viewModel = getViewModel();

            setText(boldLeft, viewModel.getBoldLeft());
            setText(left, viewModel.getLeft());

            setText(boldRight, viewModel.getBoldRight());
            setText(right, viewModel.getRight());

            setDivider(viewModel.getShowDivider());

        }
    }

    private void setDivider(boolean show) {
        divider.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * Chooses the model as follows: no local end time gives NoEndTime; the same start and end date
     * gives AllDay when the all-day flag is set, else SameDay; any other case gives MultiDay with
     * the full date-times. For example, a session from 09:00 to 17:00 on one day, not all-day,
     * gives SameDay with those two times.
     */
    private ViewModel getViewModel() {
        SessionDetailsContext context = (SessionDetailsContext) getContext();

        GuideEvent originalSession = context.session;

        // Runs before any of the getLocal start and end time calls below.
        originalSession.setLocalDates();

        LocalDate startDate = originalSession.getLocalStartTime().toLocalDate();
        LocalTime startTime = originalSession.getLocalStartTime().toLocalTime();

        if (originalSession.getLocalEndTime() == null) {
            return new NoEndTime(startDate, startTime);
        } else if (startDate.equals(originalSession.getLocalEndTime().toLocalDate())) {
            if (originalSession.getAllDay()) {
                return new AllDay(startDate);
            } else {
                return new SameDay(startDate, originalSession.getLocalStartTime().toLocalTime(), originalSession.getLocalEndTime().toLocalTime());
            }
        } else {
            return new MultiDay(originalSession.getLocalStartTime(), originalSession.getLocalEndTime(), originalSession.getAllDay());
        }

    }

}
