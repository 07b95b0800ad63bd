package com.sydato.android.activity.menu;

/**
 * What a menu entry shows in the toolbar: its id, title, icon (0 for none), how it is shown
 * (android.view.MenuItem.SHOW_AS_ACTION_*) and whether it is visible.
 */
public class MenuItem {
    final int itemId;
    final int titleRes;
    final int iconRes;
    final int showAsAction;
    final boolean visible;

    public MenuItem(int itemId, int titleRes) {
        this(itemId, titleRes, 0, android.view.MenuItem.SHOW_AS_ACTION_NEVER, true);
    }

    public MenuItem(int itemId, int titleRes, int iconRes, int showAsAction, boolean visible) {
        this.itemId = itemId;
        this.titleRes = titleRes;
        this.iconRes = iconRes;
        this.showAsAction = showAsAction;
        this.visible = visible;
    }
}
