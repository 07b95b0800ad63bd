/*
 * Text view whose content comes from the subclass through getMyText. refresh shows that text or
 * hides the view when it is null, and runs each time the view is attached to a window; subclasses
 * can call it again after their data changes.
 */
package com.sydato.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public abstract class XTextView extends TextView {

    public XTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void refresh() {

        String text = getMyText();

        // Only null hides the view; an empty string leaves it visible with no text.
        if (text == null) {
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
            setText(text);
        }
    }

    protected abstract String getMyText();

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        refresh();
    }
}
