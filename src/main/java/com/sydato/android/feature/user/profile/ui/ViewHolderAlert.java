/*
 * Renders one activity-feed alert row: the user's avatar, a round badge, a sentence describing the
 * event, a relative time and a divider. The badge's color shows read state and its icon shows the
 * event kind. configure fills the views from an ActivityFeedEvent, builds the sentence through
 * getAlertText and wires the row click to open that alert. The divider visibility is set on every
 * call, even when the event is null.
 */
package com.sydato.android.feature.user.profile.ui;

import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.feed.model.ActivityFeedEvent;
import com.sydato.android.rest.model.NaturalKey;
import com.sydato.android.util.AccountUtil;
import com.sydato.android.util.ClickableSpanUtil;
import com.sydato.android.util.DateUtil;
import com.sydato.android.util.DrawableUtil;
import com.sydato.android.util.FeedUtil;
import com.sydato.android.util.LocaleUtil;

public class ViewHolderAlert extends RecyclerView.ViewHolder {
    private ImageView avatar;
    private ImageView badge;
    private TextView text;
    private TextView time;
    private View keyline;
    private View keylineLast;

    /**
     * Inflates the row without attaching it to the parent, as RecyclerView requires, and keeps the
     * child views for reuse across binds.
     */
    public ViewHolderAlert(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_alert_item, parent, false));

        avatar = (ImageView) itemView.findViewById(R.id.alertAvatar);
        badge = (ImageView) itemView.findViewById(R.id.alertBadge);
        text = (TextView) itemView.findViewById(R.id.alertText);
        time = (TextView) itemView.findViewById(R.id.alertTime);
        keyline = itemView.findViewById(R.id.alertDivider);
        keylineLast = itemView.findViewById(R.id.alertDividerLast);
    }

    /**
     * A null event leaves the avatar, badge, text, time and click listener as they were and only
     * updates the dividers.
     */
    public void configure(final ActivityFeedEvent activityFeedEvent, boolean isLastItem) {
        if (activityFeedEvent != null) {
            AccountUtil.setAvatarThumbnail(
                    itemView.getContext(), avatar,
                    activityFeedEvent.getUserAvatar(),
                    activityFeedEvent.getUserFirstName(),
                    false
            );

            // A new oval is built on each bind, sized from the badge dimension. It uses
            // row_icon_secondary when the event is read and row_icon_primary otherwise.
            final ShapeDrawable badgeBackground = new ShapeDrawable(new OvalShape());
            badgeBackground.setIntrinsicHeight(itemView.getResources().getDimensionPixelSize(R.dimen.alert_badge_size));
            badgeBackground.setIntrinsicWidth(itemView.getResources().getDimensionPixelSize(R.dimen.alert_badge_size));
            badgeBackground.getPaint().setColor(itemView.getResources().getColor(activityFeedEvent.isRead() ? R.color.row_icon_secondary : R.color.row_icon_primary));
            badge.setBackgroundDrawable(badgeBackground);

            // The heart stays for liked content and for any event type not listed. Tag events
            // switch to a camera for photo and album-photo content and to a comment icon for
            // comments; other or missing content types keep the heart.
            int icon = R.drawable.ic_badge_heart;
            switch (activityFeedEvent.getEventType()) {
                case USER_LIKED_CONTENT:
                    break;
                case USER_POSTED_COMMENT:
                    icon = R.drawable.ic_badge_comment;
                    break;
                case USER_TAGGED_OTHER_USER:
                    NaturalKey.ContentType contentType = activityFeedEvent.getContentType();
                    if (contentType != null) {
                        switch (contentType) {
                            case PHOTO:
                            case ALBUM_PHOTO:
                                icon = R.drawable.ic_badge_camera;
                                break;
                            case COMMENT:
                                icon = R.drawable.ic_badge_comment;
                                break;
                            default:
                                break;
                        }
                    }
            }
            badge.setImageDrawable(DrawableUtil.createVectorDrawable(
                    itemView.getContext(), icon,
                    R.color.white
            ));

            text.setText(getAlertText(activityFeedEvent));
            time.setText(
                    DateUtil.getRelativeTimeSpanString(
                            itemView.getContext(),
                            activityFeedEvent.getTime()));

            // The click opens the alert using the guide id, content type string and object id of
            // the event bound in this call.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FeedUtil.openNotificationCenterAlert(
                            v.getContext(),
                            activityFeedEvent.getGuideId(),
                            activityFeedEvent.getContentTypeString(),
                            activityFeedEvent.getObjectId()
                    );
                }
            });
        }

        // Exactly one divider is visible: the last row shows keylineLast, and every other row
        // shows keyline.
        keyline.setVisibility(isLastItem ? View.GONE : View.VISIBLE);
        keylineLast.setVisibility(isLastItem ? View.VISIBLE : View.GONE);
    }

    /**
     * Appends the user's name plus a space, then the event sentence, each as its own
     * ClickableSpanUtil span with the main or sub text color. The sentence is filled only when the
     * content type has a human-readable string resource. In that case the lowercased type name and
     * the guide name go into the event's format string. Otherwise, and for unlisted event types,
     * the message is empty, so the text is the name followed by a lone period.
     */
    private SpannableStringBuilder getAlertText(final ActivityFeedEvent activityFeedEvent) {
        final SpannableStringBuilder ssb = new SpannableStringBuilder();

        if (activityFeedEvent == null) {
            return ssb;
        }

        final String userName = LocaleUtil.getName(itemView.getContext(), activityFeedEvent.getUserFirstName(), activityFeedEvent.getUserLastName()) + " ";

        String alertMessage = "";
        NaturalKey.ContentType contentType = activityFeedEvent.getContentType();
        if (contentType != null && NaturalKey.sContentTypeHumanReadableStringResIdMap.containsKey(contentType)) {
            String contentTypeString = itemView.getContext().getString(NaturalKey.sContentTypeHumanReadableStringResIdMap.get(contentType)).toLowerCase();
            switch (activityFeedEvent.getEventType()) {
                case USER_LIKED_CONTENT:
                    alertMessage = itemView.getContext().getString(R.string.ALERT_USER_LIKED_CONTENT, contentTypeString, activityFeedEvent.getGuideName());
                    break;
                case USER_POSTED_COMMENT:
                    alertMessage = itemView.getContext().getString(R.string.ALERT_USER_COMMENTED_ON_CONTENT, contentTypeString, activityFeedEvent.getGuideName());
                    break;
                case USER_TAGGED_OTHER_USER:
                    alertMessage = itemView.getContext().getString(R.string.ALERT_USER_TAGGED_YOU_IN, contentTypeString, activityFeedEvent.getGuideName());
                    break;
                default:
                    alertMessage = "";
            }
        }
        // The period is added after the formatted sentence in every case, including when the
        // sentence is empty.
        alertMessage += ".";

        ClickableSpanUtil.appendClickableSpan(
                ssb, userName,
                ClickableSpanUtil.getClickableSpan(itemView.getContext(), R.color.row_text_main, 1.0F, false)
        );
        ClickableSpanUtil.appendClickableSpan(
                ssb, alertMessage,
                ClickableSpanUtil.getClickableSpan(itemView.getContext(), R.color.row_text_sub, 1.0F, false)
        );

        return ssb;
    }
}
