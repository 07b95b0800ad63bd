/*
 * Three-dot progress indicator. setDotColor gives one dot the highlight color and the other two
 * the base color.
 */
package com.sydato.android.ui.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sydato.android.R;

public class ProgressDotsView extends LinearLayout {

    private ImageView firstDotView;
    private ImageView secondDotView;
    private ImageView thirdDotView;

    public ProgressDotsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * id must be R.id.dot1, R.id.dot2 or R.id.dot3; any other id changes nothing. The dot fields
     * stay null until onFinishInflate has run.
     */
    public void setDotColor(int id, int color, int baseColor) {
        if (id == R.id.dot1) {
            setColor(firstDotView, color);
            setColor(secondDotView, baseColor);
            setColor(thirdDotView, baseColor);
        } else if (id == R.id.dot2) {
            setColor(firstDotView, baseColor);
            setColor(secondDotView, color);
            setColor(thirdDotView, baseColor);
        } else if (id == R.id.dot3) {
            setColor(firstDotView, baseColor);
            setColor(secondDotView, baseColor);
            setColor(thirdDotView, color);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        firstDotView = (ImageView) findViewById(R.id.dot1);
        secondDotView = (ImageView) findViewById(R.id.dot2);
        thirdDotView = (ImageView) findViewById(R.id.dot3);
    }

    /**
     * Only a GradientDrawable is recolored. Any other drawable type prints a stack trace and is
     * left as is, and a null drawable casts to null and is skipped.
     */
    private void setColor(ImageView imageView, int color) {
        GradientDrawable drawable = null;
        try {
            drawable = (GradientDrawable) (imageView.getDrawable());
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        if (drawable != null) {
            drawable.setColor(color);
        }
    }
}
