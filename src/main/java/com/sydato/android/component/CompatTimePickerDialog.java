/*
 * Time picker dialog with the same version split as the date dialog: on API 16 to 20 the platform
 * gets no time listener. Instead, a wrapped positive button finds the TimePicker view and passes
 * its hour and minute to the stored callback. Other versions and other buttons pass their
 * listeners straight through.
 */
package com.sydato.android.component;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Build;
import android.widget.TimePicker;

public class CompatTimePickerDialog extends TimePickerDialog {

    private TimePickerDialog.OnTimeSetListener callback;

    public CompatTimePickerDialog(Context context, TimePickerDialog.OnTimeSetListener callback, int hour, int minute, boolean is24HourView) {
        // Null on the affected versions, so the time is reported only once, through the wrapped
        // positive button.
        super(context, isAffected() ? null : callback, hour, minute, is24HourView);
        this.callback = callback;
    }

    @Override
    public void setButton(int whichButton, CharSequence text, final DialogInterface.OnClickListener listener) {
        super.setButton(
                whichButton,
                text,
                whichButton == DialogInterface.BUTTON_POSITIVE && isAffected() ? new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onClick(dialog, which);
                        // The picker is looked up by the system id "timePicker" in the android
                        // package; if it is not found, the callback is skipped.
                        TimePicker timePicker = (TimePicker) CompatTimePickerDialog.this.findViewById(
                                Resources.getSystem().getIdentifier("timePicker", "id", "android")
                        );
                        if (timePicker != null) {
                            // Inside this wrapper the SDK level is always below Lollipop, so
                            // atLeastMarshmallow is false here and getCurrentHour and
                            // getCurrentMinute are the ones used.
                            callback.onTimeSet(
                                    timePicker,
                                    atLeastMarshmallow() ? timePicker.getHour() : timePicker.getCurrentHour(),
                                    atLeastMarshmallow() ? timePicker.getMinute() : timePicker.getCurrentMinute()
                            );
                        }
                    }
                } : listener
        );
    }

    private static boolean isAffected() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }

    private static boolean atLeastMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
