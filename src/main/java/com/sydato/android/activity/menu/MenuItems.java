package com.sydato.android.activity.menu;

import android.view.ContextMenu;
import android.view.Menu;

public class MenuItems {

    /**
     * Adds the descriptor's entry to every options menu built for the activity, at the given order,
     * and runs its action when the entry is chosen.
     */
    public static void add(MenuDelegate.Observable menuObservable, final MenuItemDescriptor descriptor, final int order) {
        menuObservable.register(new MenuDelegate() {
            @Override
            public void onCreateOptionsMenu(Menu menu) {
                MenuItem item = descriptor.getMenuItem();
                android.view.MenuItem menuItem = menu.add(Menu.NONE, item.itemId, order, item.titleRes);
                if (item.iconRes != 0) {
                    menuItem.setIcon(item.iconRes);
                }
                menuItem.setShowAsAction(item.showAsAction);
                menuItem.setVisible(item.visible);
            }

            @Override
            public void onCreateContextMenu(ContextMenu menu) {
            }

            @Override
            public void onContextItemSelected(android.view.MenuItem item) {
            }

            @Override
            public boolean onOptionsItemSelected(android.view.MenuItem item) {
                if (item.getItemId() == descriptor.getMenuItem().itemId) {
                    descriptor.action();
                    return true;
                }
                return false;
            }
        });
    }
}
