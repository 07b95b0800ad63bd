/*
 * Shows a confirmation titled with the guide's name. Delete queues a DeleteGuide request with the
 * guide's product identifier and id; Cancel only closes the dialog.
 */
package com.sydato.android.app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.sydato.android.R;
import com.sydato.android.network.DeleteGuide;
import com.sydato.android.util.Guide;

/**
 * Asks before a downloaded guide is deleted.
 */
public class DeleteGuideDialog {

    private final Guide guide;
    private final Context context;

    public DeleteGuideDialog(Guide guide, Context context) {
        this.guide = guide;
        this.context = context;
    }

    /**
     * Returns the dialog already shown, so the caller can dismiss it.
     */
    public AlertDialog show() {
        return new AlertDialog.Builder(context)
                .setTitle(guide.getName())
                .setMessage(R.string.DELETE_GUIDE_CONFIRM_MESSAGE)
                .setPositiveButton(R.string.DELETE, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The deletion is only queued here. The dialog closes by itself after the
                        // button tap.
                        new DeleteGuide(guide.getProductIdentifier(), guide.getGuideId(), context).queue();
                    }
                })
                .setNegativeButton(R.string.CANCEL, null)
                .show();
    }
}
