/*
 * A text view that shows a selected date and opens a date picker when tapped. A picked day is
 * stored as midnight in the configured zone, and the text is reformatted whenever the date
 * changes.
 */
package com.sydato.android.admin.sessions.ui;

import android.app.DatePickerDialog;
import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;

import com.sydato.android.admin.sessions.util.Provider;
import com.sydato.android.component.CompatDatePickerDialog;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class DateView extends AppCompatTextView implements View.OnClickListener, Provider<DateTime> {
    /**
     * Formats as the full weekday name, a comma, the abbreviated month, the day, a comma and the
     * four-digit year.
     */
    private final DateTimeFormatter dateFormatter = DateTimeFormat.forPattern("EEEE', 'MMM' 'd', 'yyyy");

    private DateTime selectedDate = null;
    /**
     * When null, the picker opens on today in the default zone, and the Joda constructor in
     * onDateSet also falls back to the default zone.
     */
    private DateTimeZone timeZone = null;

    public DateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOnClickListener(this);
    }

    @Override
    public DateTime getData() {
        return selectedDate;
    }

    @Override
    public void onClick(View v) {

        // Opens the picker on the current selection, or on now when nothing is selected yet.
        final DateTime initialDate = selectedDate == null
                                     ? DateTime.now(timeZone == null ? DateTimeZone.getDefault() : timeZone)
                                     : selectedDate;

        final DatePickerDialog datePickerDialog =
            new CompatDatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int day) {
                    // The picker's months count from 0 and Joda's from 1, so 0 becomes month 1.
                    // The new value starts at 00:00 in timeZone.
                    setDate(new DateTime(year, month + 1, day, 0, 0, timeZone));
                }
            },
                                       initialDate.getYear(),
                                       initialDate.getMonthOfYear() - 1,
                                       initialDate.getDayOfMonth());
        datePickerDialog.show();
    }

    /**
     * Passing null clears both the stored date and the text.
     */
    public void setDate(DateTime newDateTime) {
        this.selectedDate = newDateTime;
        refreshText();
    }

    public void setTimeZone(DateTimeZone timeZone) {
        this.timeZone = timeZone;
    }

    private void refreshText() {
        // Refreshes the visible text from selectedDate; when it is null the text is set to null.
        if (selectedDate != null)
            setText(dateFormatter.print(selectedDate));
        else
            setText(null);
    }
}
