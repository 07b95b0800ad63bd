/*
 * Text view whose text is the title of the hosting DetailsContext, given through the getMyText
 * hook; in the layout editor it yields no text instead of casting the context.
 */
package com.sydato.android.app.activity.guide.details;

import android.content.Context;
import android.util.AttributeSet;

import com.sydato.android.ui.view.XTextView;

public class TitleView extends XTextView {

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected String getMyText() {
        if (isInEditMode()) {
            return "";
        }
        DetailsContext activityContext = (DetailsContext) getContext();
        return activityContext.getTitle();
    }

}
