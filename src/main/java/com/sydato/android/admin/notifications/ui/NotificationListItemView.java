/*
 * Row of the notification list, bound to one Notification by the adapter. Sent notifications show
 * their message as the subtitle, hidden when the message is empty, and a tap opens the read-only
 * detail screen. Unsent ones show their send time in the guide's zone, and a tap opens the edit
 * screen. The inbox id passed to the edit screen comes from the host activity's intent extras,
 * read once when the row inflates.
 */
package com.sydato.android.admin.notifications.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.admin.notifications.activity.AdminEditNotificationActivity;
import com.sydato.android.admin.notifications.activity.AdminNotificationDetailActivity;
import com.sydato.android.admin.notifications.util.Notification;
import com.sydato.android.ui.recyclerview.Bindable;
import com.sydato.android.util.GlobalsUtil;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class NotificationListItemView extends LinearLayout implements
        View.OnClickListener,
        Bindable<Notification> {

    /**
     * Like the other notification screens but with a zero-padded hour (hh), so 3 o'clock prints as
     * 03.
     */
    private DateTimeFormatter dateTimeFormatter = DateTimeFormat.forPattern("MM'/'dd'/'yyyy '@' hh':'mmaa zzz");

    /**
     * Parsed from the "i" extra; it stays 0 when that extra is missing or not a number.
     */
    private int inboxId;
    private Notification notification;

    private TextView title;
    private TextView subtitle;

    public NotificationListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        if (!isInEditMode()) {
            title = (TextView) findViewById(R.id.title);
            subtitle = (TextView) findViewById(R.id.subtitle);

            setOnClickListener(this);

            extractIntentExtras();
        }
    }

    @Override
    public void bindObject(Notification notification) {
        this.notification = notification;

        if (notification != null) {
            title.setText(notification.getTitle());

            // Sent rows show the message, and scheduled rows show when they will go out.
            if (notification.isSent()) {
                if (TextUtils.isEmpty(notification.getMessage())) {
                    subtitle.setVisibility(GONE);
                } else {
                    subtitle.setVisibility(VISIBLE);
                    subtitle.setText(notification.getMessage());
                }
            } else {
                // A recycled row keeps its old subtitle visibility and text if the guide data
                // is missing.
                if (GlobalsUtil.GUIDE != null && GlobalsUtil.GUIDE.getSummary() != null) {
                    // The stored send time is parsed and moved into the guide's time zone before
                    // formatting.
                    DateTime dateTime = DateTime.parse(notification.getScheduledSendTime()).toDateTime(GlobalsUtil.GUIDE.getSummary().dateTimeZone);
                    subtitle.setVisibility(VISIBLE);
                    subtitle.setText(dateTimeFormatter.print(dateTime));
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (notification != null) {
            if (!notification.isSent()) {
                // The editor needs the guide's product identifier, so without global guide data
                // the tap does nothing.
                if (GlobalsUtil.GUIDE != null) {
                    AdminEditNotificationActivity.start(getContext(),
                        (int) GlobalsUtil.GUIDE_ID,
                            inboxId,
                        GlobalsUtil.GUIDE.getProductIdentifier(),
                        notification
                    );
                }
            } else {
                // Sent notifications open the read-only detail screen instead of the editor.
                AdminNotificationDetailActivity.start(getContext(), (int) GlobalsUtil.GUIDE_ID, notification);
            }
        }
    }

    private void extractIntentExtras() {
        if (((Activity) getContext()).getIntent() != null) {
            Bundle extras = ((Activity) getContext()).getIntent().getExtras();
            if (extras != null) {
                try {
                    // Integer.parseInt throws NumberFormatException for a null or non-numeric
                    // string; it is caught below, and inboxId keeps its value.
                    this.inboxId = Integer.parseInt(extras.getString("i"));
                } catch (RuntimeException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
}
