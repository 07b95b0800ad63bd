/*
 * Immutable value object; all three fields are set once in the constructor and are read directly,
 * with no getters.
 */
package com.sydato.android.model;

import android.support.v7.app.ActionBar;

import com.sydato.android.ui.view.ImageSource;

/**
 * What the action bar shows: an icon (or none), a title (or none) and the navigation mode.
 */
public class TitleViewItem {

    public final ImageSource<ActionBar> icon;
    public final String title;
    public final int actionBarNavMode;

    public TitleViewItem(ImageSource<ActionBar> icon, String title, int actionBarNavMode) {
        this.icon = icon;
        this.title = title;
        this.actionBarNavMode = actionBarNavMode;
    }
}
