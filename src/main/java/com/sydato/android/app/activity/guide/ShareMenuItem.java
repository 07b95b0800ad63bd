/*
 * Gives menu entries a share action: each tap makes a new Sharer for the held activity. It shares
 * whatever getShareable returns at that moment.
 */
package com.sydato.android.app.activity.guide;

import android.app.Activity;

import com.sydato.android.activity.menu.MenuItemDescriptor;
import com.sydato.android.controller.Sharer;

/**
 * Menu entry that shares what getShareable describes.
 */
public abstract class ShareMenuItem implements MenuItemDescriptor {

    protected final Activity activity;

    public ShareMenuItem(Activity activity) {
        this.activity = activity;
    }

    protected abstract Sharer.Shareable getShareable();

    @Override
    public void action() {
        // getShareable is called on each tap, so it may reflect the screen's current state.
        new Sharer(activity).share(getShareable());
    }
}
