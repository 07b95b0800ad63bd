/*
 * The view is its own click listener. Every click builds a new popup anchored to this view from
 * the current menu resource and wires it to the current listener, so changes to either take effect
 * on the next click.
 */
package com.sydato.android.ui.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.PopupMenu;
import android.util.AttributeSet;
import android.view.View;

/**
 * Overflow button that opens a popup menu built from a menu resource; the listener gets the chosen
 * item.
 */
public class PopUpMenuView extends AppCompatImageView implements View.OnClickListener {

    public interface Listener extends PopupMenu.OnMenuItemClickListener {
    }

    /**
     * Must be set before the first click.
     */
    private int menuResource;
    private Listener listener;

    public PopUpMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void setMenuResource(int menuResource) {
        this.menuResource = menuResource;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        PopupMenu popupMenu = new PopupMenu(getContext(), this);
        popupMenu.inflate(menuResource);
        // A null listener leaves item clicks unhandled.
        popupMenu.setOnMenuItemClickListener(listener);
        popupMenu.show();
    }
}
