/*
 * Binds one user row: configure hands the user and the action listener to the row's
 * AttendeeItemView, sets the shared click listener, and sets the two keylines' visibility.
 * configure runs on every bind, so recycled rows never keep the previous user's settings.
 */
package com.sydato.android.app.activity.attendees;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydato.android.R;
import com.sydato.android.rest.model.User;

/**
 * Row of a user: avatar, name and title (an AttendeeItemView), with a keyline under it.
 */
public class ViewHolderUser extends RecyclerView.ViewHolder {

    /**
     * Looked up once per holder, so configure does no view search on each bind.
     */
    private final View keyline;
    private final View keylineLast;

    public ViewHolderUser(ViewGroup parent) {
        this(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_attendee_item, parent, false));
    }

    /**
     * Lets subclasses supply their own row view. That view must be an AttendeeItemView and must
     * contain the keyline and keylineLast ids, because configure casts it and uses both without
     * checks.
     */
    protected ViewHolderUser(View itemView) {
        super(itemView);
        keyline = itemView.findViewById(R.id.keyline);
        keylineLast = itemView.findViewById(R.id.keylineLast);
    }

    public void configure(AttendeeItemView.ItemActionListener itemActionListener, View.OnClickListener onClickListener,
                          User user, boolean showKeyline, boolean showKeylineLast) {
        AttendeeItemView attendeeItemView = (AttendeeItemView) itemView;
        attendeeItemView.setItemActionListener(itemActionListener);
        attendeeItemView.setItem(user);

        // The listener finds the row's user from the row's adapter position.
        itemView.setOnClickListener(onClickListener);

        // GONE rather than INVISIBLE, so a hidden keyline takes no space. Both flags are applied
        // on every bind because holders are reused.
        keyline.setVisibility(showKeyline ? View.VISIBLE : View.GONE);
        keylineLast.setVisibility(showKeylineLast ? View.VISIBLE : View.GONE);
    }
}
