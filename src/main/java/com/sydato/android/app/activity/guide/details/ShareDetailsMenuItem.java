/*
 * Supplies the share action for a details screen. It provides the menu entry and, when sharing,
 * the subject, message and link for the item, together with an analytics event.
 */
package com.sydato.android.app.activity.guide.details;

import android.app.Activity;

import com.sydato.android.R;
import com.sydato.android.activity.menu.MenuItem;
import com.sydato.android.app.activity.guide.ShareMenuItem;
import com.sydato.android.controller.Sharer;
import com.sydato.android.controller.analytics.TrackerEvent;
import com.sydato.android.controller.analytics.TrackerEventBuilder;
import com.sydato.android.guide.Guide;

public class ShareDetailsMenuItem extends ShareMenuItem {
    private final Guide guide;
    private final Details details;

    public ShareDetailsMenuItem(Activity activity, Guide guide, Details details) {
        super(activity);
        this.guide = guide;
        this.details = details;
    }

    @Override
    public MenuItem getMenuItem() {
        return new MenuItem(R.id.share, R.string.SHARE, R.drawable.ic_actionbar_share, 2, true);
    }

    @Override
    protected Sharer.Shareable getShareable() {
        // Type 1 is shared as an event and any other type as a point of interest; for example type
        // 1, guide 42 and id 7 give a link ending /guide/42/event/7/ under the configured host.
        String type = details.getType() == 1 ? "event" : "poi";
        String shareLink = "http://" + activity.getString(R.string.app_host_http) + "/guide/" + details.getGuideId() + "/" + type + "/" + details.getId() + "/";
        String noun = activity.getString(R.string.SHARE_ON);
        String subject = activity.getString(R.string.SHARE_MESSAGE_POI_EMAIL_SUBJECT, details.getName(), guide.getName());
        String text = activity.getString(R.string.SHARE_MESSAGE_POI_EMAIL, details.getName(), guide.getName(), shareLink);

        // The same type check picks the content label in the SocialShare event, so the link and
        // the analytics record describe the item alike.
        TrackerEvent event = new TrackerEventBuilder().setEvent("SocialShare")
                .addProperty("guide_id", details.getGuideId())
                .addProperty("content_type", details.getType() == 1 ? "Event" : "POI")
                .addProperty("content_id", details.getId())
                .build();

        return new Sharer.ShareInfo(noun, subject, text, event);
    }

}
