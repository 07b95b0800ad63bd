/*
 * Each sync call takes one of three paths. With no session data it sends the user to login. When
 * MysSessionState reports setup state 0 it asks for the planner account in a dialog and hands it
 * to ExternalSyncer.setupExternalSync. Otherwise it calls ExternalSyncer.syncExternal directly.
 * Both ExternalSyncer calls get the guide id and the guide's product identifier, which is looked
 * up again on every call.
 */
package com.sydato.android.controller;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.sydato.android.R;
import com.sydato.android.network.ExternalSyncer;
import com.sydato.android.persistence.MysSessionState;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.util.AccountUtil;
import com.sydato.android.util.Guide;
import com.sydato.android.util.GuideSet;

/**
 * Syncs the user's schedule of a guide with the guide's external planner. The first time it asks
 * for the planner account, which the server then links; later it asks the server to sync. The
 * guide's product identifier names the guide to the planner. It needs a signed-in user.
 */
public class MysSyncer {
    private final Activity activity;
    private final int guideId;

    public MysSyncer(Activity activity, int guideId) {
        this.activity = activity;
        this.guideId = guideId;
    }

    public void sync() {
        // Checked first, so a signed-out user never sees the setup dialog.
        if (SessionState.getInstance(activity).getData() == null) {
            AccountUtil.startLoginActivity(activity);
        } else if (new MysSessionState(activity).getSetupState() == 0) {
            showSetupDialog();
        } else {
            ExternalSyncer.syncExternal(guideId, getExternalId(), activity);
        }
    }

    private void showSetupDialog() {
        // Inflated with no parent; the dialog becomes the view's parent through setView.
        final View view = activity.getLayoutInflater().inflate(R.layout.dialog_mys_setup, null);
        final EditText username = (EditText) view.findViewById(R.id.mysUsername);
        final EditText password = (EditText) view.findViewById(R.id.mysPassword);

        new AlertDialog.Builder(activity)
                .setTitle(R.string.SETUP_SCHEDULE_SYNC)
                .setView(view)
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The fields are read only when OK is tapped, so empty fields go on as
                        // empty strings. Cancel just closes the dialog.
                        ExternalSyncer.setupExternalSync(username.getText().toString(), password.getText().toString(),
                                guideId, getExternalId(), activity);
                    }
                })
                .setNegativeButton(R.string.CANCEL, null)
                .show();
    }

    private String getExternalId() {
        // Null when the guide is not among the downloaded ones, and that null is then passed on as
        // the external id.
        Guide guide = GuideSet.get().getDownloadedWithId(guideId);
        return guide != null ? guide.getProductIdentifier() : null;
    }
}
