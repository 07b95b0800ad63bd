/*
 * Immutable message that ViewHolderAdjustIncomingRequest posts on the EventBus when its row is
 * tapped; the receiver reads getViewAction to decide which way to go.
 */
package com.sydato.android.app.activity.attendees;

/**
 * Posted by the "view all / view less" row to expand or collapse the incoming requests.
 */
public class AdjustIncomingRequestsEvent {

    /**
     * The row labelled to expand sends VIEW_ALL; the row labelled to collapse sends VIEW_LESS.
     */
    public enum IncomingRequestViewAction {
        VIEW_ALL,
        VIEW_LESS
    }

    private final IncomingRequestViewAction viewAction;

    public AdjustIncomingRequestsEvent(IncomingRequestViewAction viewAction) {
        this.viewAction = viewAction;
    }

    public IncomingRequestViewAction getViewAction() {
        return viewAction;
    }
}
