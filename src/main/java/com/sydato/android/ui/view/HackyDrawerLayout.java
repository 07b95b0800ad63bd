/*
 * The listener serves both as a drawer listener and as a back-key hook. onKeyUp asks it first, and
 * only when it declines does the normal DrawerLayout handling run.
 */
package com.sydato.android.ui.view;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.KeyEvent;

/**
 * DrawerLayout that lets its listener take the back key before the open drawer is closed, so a
 * menu shown in the drawer can step back first.
 */
public class HackyDrawerLayout extends DrawerLayout {

    public interface Listener extends DrawerLayout.DrawerListener {
        /**
         * True when the back key was used up.
         */
        boolean onBackPressed(HackyDrawerLayout drawerLayout);
    }

    private Listener listener;

    public HackyDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
        // Adds rather than replaces, so each setListener call registers one more drawer listener
        // and earlier ones stay registered.
        addDrawerListener(listener);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Any other key, or no listener, goes straight to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && listener != null && listener.onBackPressed(this)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
}
