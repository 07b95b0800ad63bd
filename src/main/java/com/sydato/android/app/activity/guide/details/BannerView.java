/*
 * Shows a guide's banner image at a fixed height-to-width ratio and passes the loaded bitmap to an
 * optional observer. The image file comes from the DetailsContext the view was inflated with. When
 * loading succeeds, the bitmap is extracted and kept. The observer is notified whenever both the
 * observer and the bitmap are present, so setting the observer before or after the load both lead
 * to a callback.
 */
package com.sydato.android.app.activity.guide.details;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;

import com.sydato.android.guide.Guide;
import com.sydato.android.persistence.Persistence;
import com.sydato.android.ui.view.XImageView;
import com.squareup.picasso.PicassoTools;

import java.io.File;

public class BannerView extends XImageView {
    /**
     * Height is width times this, so a 1080 pixel wide banner measures 405 pixels tall.
     */
    private static final float ASPECT_RATIO = 0.375f;
    private Observer observer;
    private Bitmap bitmap;

    public void setObserver(Observer observer) {
        this.observer = observer;
        refreshObserver();
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onSuccess() {
        bitmap = PicassoTools.getBitmap(getDrawable());
        refreshObserver();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = (int) (width * ASPECT_RATIO);
        setMeasuredDimension(width, height);
    }

    @Override
    protected File getImageFile() {
        String image = ((DetailsContext)getContext()).getImage();
        if (image == null) {
            return null;
        } else {
            Guide guide = ((DetailsContext)getContext()).guide;
            return Persistence.BUNDLE_PERSISTENCE.get(guide.getId()).getImageAsFile(guide.getProductIdentifier(), image);
        }
    }

    private void refreshObserver() {
        if (observer != null && bitmap != null) {
            observer.onLoad(bitmap);
        }
    }

    public interface Observer {
        void onLoad(Bitmap bitmap);
    }
}
