/*
 * Pairs a guide menu item with a display type string. It exposes the item's id, name and image,
 * plus three checks on that string.
 */
package com.sydato.android.app.activity.menuitem_card;

import com.sydato.android.guide.GuideMenuItem;

/**
 * A menu item shown as a card on the guide's home screen, in one of three sizes: "low" (the card
 * alone), "medium" (with a short list of what it holds) or "high" (the list with images).
 */
public class MenuItemCard {

    private final GuideMenuItem menuItem;
    private final String displayType;

    public MenuItemCard(GuideMenuItem menuItem, String displayType) {
        this.menuItem = menuItem;
        this.displayType = displayType;
    }

    public Long getId() {
        return menuItem.getId();
    }

    public String getTitle() {
        return menuItem.getName();
    }

    public String getImage() {
        return menuItem.getImage();
    }

    public boolean isDisplayTypeLow() {
        // The comparisons are exact and case-sensitive. A null display type, or any value other
        // than the three names, makes all three checks false.
        return "low".equals(displayType);
    }

    public boolean isDisplayTypeMedium() {
        return "medium".equals(displayType);
    }

    public boolean isDisplayTypeHigh() {
        return "high".equals(displayType);
    }
}
