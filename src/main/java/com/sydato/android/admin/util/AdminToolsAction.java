/*
 * Base of every admin tools row. It holds the fixed title and subtitle the row shows, and each
 * subclass decides in run which screen to open with the given context.
 */
package com.sydato.android.admin.util;

import android.content.Context;

/**
 * One entry of the admin tools screen: its title, subtitle and the screen it opens.
 */
public abstract class AdminToolsAction {
    private final String title;
    private final String subtitle;

    protected AdminToolsAction(String title, String subtitle) {
        this.title = title;
        this.subtitle = subtitle;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public abstract void run(Context context);
}
