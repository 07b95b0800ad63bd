/*
 * A section header text view that spans its parent's full width and wraps its height.
 */
package com.sydato.android.component;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.ViewGroup;

import com.sydato.android.R;

public class ComponentRowHeader extends AppCompatTextView {
    public ComponentRowHeader(Context context, AttributeSet attrs) {
        // Wrapping the context applies the section_title style as the theme before the view reads
        // its attributes.
        super(new ContextThemeWrapper(context, R.style.section_title), attrs, 0);
        final ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        setLayoutParams(params);
    }
}
