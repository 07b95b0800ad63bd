/*
 * Adds an Up arrow with the app's back icon to any module screen that has an action bar; screens
 * without one are left alone.
 */
package com.sydato.android.app.activity;

import android.os.Bundle;

import com.sydato.android.R;
import com.sydato.android.util.ActionBarUtil;

/**
 * Base for a screen that shows one module of a guide outside the guide container; Up goes back to
 * the container.
 */
public class ModuleActivity extends GuideActivity {

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Set up after the subclass has set its layout, which may bring its own toolbar.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // The icon is tinted with navbar_icon_primary.
            ActionBarUtil.setBackButtonIcon(this, R.drawable.ic_actionbar_back, R.color.navbar_icon_primary);
        }
    }
}
