package com.sydato.android.activity.menu;

/**
 * A menu entry that can be added to an activity's menu with MenuItems.add: what it shows and what
 * it does when chosen.
 */
public interface MenuItemDescriptor {

    /** Asked each time the menu is built, so it may change between builds. */
    MenuItem getMenuItem();

    void action();
}
