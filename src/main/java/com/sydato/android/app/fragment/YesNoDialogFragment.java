/*
 * Serves as the base for dialog fragments whose subclass supplies only a title resource and a
 * content view. The fragment wraps them in an alert dialog with OK and Cancel buttons. Button
 * presses go to an optional YesNoListener, and every dismissal goes to an optional
 * DismissListener. Either listener may be left unset, in which case it is skipped.
 */
package com.sydato.android.app.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import com.sydato.android.R;

/**
 * Dialog with a title, a content view from the subclass and OK / Cancel buttons, which go to the
 * listener. The dismiss listener hears when the dialog goes away for any reason.
 */
public abstract class YesNoDialogFragment extends DialogFragment {

    public interface YesNoListener {
        void onPositive();

        void onNegative();
    }

    public interface DismissListener {
        void onDismiss();
    }

    private YesNoListener listener;
    private DismissListener dismissListener;

    public void setListener(YesNoListener listener) {
        this.listener = listener;
    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    /**
     * Returns the string resource id used as the dialog title.
     */
    protected abstract int getTitle();

    /**
     * Called from onCreateDialog each time the dialog is built, with an inflater from the hosting
     * activity. The returned view becomes the dialog body between the title and the buttons.
     */
    protected abstract View createView(LayoutInflater inflater);

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(getTitle())
                .setView(createView(LayoutInflater.from(getActivity())))
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The field is read when the button is pressed, not when the dialog is
                        // built, so a listener set after creation is still used.
                        if (listener != null) {
                            listener.onPositive();
                        }
                    }
                })
                .setNegativeButton(R.string.CANCEL, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onNegative();
                        }
                    }
                })
                .create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // An alert dialog closes itself after OK or Cancel, so a DismissListener also hears about
        // those presses, after the YesNoListener call.
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }
}
