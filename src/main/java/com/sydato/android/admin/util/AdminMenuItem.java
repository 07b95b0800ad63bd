package com.sydato.android.admin.util;

import com.sydato.android.R;
import com.sydato.android.app.GuidebookApplication;
import com.sydato.android.guide.GuideMenuItem;

/**
 * The admin tools entry that the guide menu shows its admins first. It is no row of the guide's
 * database: it has the reserved id 0 and its link opens the admin tools of the guide.
 */
public class AdminMenuItem extends GuideMenuItem {

    public AdminMenuItem(int guideId) {
        super(0L, guideId, null, GuidebookApplication.INSTANCE.getString(R.string.ADMIN_TOOLS), "Admin",
                "gb://guide/" + guideId + "/admin", "ic_admin_tools", 0);
    }
}
