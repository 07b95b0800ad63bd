/*
 * A TextView that works as a settings button: it registers itself as its own click listener, and
 * every tap opens GuidebookOptionsActivity.
 */
package com.sydato.android.app.activity.discovery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.sydato.android.app.activity.GuidebookOptionsActivity;

public class SettingsView extends TextView implements View.OnClickListener {

    public SettingsView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        GuidebookOptionsActivity.start(getContext());
    }
}
