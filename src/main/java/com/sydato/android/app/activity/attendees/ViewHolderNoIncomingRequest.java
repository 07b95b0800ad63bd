/*
 * Supplies the fixed placeholder row for an empty incoming-request section. It has no bind step,
 * so the inflated layout is shown unchanged.
 */
package com.sydato.android.app.activity.attendees;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.sydato.android.R;

/**
 * Row under the incoming-requests header when there are none.
 */
public class ViewHolderNoIncomingRequest extends RecyclerView.ViewHolder {

    public ViewHolderNoIncomingRequest(ViewGroup parent) {
        // Inflated unattached, because the RecyclerView attaches the row.
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_no_incoming_request, parent, false));
    }
}
