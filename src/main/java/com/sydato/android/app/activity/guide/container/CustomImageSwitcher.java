/*
 * Acts as its own view factory: setFactory asks makeView for the two image views the switcher
 * swaps between. The platform fade animations cross-fade them.
 */
package com.sydato.android.app.activity.guide.container;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

/**
 * ImageSwitcher that makes its own image views and cross-fades from one image to the next.
 */
public class CustomImageSwitcher extends ImageSwitcher implements ViewSwitcher.ViewFactory {

    public CustomImageSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        // setFactory calls makeView at once to create both children, so the factory is in place
        // before any image is set.
        setFactory(this);
        setInAnimation(context, android.R.anim.fade_in);
        setOutAnimation(context, android.R.anim.fade_out);
    }

    @Override
    public View makeView() {
        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // These are the switcher's FrameLayout params: both children fill it and overlap while
        // they fade.
        imageView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return imageView;
    }
}
