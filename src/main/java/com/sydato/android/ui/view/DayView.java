/*
 * Day cell for a date picker that shows a short weekday name and a day-of-month number, colors
 * them for the enabled, disabled and selected states, and keeps its own copy of its date. Child
 * views are looked up in onFinishInflate, so setDate and setSelectedState must only be called
 * after inflation from a layout that holds those ids.
 */
package com.sydato.android.ui.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.util.ColorUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class DayView extends LinearLayout {

    /**
     * Private copy of the date given to setDate, and null until setDate is first called.
     */
    private Calendar calendar;
    private TextView dayNameView;
    private TextView dateNumberView;
    private View selectedCircle;

    public DayView(Context context) {
        super(context);
    }

    public DayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        dayNameView = (TextView) findViewById(R.id.dayNameView);
        dateNumberView = (TextView) findViewById(R.id.dateNumberView);
        selectedCircle = findViewById(R.id.selectedCircle);
    }

    public void setDate(Calendar calendar, boolean enabled) {
        // The enabled flag is set first because setTextColor reads isEnabled to choose the text
        // alpha.
        setEnabled(enabled);
        // Cloning keeps later changes to the caller's Calendar from changing the date stored in
        // this cell.
        this.calendar = (Calendar) calendar.clone();
        SimpleDateFormat sdFormat = new SimpleDateFormat("EEE", getContext().getResources().getConfiguration().locale);
        // The weekday name comes from the instant formatted in GMT, while the number below comes
        // from the Calendar's own fields.
        sdFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        dayNameView.setText(sdFormat.format(calendar.getTime()));
        sdFormat.applyPattern("dd");
        // The day number is not zero-padded, so the 5th shows as 5 rather than 05.
        dateNumberView.setText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));

        setTextColor();
        setBackgroundColor();
    }

    public Calendar getCalendar() {
        return this.calendar;
    }

    public void setSelectedState(boolean selected) {
        // When a cell is deselected, setTextColor brings back its normal or disabled color.
        selectedCircle.setVisibility(selected ? VISIBLE : GONE);

        if (selected) {
            setSelectedTextColor();

        } else {
            setTextColor();
        }
    }

    private void setSelectedTextColor() {
        dateNumberView.setTextColor(getContext().getResources().getColor(R.color.picker_text_selected));
        dayNameView.setTextColor(getContext().getResources().getColor(R.color.picker_bgd_selected));
    }

    private void setTextColor() {
        // This holds a resolved color value, which the disabled branch then rewrites with a new
        // alpha.
        int resId = getResources().getColor(R.color.picker_text_main);

        if (isEnabled()) {
            dateNumberView.setTextColor(resId);
            dayNameView.setTextColor(resId);

        } else {
            // Disabled cells get the main text color with an alpha taken from
            // ColorUtil.percentTo255Scale(30).
            resId = ColorUtil.applyAlpha(resId, ColorUtil.percentTo255Scale(30));
            dateNumberView.setTextColor(resId);
            dayNameView.setTextColor(resId);
        }
    }

    /**
     * Sets a transparent background when enabled and a subtle overlay when disabled.
     */
    private void setBackgroundColor() {
        // A StateListDrawable uses the first state that matches. The enabled entry comes first,
        // and EMPTY_STATE_SET matches any state, so only disabled cells reach the overlay.
        StateListDrawable selector = new StateListDrawable();
        selector.addState(ENABLED_STATE_SET, new ColorDrawable(getResources().getColor(R.color.trans)));
        selector.addState(EMPTY_STATE_SET, new ColorDrawable(ColorUtil.applyAlpha(getResources().getColor(R.color.picker_text_main), ColorUtil.percentTo255Scale(2))));
        setBackgroundDrawable(selector);
    }
}
