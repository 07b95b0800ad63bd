/*
 * The builder collects two view lists and hands those same lists to the listener. On every check
 * change, the listener makes each view in one list visible and each view in the other gone.
 * notifyInitialState makes build apply the button's current state immediately, so the views match
 * before the first change. Attaching the listener to the button is left to the caller.
 */
package com.sydato.android.ui.view;

import android.view.View;
import android.widget.CompoundButton;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one set of views while a switch is on and another while it is off.
 */
public class OnCheckedChangedVisibilityListener implements CompoundButton.OnCheckedChangeListener {

    private final List<View> shownWhenTrue;
    private final List<View> shownWhenFalse;

    /**
     * Private, so the listener is made only through the builder.
     */
    private OnCheckedChangedVisibilityListener(List<View> shownWhenTrue, List<View> shownWhenFalse) {
        this.shownWhenTrue = shownWhenTrue;
        this.shownWhenFalse = shownWhenFalse;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // A view in both lists ends with the false-list setting, because that loop runs second.
        for (View view : shownWhenTrue) {
            view.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        }
        for (View view : shownWhenFalse) {
            view.setVisibility(isChecked ? View.GONE : View.VISIBLE);
        }
    }

    public static class Builder {
        private final List<View> shownWhenTrue = new ArrayList<>();
        private final List<View> shownWhenFalse = new ArrayList<>();
        private CompoundButton initialStateButton;

        public Builder showWhenTrue(View view) {
            shownWhenTrue.add(view);
            return this;
        }

        public Builder showWhenFalse(View view) {
            shownWhenFalse.add(view);
            return this;
        }

        /**
         * The views are set to this button's current state when the listener is built.
         */
        public Builder notifyInitialState(CompoundButton button) {
            initialStateButton = button;
            return this;
        }

        public OnCheckedChangedVisibilityListener build() {
            // The lists are shared rather than copied, so views added to the builder after build
            // also follow later changes.
            OnCheckedChangedVisibilityListener listener = new OnCheckedChangedVisibilityListener(shownWhenTrue, shownWhenFalse);
            if (initialStateButton != null) {
                // Only sets visibility; it does not register the listener on the button.
                listener.onCheckedChanged(initialStateButton, initialStateButton.isChecked());
            }
            return listener;
        }
    }
}
