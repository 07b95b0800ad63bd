/*
 * Inflates the admin post card and fills its title, clickable-tag message, relative send time and
 * guide icon from an AdminPost, then hands the holder to FeedViewHelper for the shared footer.
 */
package com.sydato.android.feed.ui;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.feed.model.card.AdminPost;
import com.sydato.android.util.DateUtil;
import com.sydato.android.util.GlobalsUtil;
import com.sydato.android.util.ViewUtils;

public class ViewHolderAdminPost extends RecyclerView.ViewHolder {

    private TextView titleText;
    private TextView messageText;
    private TextView timeText;
    private ImageView iconImage;

    public ViewHolderAdminPost(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.feed_card_admin_post, parent, false));
        titleText = (TextView) itemView.findViewById(R.id.adminPostTitle);
        messageText = (TextView) itemView.findViewById(R.id.adminPostMessage);
        timeText = (TextView) itemView.findViewById(R.id.adminPostTime);
        iconImage = (ImageView) itemView.findViewById(R.id.adminAvatar);
    }

    public void configure(AdminPost adminPost) {
        // A null title or message leaves whatever text the recycled view already shows.
        if (adminPost.getTitle() != null) {
            titleText.setText(adminPost.getTitle());
        }

        if (adminPost.getMessage() != null) {
            FeedViewHelper.setTextWithClickableTags(itemView.getContext(),messageText, adminPost);
        }

        // The send time is shown relative to now, not as an absolute date.
        timeText.setText(
                DateUtil.getRelativeTimeSpanString(itemView.getContext(), adminPost.getScheduledSendTime())
        );
        // The guide's icon is loaded from its bundle only when a guide, a summary and a non-empty
        // icon path all exist; otherwise the image view is left untouched.
        if (GlobalsUtil.GUIDE != null &&
                GlobalsUtil.GUIDE.getSummary() != null &&
                !TextUtils.isEmpty(GlobalsUtil.GUIDE.getSummary().iconPath)) {
            ViewUtils.setImage(iconImage,
                    GlobalsUtil.GUIDE.getBundle().getFile(GlobalsUtil.GUIDE.getSummary().iconPath),
                true, false, null);
        }

        FeedViewHelper.configureFeedCardFooter(this, adminPost);
    }
}
