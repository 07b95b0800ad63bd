/*
 * Opens the admin notifications screen for a guide's inbox menu item.
 */
package com.sydato.android.admin.util;

import android.content.Context;
import android.net.Uri;

import com.sydato.android.admin.notifications.activity.AdminNotificationsActivity;
import com.sydato.android.guide.GuideMenuItem;

/**
 * Opens the messages of the guide's inbox menu item, whose link names the inbox in "i".
 */
public class NotificationAction extends AdminToolsAction {
    private final GuideMenuItem menuItem;

    public NotificationAction(GuideMenuItem menuItem, String title, String subtitle) {
        super(title, subtitle);
        this.menuItem = menuItem;
    }

    @Override
    public void run(Context context) {
        // The inbox id is the "i" query parameter of the item's link; a link ending in "?i=7"
        // gives "7". With no link, or no such parameter, null is passed on.
        String inboxId = menuItem.getUrl() != null ? Uri.parse(menuItem.getUrl()).getQueryParameter("i") : null;
        AdminNotificationsActivity.start(context, menuItem.getGuideId(), inboxId);
    }
}
