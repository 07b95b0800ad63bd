/*
 * Supplies the attendee list's fixed alert banner row. The holder has no bind method, so the row
 * always shows the layout exactly as inflated.
 */
package com.sydato.android.app.activity.attendees;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.sydato.android.R;

/**
 * Row 0 of the attendee list: the banner asking to complete one's profile (AttendeeAlertBannerView).
 */
public class ViewHolderAttendeeAlertBanner extends RecyclerView.ViewHolder {

    public ViewHolderAttendeeAlertBanner(ViewGroup parent) {
        // The parent is passed only for layout params; the RecyclerView adds the row itself.
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_attendee_alert_banner, parent, false));
    }
}
