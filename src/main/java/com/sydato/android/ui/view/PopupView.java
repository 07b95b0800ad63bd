/*
 * Base for a popup that drops down below an anchor view when clicked. It acts as a click listener,
 * so a caller must register it on a view. The layout comes from the subclass. Outside touches and
 * focus let the popup be dismissed by tapping elsewhere.
 */
package com.sydato.android.ui.view;

import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.sydato.android.R;

abstract public class PopupView implements View.OnClickListener {

    protected final View container;
    protected final PopupWindow popup;
    protected final View anchor;

    @Override
    public void onClick(View v) {
        popup.showAsDropDown(anchor);
    }

    public PopupView(View anchor) {
        // getPopupResource is called from this constructor, before any subclass constructor body
        // runs, so it must not read subclass fields.
        container = LayoutInflater.from(anchor.getContext()).inflate(getPopupResource(), null);

        popup = new PopupWindow(
            container, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT
        );
        popup.setBackgroundDrawable(anchor.getResources().getDrawable(R.drawable.action_bar_popup_bgd));
        popup.setOutsideTouchable(true);
        popup.setFocusable(true);
        if (Build.VERSION.SDK_INT >= 21) popup.setElevation(10);

        this.anchor = anchor;
    }

    abstract protected int getPopupResource();
}
