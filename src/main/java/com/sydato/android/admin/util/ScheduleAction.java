/*
 * Opens the admin sessions editor for the guide that owns a schedule menu item.
 */
package com.sydato.android.admin.util;

import android.content.Context;

import com.sydato.android.admin.sessions.activity.AdminSessionsActivity;
import com.sydato.android.guide.GuideMenuItem;
import com.sydato.android.util.Guide;
import com.sydato.android.util.GuideSet;

/**
 * Opens the session editor of the guide of a schedule menu item.
 */
public class ScheduleAction extends AdminToolsAction {
    private final GuideMenuItem menuItem;

    public ScheduleAction(GuideMenuItem menuItem, String title, String subtitle) {
        super(title, subtitle);
        this.menuItem = menuItem;
    }

    @Override
    public void run(Context context) {
        // The product identifier comes from the downloaded copy of the guide. When that guide is
        // not downloaded, an empty identifier is passed instead of null.
        Guide guide = GuideSet.get().getDownloadedWithId(menuItem.getGuideId());
        AdminSessionsActivity.start(context, menuItem.getGuideId(), guide != null ? guide.getProductIdentifier() : "");
    }
}
