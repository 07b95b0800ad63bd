/*
 * Turns the action bar's custom view into a hidden tap counter that opens the diagnostics screen.
 * addLauncherListener installs an empty custom view with a click listener, and
 * removeLauncherListener takes it away and resets the count.
 */
package com.sydato.android.controller;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.view.View;

import com.sydato.android.R;
import com.sydato.android.app.activity.DiagnosticsActivity;

/**
 * Class that maps the diagnostic page launcher functionality. When it's used inside an Activity, it will provide
 * access to the Diagnostic Activity by tapping several times into the ActionBar.
 **/
public class DiagnosticsLauncherHelper {

    protected final ActionBar actionBar;

    /**
     * Taps counted since the last launch or reset.
     */
    private int count = 0;

    public DiagnosticsLauncherHelper(ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    public void addLauncherListener() {
        actionBar.setCustomView(R.layout.actionbar_emptyview);

        actionBar.setDisplayShowCustomEnabled(true);

        View actionbarView  = actionBar.getCustomView();

        actionbarView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                handleOnClick(view.getContext());
            }
        });
    }

    public void removeLauncherListener() {
        actionBar.setCustomView((View) null);

        actionBar.setDisplayShowCustomEnabled(false);

        reset();
    }

    private void handleOnClick(Context context) {
        // The counter climbs from 0 to 7 on the first seven taps; the eighth tap finds 7, resets
        // and opens diagnostics.
        if(count == 7) {
            reset();
            startDiagnosticsActivity(context);
        } else {
            count += 1;
        }
    }

    private void reset() {
        count = 0;
    }

    private void startDiagnosticsActivity(Context context) {
        // A null context skips the launch, though the count has already been reset.
        if(context != null) {
            Intent intent = new Intent(context, DiagnosticsActivity.class);
            context.startActivity(intent);
        }
    }
}
