/*
 * Builds a two-button confirmation dialog for giving up a place. Each button press goes to the
 * caller's Listener along with the dialog that was clicked. The dialog takes no action of its own,
 * so whether the place is given up is decided entirely in the listener's callbacks.
 */
package com.sydato.android.app.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.sydato.android.R;

/**
 * Asks before the user gives up a place in a limited session.
 */
public class UnregisterDialog {

    /**
     * The listener must not be null, because both buttons call it without a check. The dialog is
     * returned built but not shown.
     */
    public static AlertDialog create(Context context, final Listener listener) {
        return new AlertDialog.Builder(context)
                .setTitle(R.string.UNREGISTER)
                .setMessage(R.string.UNREGISTER_CONFIRM_MESSAGE)
                .setPositiveButton(R.string.UNREGISTER, new DialogInterface.OnClickListener() {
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
