/*
 * Sets and tints menu item icons, resolving resource ids through a context first. Null items,
 * drawables, menus or contexts are skipped, except that tintIcon(Context, ...) reads the context
 * unchecked.
 */
package com.sydato.android.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;

public class MenuUtil {

    public static void setIcon(Context context, MenuItem menuItem, int drawableId) {
        if (context != null) {
            setIcon(menuItem, context.getResources().getDrawable(drawableId));
        }
    }

    public static void setIcon(MenuItem menuItem, Drawable drawable) {
        if (menuItem != null && drawable != null) {
            menuItem.setIcon(drawable);
        }
    }

    public static void tintIcon(Context context, MenuItem menuItem, int colorId) {
        tintIcon(menuItem, context.getResources().getColor(colorId));
    }

    public static void tintIcon(MenuItem menuItem, int color) {
        if (menuItem != null) {
            // The drawable returned by DrawableUtil.tint replaces the current icon.
            menuItem.setIcon(DrawableUtil.tint(menuItem.getIcon(), color));
        }
    }

    public static void tintAllIcons(Context context, Menu menu, int colorId) {
        if (context != null) {
            tintAllIcons(menu, context.getResources().getColor(colorId));
        }
    }

    public static void tintAllIcons(Menu menu, int color) {
        if (menu != null) {
            // Visits only this menu's own items, not the items of its submenus.
            for (int i = 0; i < menu.size(); i++) {
                MenuItem menuItem = menu.getItem(i);
                tintIcon(menuItem, color);
            }
        }
    }

}
