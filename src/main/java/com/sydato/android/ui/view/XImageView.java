/*
 * Image view that, each time it is attached to a window, asks the subclass for a file through
 * getImageFile. With no file it hides itself; otherwise it becomes visible and loads the file with
 * Picasso, passing itself as the load callback. The success and error hooks do nothing here, so
 * subclasses may override them.
 */
package com.sydato.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;

public abstract class XImageView extends ImageView implements Callback {

    public XImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // In the layout editor preview the view skips file lookup and loading.
        if (isInEditMode()) {
            return;
        }

        File imageFile = getImageFile();

        if (imageFile == null) {
            setVisibility(View.GONE);
            return;
        }

        setVisibility(View.VISIBLE);

        Picasso.with(getContext())
                .load(imageFile)
                .into(this, this);

    }

    protected abstract File getImageFile();

    @Override
    public void onSuccess() {
    }

    @Override
    public void onError() {
    }
}
