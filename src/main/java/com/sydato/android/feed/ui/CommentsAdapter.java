/*
 * Shows a post's comments from its own list. setAllItems replaces that list wholesale, addItem
 * extends it at the end and removeItem shrinks it by id, each sending the matching RecyclerView
 * notification. The listener hears only of whole loads, after the new list is shown. Every row has
 * one layout, and each binding resets the author views and click listeners because holders are
 * reused between comments.
 */
package com.sydato.android.feed.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.app.activity.attendees.publicprofile.PublicProfileActivity;
import com.sydato.android.feed.model.card.Comment;
import com.sydato.android.rest.model.User;
import com.sydato.android.util.AccountUtil;
import com.sydato.android.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The comments of a post, a new one added last: author, time and text, with a menu to delete
 * one's own comment or report another's.
 */
public class CommentsAdapter extends RecyclerView.Adapter<CommentsAdapter.ViewHolderComment> {

    public interface CommentsListener {
        void onCommentsLoaded();
    }

    /**
     * The comments are shared with the caller and only the list is the adapter's own, so a later
     * change to the caller's list is not shown.
     */
    private final List<Comment> mComments = new ArrayList<>();
    private CommentsListener mCommentsListener;

    public void setCommentsListener(CommentsListener commentsListener) {
        mCommentsListener = commentsListener;
    }

    /**
     * Replaces the list; a null list empties it.
     */
    public void setAllItems(List<Comment> comments) {
        mComments.clear();
        if (comments != null) {
            mComments.addAll(comments);
        }
        // The listener runs after the refresh, even for an empty or null list.
        notifyDataSetChanged();

        if (mCommentsListener != null) {
            mCommentsListener.onCommentsLoaded();
        }
    }

    public void addItem(Comment comment) {
        mComments.add(comment);
        // The new comment's position is the last index, e.g. 3 when the list now holds 4.
        notifyItemInserted(mComments.size() - 1);
    }

    /**
     * Found by id, as the comment given may be a copy of the one in the list.
     */
    public void removeItem(Comment comment) {
        // Only the first comment with a matching id is removed; when none matches nothing changes
        // and no notification is sent.
        for (int i = 0; i < mComments.size(); i++) {
            if (mComments.get(i).getId() == comment.getId()) {
                mComments.remove(i);
                notifyItemRemoved(i);
                return;
            }
        }
    }

    @Override
    public int getItemCount() {
        return mComments.size();
    }

    @Override
    public ViewHolderComment onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type is ignored, as every comment uses item_comment.
        return new ViewHolderComment(parent);
    }

    @Override
    public void onBindViewHolder(ViewHolderComment holder, int position) {
        holder.configure(mComments.get(position));
    }

    static class ViewHolderComment extends RecyclerView.ViewHolder {

        private ImageView avatarImage;
        private TextView nameText;
        private TextView timeText;
        private TextView commentText;
        private ImageView overflowIcon;

        ViewHolderComment(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment, parent, false));
            avatarImage = (ImageView) itemView.findViewById(R.id.commentAvatar);
            nameText = (TextView) itemView.findViewById(R.id.commentAuthorName);
            timeText = (TextView) itemView.findViewById(R.id.commentTime);
            commentText = (TextView) itemView.findViewById(R.id.commentText);
            overflowIcon = (ImageView) itemView.findViewById(R.id.commentOverflowIcon);
        }

        void configure(final Comment comment) {
            Context context = itemView.getContext();
            final User author = comment.getAuthor();

            // Both branches set the listeners, as a reused holder would otherwise keep the
            // previous author's profile link.
            if (author != null) {
                AccountUtil.setAvatarThumbnail(context, avatarImage, author.getAvatar(), author.getFirstName(), true);
                nameText.setText(author.getName(context));
                View.OnClickListener authorClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PublicProfileActivity.start(v.getContext(), author);
                    }
                };
                avatarImage.setOnClickListener(authorClickListener);
                nameText.setOnClickListener(authorClickListener);
            } else {
                // With no author the avatar gets no image URL or name, and the name reads as
                // anonymous.
                AccountUtil.setAvatarThumbnail(context, avatarImage, null, null, true);
                nameText.setText(R.string.ANONYMOUS_USER);
                avatarImage.setOnClickListener(null);
                nameText.setOnClickListener(null);
            }

            // The time is relative to the moment of binding, so it is only updated when the row is
            // bound again.
            timeText.setText(DateUtil.getRelativeTimeSpanString(context, comment.getCreatedAt()));
            FeedViewHelper.setTextWithClickableTags(context, commentText, comment);

            // The menu opens right-aligned below the icon, as on the feed cards.
            int horizontalOffset = overflowIcon.getDrawable().getIntrinsicWidth() + overflowIcon.getPaddingLeft();
            // The horizontal offset is the icon's drawable width plus its left padding, so the
            // icon must have a drawable here; the vertical offset comes from a dimension resource.
            overflowIcon.setOnClickListener(new OnPostOverFlowSelectedListener(context,
                    comment,
                    horizontalOffset,
                    (int) context.getResources().getDimension(R.dimen.feed_post_overflow_menu_offset_y),
                    true));
        }
    }
}
