package com.sydato.android.app.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.sydato.android.R;

/**
 * For module activities that are composed of a single fragment.
 */
public abstract class SingleFragmentModuleActivity extends ModuleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before ensureFragment, because the fragment is placed in R.id.container of this
        // layout.
        setContentView(R.layout.activity_guide);
        ensureFragment();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Runs after onCreate has finished, so subclasses see a fully set up activity here.
        initActionBar();
    }

    /**
     * Provide the fragment to be hosted in this derived activity
     */
    protected abstract Fragment makeFragment();

    /**
     * Layout the module activity's Action Bar.
     * Derived classes can override.
     */
    protected void initActionBar() {
    }

    /**
     * Only adds a fragment when none is in the container, so restored fragments after recreation
     * are reused rather than duplicated.
     */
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

}
