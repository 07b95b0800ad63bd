/*
 * Date picker dialog that, only on API levels from Jelly Bean up to but not including Lollipop,
 * keeps the date listener away from the platform dialog and calls it itself from a wrapped
 * positive button. The wrapper passes the picker's current year, month and day. On all other
 * versions the listener is handed to the platform unchanged.
 */
package com.sydato.android.component;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.widget.DatePicker;

public class CompatDatePickerDialog extends DatePickerDialog {

    OnDateSetListener callback;

    public CompatDatePickerDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
        // On the affected versions the platform gets null and never calls the listener; the stored
        // callback is used instead.
        super(context, isAffected() ? null : callBack, year, monthOfYear, dayOfMonth);
        this.callback = callBack;
    }

    @Override
    public void setButton(int whichButton, CharSequence text, final OnClickListener listener) {
        super.setButton(
                whichButton,
                text,
                whichButton == DialogInterface.BUTTON_POSITIVE && isAffected() ? new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The button's own listener runs first, and then the callback runs with
                        // the values shown in the picker.
                        listener.onClick(dialog, which);
                        DatePicker datePicker = getDatePicker();
                        callback.onDateSet(datePicker, datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                    }
                } : listener
        );
    }

    private static boolean isAffected() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }
}
