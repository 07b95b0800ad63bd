/*
 * The flag is true only while setImageDrawable runs. Layout requests made from inside the image
 * change are dropped, and all others pass through.
 */
package com.sydato.android.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * Image view for views of a fixed size: a new image does not lay out the screen again.
 */
public class ImageViewFastBitmap extends AppCompatImageView {

    /**
     * True only while super.setImageDrawable runs.
     */
    private boolean settingImage;

    public ImageViewFastBitmap(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        settingImage = true;
        super.setImageDrawable(drawable);
        settingImage = false;
    }

    @Override
    public void requestLayout() {
        // Skipping the request means a drawable of another size does not resize the view.
        if (!settingImage) {
            super.requestLayout();
        }
    }
}
