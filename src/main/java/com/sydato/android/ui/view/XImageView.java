package com.sydato.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.e;
import com.squareup.picasso.s;

import java.io.File;

/**
 * Loads the file from getImageFile() into itself each time it is attached, and reports to itself
 * through the load callbacks.
 */
public abstract class XImageView extends ImageView implements e {

    public XImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Skipped in the layout editor, where there is no image file to load.
        if (isInEditMode()) {
            return;
        }

        File imageFile = getImageFile();

        // A null file hides the view instead of showing an empty image.
        if (imageFile == null) {
            setVisibility(View.GONE);
            return;
        }

        setVisibility(View.VISIBLE);

        s.a(getContext())
                .a(imageFile)
                .a(this, this);

    }

    protected abstract File getImageFile();

    @Override
    public void onSuccess() {
    }

    @Override
    public void onError() {
    }
}
