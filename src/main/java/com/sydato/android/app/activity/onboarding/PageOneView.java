/*
 * Moves the first page's images while the pager scrolls: the logo rises and the icon slides right,
 * each by twice |pixelOffset × positionOffset|.
 */
package com.sydato.android.app.activity.onboarding;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sydato.android.R;

public class PageOneView extends RelativeLayout implements OnboardingPage {
    private ImageView imageIconView;
    private ImageView imageLogo;

    public PageOneView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        imageIconView = (ImageView) findViewById(R.id.imageIcon);
        imageLogo = (ImageView) findViewById(R.id.imageLogo);
    }

    @Override
    public void animatePageLeft(float positionOffset, int pixelOffset) {
        // For example, pixelOffset 100 and positionOffset 0.5 give 50, so the logo moves up 100
        // px.
        float transY = Math.abs(pixelOffset * positionOffset);
        imageLogo.setTranslationY(-transY*2);
    }

    @Override
    public void animatePageRight(float positionOffset, int pixelOffset) {
        float transX = Math.abs(pixelOffset * positionOffset);
        imageIconView.setTranslationX(transX*2);
    }
}
