/*
 * Opens the admin support screen for one guide id. Its row never has a subtitle, since null is
 * always passed to the base.
 */
package com.sydato.android.admin.util;

import android.content.Context;

import com.sydato.android.admin.support.AdminSupportActivity;

/**
 * Opens the support screen of a guide.
 */
public class SupportAction extends AdminToolsAction {
    private final int guideId;

    public SupportAction(String title, int guideId) {
        super(title, null);
        this.guideId = guideId;
    }

    @Override
    public void run(Context context) {
        AdminSupportActivity.start(context, guideId);
    }
}
