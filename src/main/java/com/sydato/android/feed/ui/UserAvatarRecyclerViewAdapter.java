/*
 * Keeps two lists: mUsers, the full list of likers, and mShownUsers, the list that RecyclerView
 * actually binds. Each call to set, add or remove edits mUsers, then fitToWidth rebuilds
 * mShownUsers for the current row width, and then the matching notify call is sent. The adapter
 * stores no width, so the caller must pass the row's width on every call.
 */
package com.sydato.android.feed.ui;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.sydato.android.R;
import com.sydato.android.rest.model.User;

import java.util.ArrayList;
import java.util.List;

/**
 * The avatars of the users who liked a post, in one row: as many as fit the row's width, the last
 * of them replaced by a numbered avatar when not all fit.
 */
public class UserAvatarRecyclerViewAdapter extends RecyclerView.Adapter<ViewHolderUserAvatar> {

    private final Context mContext;
    private final View.OnClickListener mClickListener;
    private final List<User> mUsers = new ArrayList<>();
    /**
     * May end with a numbered avatar that is not in mUsers, and getItem and onBindViewHolder can
     * return that placeholder like any other user.
     */
    private final List<User> mShownUsers = new ArrayList<>();

    public UserAvatarRecyclerViewAdapter(Context context, View.OnClickListener clickListener) {
        mContext = context;
        mClickListener = clickListener;
    }

    /**
     * Null for a position outside the row.
     */
    public User getItem(int position) {
        return (position >= 0 && position < mShownUsers.size()) ? mShownUsers.get(position) : null;
    }

    /**
     * A null list gives an empty row, which fitToWidth still fills with a "+0" cell because it
     * always shows at least one cell.
     */
    public void set(List<User> users, int width) {
        mUsers.clear();
        if (users != null) {
            mUsers.addAll(users);
        }
        fitToWidth(width);
        notifyDataSetChanged();
    }

    /**
     * While everyone fits, the avatar comes in at its position and the rest move aside; a full row
     * is redrawn. A user already in the row is not added twice.
     */
    public void add(User user, int width, int position) {
        // List.contains compares with User.equals, so whether two User objects count as the same
        // person depends on that method.
        if (mUsers.contains(user)) {
            return;
        }
        // A position past the end is clamped to an append; for example, position 9 with 3 users
        // inserts at index 3.
        position = Math.min(position, mUsers.size());
        mUsers.add(position, user);
        fitToWidth(width);

        // Item-level notifications are used only when no numbered cell exists, because only then
        // does each index in mUsers equal its index in the row.
        if (mShownUsers.size() == mUsers.size()) {
            notifyItemInserted(position);
        } else {
            notifyDataSetChanged();
        }
    }

    public void remove(User user, int width) {
        int position = mUsers.indexOf(user);
        if (position == -1) {
            return;
        }
        // This is read before the removal, because when every user fit beforehand, the removed
        // index in mUsers is also its index in the row.
        boolean allShown = mShownUsers.size() == mUsers.size();
        mUsers.remove(position);
        fitToWidth(width);

        if (allShown) {
            notifyItemRemoved(position);
        } else {
            notifyDataSetChanged();
        }
    }

    @Override
    public ViewHolderUserAvatar onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolderUserAvatar(parent, mClickListener);
    }

    @Override
    public void onBindViewHolder(ViewHolderUserAvatar holder, int position) {
        holder.configure(mShownUsers.get(position));
    }

    @Override
    public int getItemCount() {
        return mShownUsers.size();
    }

    /**
     * At least one cell is shown, so a row not laid out yet (width 0) shows a single avatar or
     * the number of everyone.
     */
    private void fitToWidth(int width) {
        Resources resources = mContext.getResources();
        int cellWidth = resources.getDimensionPixelSize(R.dimen.user_avatar_size) + 2 * resources.getDimensionPixelSize(R.dimen.user_avatar_margin);
        // For example, a 48 px cell and a 200 px row give 4 cells; a cell width of 0 falls back to
        // showing everyone.
        int cells = Math.max(cellWidth > 0 ? width / cellWidth : mUsers.size(), 1);

        mShownUsers.clear();
        if (mUsers.size() <= cells) {
            mShownUsers.addAll(mUsers);
        } else {
            // With 10 users and 4 cells, the first 3 users are shown and the fourth cell counts 10
            // - 3 = 7, shown as "+7".
            mShownUsers.addAll(mUsers.subList(0, cells - 1));
            mShownUsers.add(ViewHolderUserAvatar.createNumberedAvatar(mUsers.size() - (cells - 1)));
        }
    }
}
