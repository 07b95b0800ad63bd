/*
 * Holds the adjust row. configure sets its label and makes a tap post an
 * AdjustIncomingRequestsEvent carrying the same action, leaving the list change to whoever handles
 * that event.
 */
package com.sydato.android.app.activity.attendees;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sydato.android.R;

import de.greenrobot.event.EventBus;

/**
 * The "view all requests" / "view less" row under the incoming requests.
 */
public class ViewHolderAdjustIncomingRequest extends RecyclerView.ViewHolder {

    private final TextView text;

    public ViewHolderAdjustIncomingRequest(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_adjust_incoming_request, parent, false));
        text = (TextView) itemView.findViewById(R.id.adjustIncomingRequest);
    }

    public void configure(final AdjustIncomingRequestsEvent.IncomingRequestViewAction viewAction) {
        // Any action other than VIEW_ALL, null included, gets the view-less label.
        text.setText(viewAction == AdjustIncomingRequestsEvent.IncomingRequestViewAction.VIEW_ALL
                ? R.string.VIEW_ALL_REQUESTS : R.string.VIEW_LESS_REQUESTS);

        // The listener is set again on each configure, so a recycled row posts the action it was
        // last bound with.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new AdjustIncomingRequestsEvent(viewAction));
            }
        });
    }
}
