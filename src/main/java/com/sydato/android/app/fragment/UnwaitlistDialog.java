/*
 * Builds a confirmation dialog for leaving a waitlist, with a confirming button and a cancel
 * button. Each button hands the clicked dialog to the caller's Listener and does nothing else, so
 * leaving the waitlist is up to the listener's onPositive.
 */
package com.sydato.android.app.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.sydato.android.R;

/**
 * Asks before the user leaves the waitlist of a limited session.
 */
public class UnwaitlistDialog {

    /**
     * Both buttons call the listener unchecked, so it must be non-null. The caller shows the
     * returned dialog itself.
     */
    public static AlertDialog create(Context context, final Listener listener) {
        return new AlertDialog.Builder(context)
                .setTitle(R.string.LEAVE_WAITLIST)
                .setMessage(R.string.LEAVE_WAITLIST_CONFIRM_MESSAGE)
                .setPositiveButton(R.string.YES_COMMA_LEAVE, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onPositive(dialog);
                    }
                })
                .setNegativeButton(R.string.CANCEL, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onNegative(dialog);
                    }
                })
                .create();
    }

    public interface Listener {
        void onPositive(DialogInterface dialog);

        void onNegative(DialogInterface dialog);
    }
}
