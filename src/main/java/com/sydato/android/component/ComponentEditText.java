/*
 * Edit text that adds getTextActual, which returns a plain String copy of its current text.
 */
package com.sydato.android.component;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * Text field whose placeholder is shown as its hint, so the text read back is only what the user
 * entered.
 */
public class ComponentEditText extends AppCompatEditText {

    public ComponentEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The entered text; empty when only the placeholder shows. */
    public String getTextActual() {
        // Converting the editable to a String means later edits do not change the returned value.
        return getText().toString();
    }
}
