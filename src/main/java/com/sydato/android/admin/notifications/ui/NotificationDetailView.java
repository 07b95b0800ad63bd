/*
 * Read-only screen for a notification that has already been sent, with a delete action. The
 * constructor reads the notification and guide from the launching intent before the children are
 * inflated. onFinishInflate then finds the views, fills in the title, message and send time, and
 * wires delete through a confirmation dialog. The delete request reports to this view's own
 * callbacks, which close the activity on success and show a delete-failed snackbar otherwise.
 */
package com.sydato.android.admin.notifications.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.admin.notifications.util.Notification;
import com.sydato.android.admin.notifications.util.NotificationApi;
import com.sydato.android.admin.util.AdminAPIUtil;
import com.sydato.android.model.GuideParams;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.util.GlobalsUtil;
import com.sydato.android.util.Guide;

import okhttp3.ResponseBody;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own Retrofit callback for the one request it makes, the delete.
 */
public class NotificationDetailView extends FrameLayout implements Callback<ResponseBody> {
    private TextView title;
    private TextView message;
    private TextView sentAtTime;
    private View delete;
    private View loadingOverlay;

    private Notification notification;
    private int guideId;
    private Guide guide;
    /**
     * Prints month/day/year @ unpadded hour:minute with the AM/PM marker and the zone's short
     * name.
     */
    private DateTimeFormatter formatter = DateTimeFormat.forPattern("MM'/'dd'/'yyyy '@' h':'mmaa zzz");
    private NotificationApi api = AdminAPIUtil.getNotificationApi();

    public NotificationDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Runs before onFinishInflate, so the notification is ready by the time the views are
        // filled.
        extractIntentExtras();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        title = (TextView) findViewById(R.id.title);
        message = (TextView) findViewById(R.id.message);
        sentAtTime = (TextView) findViewById(R.id.sentAtTime);
        delete = findViewById(R.id.delete);
        loadingOverlay = findViewById(R.id.loadingOverlay);

        delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(getContext())
                        .setMessage(R.string.DELETE_NOTIFICATION_CONFIRM_MESSAGE)
                        .setPositiveButton(R.string.YES, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                // The overlay goes up before the request, and onResponse or
                                // onFailure takes it down.
                                loadingOverlay.setVisibility(VISIBLE);
                                if (notification != null) {
                                    api.deleteNotification(
                                        notification.getId().intValue(),
                                        SessionState.getInstance(getContext()).getData(),
                                        getResources().getString(R.string.app_id)
                                    ).enqueue(NotificationDetailView.this);
                                }
                            }
                        })
                        .setNegativeButton(R.string.NO, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        })
                        .create()
                        .show();
            }
        });

        // Without a notification in the extras, the fields keep their layout contents.
        if (notification != null) {
            title.setText(notification.getTitle());
            message.setText(notification.getMessage());
            // The send time is moved into the guide's zone for display; without global guide data
            // the time row is left as inflated.
            if (GlobalsUtil.GUIDE != null && GlobalsUtil.GUIDE.getSummary() != null) {
                sentAtTime.setText(formatter.print(DateTime.parse(notification.getScheduledSendTime()).toDateTime(GlobalsUtil.GUIDE.getSummary().dateTimeZone)));
            }
        }
    }

    private void extractIntentExtras() {
        if (((Activity) getContext()).getIntent() != null) {
            Bundle extras = ((Activity) getContext()).getIntent().getExtras();
            if (extras != null) {
                try {
                    // A RuntimeException here is printed and can leave notification null, in which
                    // case nothing is shown and confirming delete sends no request.
                    GuideParams guideParams = new GuideParams(extras);
                    this.guide = guideParams.getGuide();
                    this.guideId = guide != null ? guide.getGuideId() : 0;

                    // Read under the same "notification" key the edit screen uses.
                    notification = extras.getParcelable("notification");
                } catch (RuntimeException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Any HTTP error status is handled the same way as a network failure.
     */
    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        loadingOverlay.setVisibility(GONE);
        if (response.isSuccessful()) {
            ((Activity) getContext()).finish();
        } else {
            // onFailure does not read the throwable, so null is passed.
            onFailure(call, null);
        }
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        loadingOverlay.setVisibility(GONE);
        // The message names delete because that is the only request this view sends.
        Snackbar.make(this, R.string.NOTIFICATION_DELETE_FAILED, Snackbar.LENGTH_SHORT).show();
    }
}
