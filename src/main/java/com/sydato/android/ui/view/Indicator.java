/*
 * Looks up the two views once per row and toggles them; each call makes one view visible and the
 * rest gone, skipping any view the row lacks.
 */
package com.sydato.android.ui.view;

import android.view.View;

import com.sydato.android.R;

/**
 * The download state of a guide row: a progress bar while it downloads, a check mark once it is
 * downloaded. Rows without these views show nothing.
 */
public class Indicator {

    private final View progress;
    private final View check;

    public Indicator(View row) {
        progress = row.findViewById(R.id.downloadProgress);
        check = row.findViewById(R.id.downloadedCheck);
    }

    public void showProgress() {
        show(progress, check);
    }

    public void showCheck() {
        show(check, progress);
    }

    public void hideAll() {
        show(null, progress, check);
    }

    /**
     * A null shown hides everything, and null entries in hidden are skipped. GONE also frees the
     * view's space in the row.
     */
    private static void show(View shown, View... hidden) {
        if (shown != null) {
            shown.setVisibility(View.VISIBLE);
        }
        for (View view : hidden) {
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
    }
}
