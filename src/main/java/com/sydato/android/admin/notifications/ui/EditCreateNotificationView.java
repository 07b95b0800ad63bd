/*
 * Screen body for writing a new notification, or for changing or deleting an existing one, driven
 * by the launching activity's intent extras. onFinishInflate reads the extras first and then wires
 * the fields. Next it fills the form from an existing notification or defaults the send time, and
 * asks the server for the subscription level that decides whether the push switch appears. The
 * host calls save(), which validates the title and then either posts a whole notification or sends
 * only the changed fields; delete goes through a confirmation dialog. Create, update and delete
 * all report back to this view's own onResponse/onFailure, which hide the loading overlay and
 * close the activity on success.
 */
package com.sydato.android.admin.notifications.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.admin.notifications.util.Notification;
import com.sydato.android.admin.notifications.util.NotificationApi;
import com.sydato.android.admin.util.AdminAPIUtil;
import com.sydato.android.admin.util.AdminApi;
import com.sydato.android.admin.util.SubscriptionPlanLevel;
import com.sydato.android.component.DateTimePickerDialog;
import com.sydato.android.model.GuideParams;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.util.DateUtil;
import com.sydato.android.util.DiffUtil;
import com.sydato.android.util.GlobalsUtil;
import com.sydato.android.util.Guide;
import com.sydato.android.util.KeyboardUtil;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Serves both as the date-time picker's listener and as the single Retrofit callback for the
 * create, update and delete requests.
 */
public class EditCreateNotificationView extends FrameLayout implements DateTimePickerDialog.OnDateTimeSetListener, Callback<ResponseBody> {
    /**
     * The notification passed in for editing, or null for a new one; its id addresses update and
     * delete, and it is the baseline the edit diff compares against.
     */
    private Notification notification;
    /**
     * Inbox the notification belongs to, copied from the passed notification or from the "inboxId"
     * extra.
     */
    private int inboxId;
    private int guideId;
    private String productIdentifier;
    private Guide guide;
    /**
     * True when the intent had no "notification" extra; it selects create over update in save()
     * and hides the delete button.
     */
    private boolean isNewNotification;
    /**
     * Send time shown in the form, in the guide's zone when known; it is set by the next-hour
     * default, by setNotification or by the picker, and is only sent while the schedule switch is
     * on.
     */
    private DateTime scheduledTime;
    /**
     * Prints month/day/year, then '@', an unpadded hour:minute with the AM/PM marker, and the
     * zone's short name.
     */
    private DateTimeFormatter formatter = DateTimeFormat.forPattern("MM'/'dd'/'yyyy '@' h':'mmaa zzz");
    /**
     * Set once the subscription lookup reports level 2 or higher.
     */
    private boolean supportsPushNotifications = false;

    private final NotificationApi notificationApi = AdminAPIUtil.getNotificationApi();
    private final AdminApi adminApi = AdminAPIUtil.getAdminApi();

    private FloatingActionButton actionButton;
    private View deleteButton;
    private View sendPushNotificationDivider;
    private View sendNotificationTimeContainer;
    private View sendNotificationTimeDivider;
    private SwitchCompat scheduleNotification;
    private SwitchCompat enablePushNotification;
    private TextView notificationSendStatus;
    private TextInputLayout titleContainer;
    private AppCompatEditText title;
    private TextInputLayout messageContainer;
    private AppCompatEditText message;
    private TextView sendNotificationTime;
    private View loadingOverlay;

