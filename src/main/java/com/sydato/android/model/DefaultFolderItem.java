/*
 * Holds the display data for one list row: an id, main and sub text, icon and right-indicator
 * image sources, left-indicator and background resource ids, and badge text. The badge number
 * becomes text once, at construction. No setter exists for text, icon, right indicator or badge,
 * so only id, sub text, left indicator and background can change afterwards.
 */
package com.sydato.android.model;

import android.widget.ImageView;

import com.sydato.android.ui.view.ImageSource;

public class DefaultFolderItem<ICON, ID> {

    private ID id;
    private String text;
    private String subText;
    private ImageSource<ImageView> iconResource;
    private int leftIndicatorResource;
    private ImageSource<ImageView> rightIndicator;
    private int backgroundResource;
    private String badgeText;

    public ID getId() {
        return id;
    }

    public void setId(ID id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setSubText(String text) {
        this.subText = text;
    }

    public String getSubText() {
        return this.subText;
    }

    public int getLeftIndicatorResource() {
        return leftIndicatorResource;
    }

    public void setLeftIndicatorResource(int leftIndicatorResource) {
        this.leftIndicatorResource = leftIndicatorResource;
    }

    public ImageSource<ImageView> getRightIndicator() {
        return rightIndicator;
    }

    public ImageSource<ImageView> getIconResource() {
        return iconResource;
    }

    public int getBackgroundResource() {
        return backgroundResource;
    }

    public void setBackgroundResource(int backgroundResource) {
        this.backgroundResource = backgroundResource;
    }

    public String getBadgeText() {
        return badgeText;
    }

    /**
     * Delegates to the full constructor with a null sub text.
     */
    public DefaultFolderItem(ID id, String text, ImageSource<ImageView> iconResource, int leftIndicatorResource, ImageSource<ImageView> rightIndicatorResource, int backgroundResource, long badgeNumber) {
        this(id, text, null, iconResource, leftIndicatorResource, rightIndicatorResource, backgroundResource, badgeNumber);
    }
    /**
     * Every field is assigned here; the resource ids are stored as given.
     */
    public DefaultFolderItem(ID id, String text, String subText, ImageSource<ImageView> iconResource, int leftIndicatorResource, ImageSource<ImageView> rightIndicatorResource, int backgroundResource, long badgeNumber) {
        this.id = id;
        this.text = text;
        this.subText = subText;
        this.iconResource = iconResource;
        this.leftIndicatorResource = leftIndicatorResource;
        this.rightIndicator = rightIndicatorResource;
        this.backgroundResource = backgroundResource;

        // set the badge text
        if (badgeNumber > 0) {
            this.badgeText = Long.toString(badgeNumber);
        } else {
            this.badgeText = "";
        }
    }

}
