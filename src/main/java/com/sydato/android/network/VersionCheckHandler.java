/*
 * Reacts to the version-check response. On failure it may show the error text. Otherwise it parses
 * bundleVersion, guideVersion and mandatory, compares them with the versions copied from the
 * GuideSummary, and when they differ and no update is running it starts fetching the manifest for
 * the new guide version. A non-empty server "message" is shown first in a dialog, and the fetch
 * starts only when the user continues; an empty message starts it at once. The open dialog is held
 * in the static updateAlertDialog, and either button clears it.
 */
package com.sydato.android.network;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.sydato.android.R;
import com.sydato.android.app.activity.settings.Settings;
import com.sydato.android.model.GuideSummary;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionCheckHandler extends Handler {
    /**
     * The installed guide's versions, copied once in init and never changed by this handler.
     */
    private int bundleVersion, guideVersion;
    private String productIdentifier;

    /**
     * True for a user-requested check. Only then are failure toasts and the no-updates notice
     * shown, and the value is passed on to UpdateController.
     */
    private boolean requestUpdate = false;
    private Context appContext;

    public static AlertDialog updateAlertDialog;

    public VersionCheckHandler(GuideSummary guideSummary,
                               boolean requestUpdate, Context appContext) {
        this.requestUpdate = requestUpdate;
        init(guideSummary, appContext);
    }

    private void init(GuideSummary guideSummary, Context appContext) {
        this.bundleVersion = guideSummary.bundleVersion;
        this.guideVersion = guideSummary.guideVersion;
        this.appContext = appContext;
        this.productIdentifier = guideSummary.productIdentifier;
    }

    @Override
    public void handleMessage(Message msg) {
        final String stream = msg.getData().getString("Stream");
        int i = msg.getData().getInt("finished");
        // ServiceRequest marks failures with finished -1. A bundle without "finished" reads as 0
        // and goes on to parsing.
        if (i == -1) {
            if (requestUpdate && msg.getData().containsKey("error")) {
                Toast.makeText(UpdateController.getCurrentActivity(),
                        msg.getData().getString("error"), Toast.LENGTH_SHORT)
                        .show();
            }
            return;
        } else {
            try {
                JSONObject jObject = new JSONObject(stream);
                Integer oldBundle = this.bundleVersion;
                Integer oldGuide = this.guideVersion;
                // Versions are expected as JSON strings holding integers, such as "13", and
                // mandatory as a JSON boolean. A missing key throws JSONException, which is logged
                // below.
                Integer newBundle = Integer.parseInt((String) jObject.get("bundleVersion"));
                final Integer newGuide = Integer.parseInt((String) jObject.get("guideVersion"));
                boolean mandatory = (Boolean) jObject.get("mandatory");
                String message;

                // An update counts as available when either number differs, for example stored
                // 3/12 against received 3/13. Equal numbers, or an update already running for this
                // product, end here, and only a user-requested check reports that there are no
                // updates.
                if ((newBundle.equals(oldBundle) && newGuide.equals(oldGuide)) || UpdateController.isGuideUpdating(this.productIdentifier)) {
                    if (requestUpdate) {
                        UpdateController.noUpdatesAvailable();
                    }
                } else {
                    //a new update is available!
                    message = jObject.getString("message");
                    // A non-empty message with no current activity shows nothing and starts no
                    // update.
                    final Activity currentActivity = UpdateController
                            .getCurrentActivity();
                    if (!TextUtils.isEmpty(message)) {
                        if (currentActivity != null) {
                            //starts the update when the user confirms the dialog
                            final DialogInterface.OnClickListener okayButtonListener =
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // newGuide is joined into the format string, not
                                            // passed as an argument. Version 13 gives static host
                                            // + "/service/" + product +
                                            // "/manifest.json?version=13".
                                            String fullServerCall = String
                                                    .format("%s/service/%s/manifest.json?version="
                                                            + String.valueOf(newGuide),
                                                            Settings.getStaticHost(appContext),
                                                            productIdentifier);

                                            UpdateController updateController = new UpdateController(
                                                    productIdentifier,
                                                    appContext, requestUpdate);

                                            Bundle b = new Bundle();

                                            new ServiceRequest(fullServerCall, b, appContext, "GET",
                                                    "version" + productIdentifier, updateController.getBeginUpdateHandler());

                                            updateAlertDialog = null;
                                        }
                                    };
                            // For an optional update the menu-update title goes above the server
                            // text and a cancel button is added. A mandatory dialog offers only
                            // continue.
                            if (!mandatory) {
                                message = currentActivity.getString(R.string.MENU_UPDATE) + "\n\n" + message;
                            }
                            AlertDialog.Builder builder = new AlertDialog.Builder(
                                    currentActivity);
                            builder.setMessage(message);
                            builder.setPositiveButton(
                                    currentActivity.getString(R.string.CONTINUE_STRING),
                                    okayButtonListener);



                            if (!mandatory) {
                                builder.setNegativeButton(
                                        currentActivity
                                                .getString(R.string.CANCEL),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                updateAlertDialog = null;

                                            }
                                        });
                            }

                            // The dialog is created and stored only while the activity is not
                            // finishing; otherwise no update is offered this time.
                            if (!currentActivity.isFinishing()) {
                                updateAlertDialog = builder
                                        .create();
                                updateAlertDialog.show();
                            }
                        }
                    } else {
                        // The same manifest request as the dialog's continue button, started
                        // immediately because there is no message to confirm.
                        String fullServerCall = String.format("%s/service/%s/manifest.json?version="
                                        + String.valueOf(newGuide),
                                Settings.getStaticHost(appContext),
                                productIdentifier);

                        UpdateController updateController = new UpdateController(productIdentifier, appContext, requestUpdate);
                        Bundle b = new Bundle();
                        new ServiceRequest(fullServerCall, b, appContext, "GET",
                                "version" + productIdentifier, updateController.getBeginUpdateHandler());
                    }

                }
            } catch (JSONException jsonException) {
                // Parse failures are only logged with the raw body; no toast and no update follow.
                Log.e("Guidebook", "Exception parsing JSON response for version check: " + stream);
            } catch (NullPointerException npe) {
                Log.e("Guidebook", "NPE while parsing JSON response for version check: " + stream);
            }
        }
    }
}