    public EditCreateNotificationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Nothing below runs in the layout editor preview, since it needs an Activity context and
        // the network APIs.
        if (!isInEditMode()) {
            // Must run first: the guide, guideId, isNewNotification and notification set here are
            // read by the default time, delete visibility, setNotification and the subscription
            // call below.
            extractIntentExtras();

            sendNotificationTimeContainer = findViewById(R.id.sendNotificationTimeContainer);
            deleteButton = findViewById(R.id.delete);
            sendNotificationTimeDivider = findViewById(R.id.sendNotificationTimeDivider);
            sendPushNotificationDivider = findViewById(R.id.sendPushNotificationDivider);

            scheduleNotification = (SwitchCompat) findViewById(R.id.scheduleNotification);
            enablePushNotification = (SwitchCompat) findViewById(R.id.enablePushNotification);

            title = (AppCompatEditText) findViewById(R.id.title);
            titleContainer = (TextInputLayout) findViewById(R.id.titleContainer);

            message = (AppCompatEditText) findViewById(R.id.message);
            messageContainer = (TextInputLayout) findViewById(R.id.messageContainer);

            sendNotificationTime = (TextView) findViewById(R.id.sendNotificationTime);

            notificationSendStatus = (TextView) findViewById(R.id.notificationSendStatus);

            loadingOverlay = findViewById(R.id.loadingOverlay);

            title.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Uses the error slot as a length counter, e.g. "12/80"; validateInput does
                    // not check this length.
                    titleContainer.setError(s.length() + "/80");
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            message.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The same counter for the message, measured against 1024.
                    messageContainer.setError(s.length() + "/1024");
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            scheduleNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The time row and its divider show only while scheduling is on, and the
                    // status line states which send mode applies.
                    sendNotificationTimeContainer.setVisibility(isChecked ? VISIBLE : GONE);
                    sendNotificationTimeDivider.setVisibility(isChecked ? VISIBLE : GONE);
                    notificationSendStatus.setText(isChecked ? R.string.NOTIFICATION_WILL_BE_SENT_AT_THE_SPECIFIED_TIME :
                        R.string.NOTIFICATION_WILL_BE_SENT_IMMEDIATELY);
                }
            });

            sendNotificationTimeContainer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The picker needs the guide's time zone, so without a guide the tap does
                    // nothing.
                    if (guide != null) {
                        new DateTimePickerDialog(getContext(), guide.getSummary().dateTimeZone, EditCreateNotificationView.this).show();
                    }
                }
            });

            // Default the send time of a new notification to the start of the next hour
            if (isNewNotification && guide != null && guide.getSummary() != null) {
                // Example: at 14:37 adding an hour gives 15:37, and subtracting the 37 minutes
                // gives 15:00; only the minute field is cleared.
                scheduledTime = DateTime.now(guide.getSummary().dateTimeZone);
                scheduledTime = scheduledTime.plusHours(1);
                scheduledTime = scheduledTime.minusMinutes(scheduledTime.getMinuteOfHour());
                sendNotificationTime.setText(formatter.print(scheduledTime));
            }

            // There is nothing to delete until a notification exists.
            deleteButton.setVisibility(isNewNotification ? GONE : VISIBLE);
            deleteButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(getContext())
                            .setMessage(R.string.DELETE_NOTIFICATION_CONFIRM_MESSAGE)
                            .setPositiveButton(R.string.YES, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    // Reached only from the delete button, which is visible only
                                    // when editing an existing notification.
                                    deleteNotification();
                                }
                            })
                            .setNegativeButton(R.string.NO,  new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            })
                            .create()
                            .show();
                }
            });

            // Fills the form from the passed notification; this has to wait until the views above
            // have been found.
            if (this.notification != null) {
                setNotification(this.notification);
            }

            // Asks the server for the guide's plan level; the push switch and its divider are made
            // visible here only when the level is 2 or higher.
            adminApi.getSubscriptionLevel(
                guideId,
                SessionState.getInstance(getContext()).getData(),
                getResources().getString(R.string.app_id)
            ).enqueue(new Callback<SubscriptionPlanLevel>() {
                @Override
                public void onResponse(Call<SubscriptionPlanLevel> call, Response<SubscriptionPlanLevel> response) {
                    if (response.body() != null && response.body().getLevel() >= 2) {
                        supportsPushNotifications = true;
                        enablePushNotification.setVisibility(VISIBLE);
                        sendPushNotificationDivider.setVisibility(VISIBLE);
                    }
                }

                @Override
                public void onFailure(Call<SubscriptionPlanLevel> call, Throwable t) {
                    // On failure the push option is not revealed.
                    t.printStackTrace();
                }
            });
        }
    }

    /**
     * Create path: validates, shows the overlay and posts a complete notification built from the
     * form.
     */
    private void createNotification() {
        if (validateInput()) {
            loadingOverlay.setVisibility(VISIBLE);
            Notification notification = assembleNotificationFromFields();

            notificationApi.createNotification(
                notification,
                SessionState.getInstance(getContext()).getData(),
                getResources().getString(R.string.app_id)
            ).enqueue(this);
        }
    }

    /**
     * Builds a fresh Notification from the form plus guideId and inboxId. this.notification is
     * kept as the diff baseline and only replaced by an empty one when it is absent.
     */
    private Notification assembleNotificationFromFields() {
        if (this.notification == null) {
            this.notification = new Notification();
        }

        Notification notification = new Notification();
        notification.setGuide(this.guideId);
        notification.setInbox(this.inboxId);
        notification.setTitle(this.title.getText().toString());
        notification.setMessage(this.message.getText().toString());
        notification.setIsPushNotification(this.enablePushNotification.isChecked());
        // Every assembled notification carries push-sent false.
        notification.setPushNotificationSent(false);
        if (guide != null && guide.getSummary() != null) {
            // Switch on: the chosen scheduledTime is sent. Switch off: one minute from now in the
            // guide's zone, e.g. 15:00 becomes 15:01. Without a guide summary no send time is set.
            notification.setScheduledSendTime(scheduleNotification.isChecked() ?
                    DateUtil.dateTimeToBuilderTimeString(scheduledTime) :
                    DateUtil.dateTimeToBuilderTimeString(
                            DateTime.now(guide.getSummary().dateTimeZone).plusMinutes(1)));
        }
        return notification;
    }

    /**
     * Stores the notification and copies its title, message, send time and push flag into the
     * form.
     */
    private void setNotification(Notification inputNotification) {
        this.notification = inputNotification;

        this.title.setText(notification.getTitle());
        this.message.setText(notification.getMessage());

        if (GlobalsUtil.GUIDE != null && GlobalsUtil.GUIDE.getSummary() != null) {
            // The stored time is parsed and moved into the guide's time zone for display. If the
            // guide is missing, the stored time is parsed without moving it to another zone.
            this.scheduledTime = DateTime.parse(notification.getScheduledSendTime()).toDateTime(GlobalsUtil.GUIDE.getSummary().dateTimeZone);
        } else {
            this.scheduledTime = DateTime.parse(notification.getScheduledSendTime());
        }
        this.sendNotificationTime.setText(formatter.print(scheduledTime));

        // Turning the switch on also fires its listener, which reveals the time row so the stored
        // time is visible.
        scheduleNotification.setChecked(true);

        enablePushNotification.setChecked(notification.getIsPushNotification());
    }

    /**
     * Update path: validates, then compares the stored notification with the form and sends only
     * the fields that differ.
     */
    private void saveNotification() {
        if (validateInput()) {
            loadingOverlay.setVisibility(VISIBLE);

            // If the scheduled time is already in the past, move it one minute into the future
            if (!isNewNotification && scheduledTime.isBeforeNow() && guide != null && guide.getSummary() != null) {
                scheduledTime = DateTime.now(guide.getSummary().dateTimeZone).plusMinutes(1);
            }

            if (this.notification != null) {
                // The diff of the old notification against the freshly assembled one holds the
                // changes that updateNotification sends.
                Notification diffNotification = DiffUtil.diff(Notification.class, this.notification, assembleNotificationFromFields());

                // With no change there is no request, and the activity closes at once.
                if (DiffUtil.isEmpty(diffNotification)) {
                    ((Activity) getContext()).finish();
                } else {
                    notificationApi.updateNotification(
                        this.notification.getId().intValue(),
                        diffNotification,
                        SessionState.getInstance(getContext()).getData(),
                        getResources().getString(R.string.app_id)
                    ).enqueue(this);
                }
            }
        }
    }

    /**
     * Sends a delete for the passed notification's id; as with create and update, the answer goes
     * to onResponse/onFailure.
     */
    private void deleteNotification() {
        loadingOverlay.setVisibility(VISIBLE);

        notificationApi.deleteNotification(
            this.notification.getId().intValue(),
            SessionState.getInstance(getContext()).getData(),
            getResources().getString(R.string.app_id)
        ).enqueue(this);
    }

    /**
     * Only the title is required, so an empty message passes. On failure a snackbar asks for a
     * title and the keyboard opens on that field.
     */
    private boolean validateInput() {
        boolean isValid = true;

        if (TextUtils.isEmpty(title.getText())) {
            Snackbar.make(this, R.string.PLEASE_ENTER_A_TITLE, Snackbar.LENGTH_SHORT).show();
            KeyboardUtil.showKeyboard(getContext(), title);
            isValid = false;
        }

        return isValid;
    }

    /**
     * Reads guide data through GuideParams, then decides new versus edit by whether a
     * "notification" extra exists. A RuntimeException is printed, and any field not yet assigned
     * keeps its default (guideId 0, isNewNotification false, notification null).
     */
    private void extractIntentExtras() {
        if (((Activity) getContext()).getIntent() != null) {
            Bundle extras = ((Activity) getContext()).getIntent().getExtras();
            if (extras != null) {
                try {
                    GuideParams guideParams = new GuideParams(extras);

                    this.guide = guideParams.getGuide();
                    // Empty string when the extras carry no guide.
                    this.productIdentifier = guide != null ? guideParams.getGuide().getProductIdentifier() : "";
                    this.guideId = guide != null ? guide.getGuideId() : 0;
                    this.isNewNotification = !extras.containsKey("notification");

                    if (!this.isNewNotification) {
                        this.notification = extras.getParcelable("notification");
                        // For edits the inbox comes from the notification itself, not from the
                        // extras.
                        this.inboxId = notification.getInbox();
                    } else {
                        this.inboxId = extras.getInt("inboxId");
                    }
                } catch (RuntimeException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Entry point for the host's save action; it picks create or update from isNewNotification.
     */
    public void save() {
        if (isNewNotification) {
            createNotification();
        } else {
            saveNotification();
        }
    }

    /**
     * Called by DateTimePickerDialog with the chosen time, which becomes the send time used while
     * the schedule switch is on.
     */
    @Override
    public void onDateTimeSet(DateTime dateTime) {
        this.scheduledTime = dateTime;
        sendNotificationTime.setText(formatter.print(scheduledTime));
    }

    /**
     * Shared result handler for create, update and delete. Success closes the activity. Otherwise
     * the status message, any body and any error body are logged, a generic snackbar appears, and
     * the form stays open for another try.
     */
    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        loadingOverlay.setVisibility(GONE);

        if (response.isSuccessful()) {
            ((Activity) getContext()).finish();
        } else {
            Log.d("AdminEditNotification", response.message());
            try {
                if (response.body() != null) Log.d("AdminEditNotification", response.body().string());
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            try {
                if (response.errorBody() != null) Log.d("AdminEditNotification", response.errorBody().string());
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            Snackbar.make(this, "A problem occurred, please try again.", Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * Network or conversion failure: hides the overlay and shows the same message, keeping the
     * form open.
     */
    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        loadingOverlay.setVisibility(GONE);
        Snackbar.make(this, "A problem occurred, please try again.", Snackbar.LENGTH_SHORT).show();
        t.printStackTrace();
    }
}
