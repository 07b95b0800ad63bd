/*
 * Menu entry that checks a guide for updates on demand: choosing it calls updateExplicit on a
 * GuideActivityUpdater made for the activity and guide, whereas GuideUpdateView runs an implicit
 * check on every resume.
 */
package com.sydato.android.app.activity.guide;

import android.app.Activity;

import com.sydato.android.R;
import com.sydato.android.activity.menu.MenuItem;
import com.sydato.android.activity.menu.MenuItemDescriptor;
import com.sydato.android.messaging.GuideActivityUpdater;

public class UpdateGuideMenuItem implements MenuItemDescriptor {

    private final GuideActivityUpdater updater;

    public UpdateGuideMenuItem(Activity activity, long guideId) {
        this.updater = new GuideActivityUpdater(activity, guideId);
    }

    @Override
    public MenuItem getMenuItem() {
        return new MenuItem(
                R.id.update, R.string.UPDATES_CHECK_FOR
        );
    }

    @Override
    public void action() {
        updater.updateExplicit();
    }

}
