package com.sydato.android.feature.user.profile.ui;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.sydato.android.feed.model.ActivityFeedEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * The alerts of the profile, one ViewHolderAlert each.
 */
public class UserProfileAlertsAdapter extends RecyclerView.Adapter<ViewHolderAlert> {

    private final List<ActivityFeedEvent> items = new ArrayList<>();

    public void setAllItems(List<ActivityFeedEvent> activityFeedEvents) {
        items.clear();
        if (activityFeedEvents != null) {
            items.addAll(activityFeedEvents);
        }
        notifyDataSetChanged();
    }

    @Override
    public ViewHolderAlert onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolderAlert(parent);
    }

    @Override
    public void onBindViewHolder(ViewHolderAlert holder, int position) {
        holder.configure(items.get(position), position == items.size() - 1);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
