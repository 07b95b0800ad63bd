/*
 * Renders the current item's description as HTML in a web view, taking the item from the
 * DetailsContext it was inflated with and a CSS class name from its styled attributes.
 */
package com.sydato.android.app.activity.guide.details;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.sydato.android.R;
import com.sydato.android.ui.view.GBWebView;

public class DescriptionView extends GBWebView {

    private String parentClass;
    private final DetailsContext context;

    public DescriptionView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (isInEditMode()) {
            this.context = null;

        } else {
            TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.DescriptionView);
            this.parentClass = attributes.getString(0);
            // A missing attribute becomes an empty string, so wrap writes class='' rather than
            // class='null'.
            if (parentClass == null) parentClass = "";
            this.context = (DetailsContext)context;

        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (!isInEditMode()) {
            String description = context.getDescription().trim();
            // A blank or whitespace-only description is replaced by a faded placeholder paragraph
            // holding the no-description text.
            loadData(wrap(TextUtils.isEmpty(description) ? "<p style='opacity:.4'>" + context.getString(R.string.NO_DESC_PROVIDED) + "</p>" : description), "text/html", "UTF-8", GBWebView.EVENTDETAIL);
        }
    }

    private String wrap(String s) {
        return "<html><head></head><body style=\"background-color:transparent\" bgcolor=\"transparent\"" + " class='" + parentClass
                + "'>" + s + "</body></html>";
    }
}
