/*
 * Hosts one fragment, supplied by a subclass, in the container of a layout, and sets up the action
 * bar for up navigation. onCreate inflates the layout from getLayout, then adds the fragment only
 * when the container holds none, so a fragment the FragmentManager restores after recreation is
 * kept rather than duplicated. The title comes from an optional "title" intent extra. The home
 * button closes the activity through onHomeButton, which subclasses can override.
 */
package com.sydato.android.app.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MenuItem;

import com.sydato.android.R;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.util.ActionBarUtil;

/**
 * For activities that are composed of a single fragment
 */
public abstract class SingleFragmentActivity extends ObservableActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The content view is set first so the container view exists when the fragment transaction
        // runs.
        setContentView(getLayout());
        ensureFragment();

        showTitle();
        setHomeAsUpIndicator();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The result of onHomeButton is returned as-is; the default finishes the activity and
            // returns true, marking the tap as handled.
            return onHomeButton();
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    protected boolean onHomeButton() {
        finish();
        return true;
    }

    /**
     * Derived classes can override to choose a different layout
     */
    protected int getLayout() {
        return R.layout.activity_frame;
    }

    /**
     * Provide the fragment to be hosted in this derived activity
     */
    protected abstract Fragment makeFragment();

    private void ensureFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (!isFragmentAdded(fragmentManager)) {
            addFragment(fragmentManager);
        }
    }

    private boolean isFragmentAdded(FragmentManager fragmentManager) {
        return (fragmentManager.findFragmentById(R.id.container) != null);
    }

    private void addFragment(FragmentManager fragmentManager) {
        Fragment fragment = makeFragment();
        fragmentManager.beginTransaction().replace(R.id.container, fragment).commit();
    }

    protected void setHomeAsUpIndicator() {

        // Does nothing when the activity has no support action bar, so subclasses without one
        // still start.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            ActionBarUtil.setBackButtonIcon(this, R.drawable.ic_actionbar_back, R.color.navbar_icon_primary);
        }

    }

    private void showTitle() {

        // The title is shown only when the extras exist, contain the key and an action bar is
        // present; otherwise the action bar keeps its default title settings.
        if (getIntent().getExtras() != null
                && getIntent().getExtras().containsKey("title")
                && getSupportActionBar() != null) {

            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setTitle(getIntent().getExtras().getString("title"));

        }
    }

}
