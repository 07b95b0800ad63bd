package com.sydato.android.ui.view;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;

import com.sydato.android.R;

/**
 *  A helper that can be used to display that an object is currently being updated.
 */
public class UpdateProgressBar {

    /**
     *  The progress bar is added to the decor view's content view, so the specified
     *  window must have a content view.
     */
    public void show(Window window) {

        // Calling show twice is a no-op, so only one bar is ever added per instance.
        if (container != null || progress != null) {
            return;
        }

        container = (ViewGroup) window.getDecorView().findViewById(R.id.content);
        progress = (ProgressBar) LayoutInflater.from(container.getContext()).inflate(R.layout.view_update_progress_bar, container, false);

        // The bar is inflated without attaching and added here, so hide() can remove exactly this
        // view.
        container.addView(progress);
    }

    public void hide() {

        if (container == null || progress == null) {
            return;
        }

        container.removeView(progress);

        // Clearing both fields lets show() run again later.
        container = null;
        progress = null;
    }

    public void setProgress(int value, int total) {

        // Updates before show() or after hide() are dropped.
        if (progress == null) {
            return;
        }

        // Max is set first so the new value is not clamped against an older, smaller max.
        progress.setMax(total);
        progress.setProgress(value);
    }

    private ViewGroup container;
    private ProgressBar progress;

}
