/*
 * Lets the user pick a time of day and shows it as text; for example 21:05 prints as 9:05PM under
 * the pattern below. A tap opens a picker seeded from the current selection. The chosen hour and
 * minute become a DateTime in timeZone, and getData exposes that DateTime. setTime and setTimeZone
 * both redraw the text.
 */
package com.sydato.android.admin.sessions.ui;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;

import com.sydato.android.admin.sessions.util.Provider;
import com.sydato.android.component.CompatTimePickerDialog2;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class TimeView extends AppCompatTextView implements View.OnClickListener, Provider<DateTime> {

  private final DateTimeFormatter timeFormatter = DateTimeFormat.forPattern("h':'mmaa");
  private DateTime selectedTime = null;
  private DateTimeZone timeZone = null;

  public TimeView(Context context, AttributeSet attrs) {
    super(context, attrs);

    setOnClickListener(this);
  }

  @Override
  public DateTime getData() {
    return this.selectedTime;
  }

  @Override
  public void onClick(View v) {
    // With no selection yet, the picker starts at the current time in timeZone, or the default
    // zone when none has been set.
    DateTime currentTime = selectedTime == null ? DateTime.now(timeZone == null ? DateTimeZone.getDefault() : timeZone) : selectedTime;

    new CompatTimePickerDialog2(getContext(), new CompatTimePickerDialog2.OnTimeSetListener() {
      @Override
      public void onTimeSet(int hour, int minute) {
        // The date part comes from instant 0 in timeZone, so only the hour and minute carry
        // meaning; a null timeZone makes Joda use the default zone.
        setTime(new DateTime(0, timeZone).withTime(hour, minute, 0, 0));
      }
    }, currentTime.getHourOfDay(), currentTime.getMinuteOfHour(), false).show();
  }

  public void setTime(DateTime time) {
    this.selectedTime = time;
    refreshText();
  }

  /**
   * Redraws using the stored DateTime, which keeps its own zone, so the printed time does not
   * shift when the zone changes.
   */
  public void setTimeZone(DateTimeZone timeZone) {
    this.timeZone = timeZone;
    refreshText();
  }

  private void refreshText() {
    if (selectedTime != null) {
      setText(timeFormatter.print(selectedTime));
    } else {
      // With no selection the text is cleared.
      setText(null);
    }
  }
}
