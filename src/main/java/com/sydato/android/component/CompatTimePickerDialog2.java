/*
 * AlertDialog built around a TimePicker inflated from a layout, which reports the chosen time
 * through its own listener with two ints. Every button goes through the overridden setButton. It
 * wraps the given listener so that this dialog's onClick runs first, then the given listener
 * unless that listener is the dialog itself or null. The positive button reports the hour and
 * minute and dismisses the dialog, and the negative button cancels it.
 */
package com.sydato.android.component;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TimePicker;

import com.sydato.android.R;

public class CompatTimePickerDialog2 extends AlertDialog implements DialogInterface.OnClickListener {

    public interface OnTimeSetListener {
        public void onTimeSet(int hour, int minute);
    }

    private OnTimeSetListener callback;
    private TimePicker timePicker;

    public CompatTimePickerDialog2(Context context, final OnTimeSetListener callback, int hour, int minute, boolean is24HourView) {
        super(context);

        // Inflated with no parent, so the layout params are set by hand on the next line.
        View root = LayoutInflater.from(getContext()).inflate(R.layout.time_picker_dialog, null);
        root.setLayoutParams(new FrameLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        timePicker = (TimePicker) root.findViewById(R.id.timePicker);

        // API 23 and above use setHour and setMinute; older levels fall back to setCurrentHour and
        // setCurrentMinute.
        if (isAtLeastM()) {
            timePicker.setHour(hour);
            timePicker.setMinute(minute);
        } else {
            timePicker.setCurrentHour(hour);
            timePicker.setCurrentMinute(minute);
        }
        timePicker.setIs24HourView(is24HourView);

        this.callback = callback;
        setView(root);

        // Both buttons pass the dialog itself as listener; the wrapper in setButton skips it, so
        // onClick runs only once per press.
        setButton(DialogInterface.BUTTON_POSITIVE, context.getResources().getString(R.string.OK), this);
        setButton(DialogInterface.BUTTON_NEGATIVE, context.getResources().getString(R.string.CANCEL), this);

        // Sizes the window to wrap its content, not the default dialog width.
        getWindow().setLayout(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void setButton(int whichButton, CharSequence text, final DialogInterface.OnClickListener listener) {
        super.setButton(
                whichButton,
                text,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CompatTimePickerDialog2.this.onClick(dialog, which);
                        // Skips the dialog itself, since it was just called above, and skips null
                        // listeners.
                        if (listener != CompatTimePickerDialog2.this && listener != null) {
                            listener.onClick(dialog, which);
                        }
                    }
                }
        );
    }

    private static boolean isAtLeastM() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The positive button reports the time; any button other than positive or negative does
        // nothing here.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            if (isAtLeastM()) {
                callback.onTimeSet(
                        timePicker.getHour(),
                        timePicker.getMinute()
                );
            } else {
                callback.onTimeSet(
                        timePicker.getCurrentHour(),
                        timePicker.getCurrentMinute()
                );
            }
            // Dismissing after the callback closes the dialog without a cancel event; the negative
            // button goes through cancel instead.
            dialog.dismiss();
        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
            dialog.cancel();
        }
    }
}
