package com.sydato.android.app.activity;

import android.os.Bundle;

import com.sydato.android.R;
import com.sydato.android.app.fragment.TodoFragment;

public class TodoActivity extends ModuleNoSpinnerActivity {

    private TodoFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addFragment();
        showTitle(getIntent().getExtras());
    }

    public void addFragment() {

        // Reuses a fragment the FragmentManager already holds, so recreation does not add a second
        // one.
        fragment = (TodoFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);

        if (fragment == null) {
            fragment = new TodoFragment();

            // Starts from a copy of the intent extras so the added guide keys do not change the
            // intent itself.
            Bundle arguments = new Bundle(getIntent().getExtras());

            if (getGuide() != null) {
                arguments.putString("prodIdent", getGuide().getProductIdentifier());
                arguments.putInt("guideId", getGuide().getGuideId());
            }

            fragment.setArguments(arguments);
            // Keeps the same fragment instance across configuration changes.
            fragment.setRetainInstance(true);

            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragment_container, fragment)
                    .commit();
        }
    }

    private void showTitle(Bundle extras) {

        if (extras != null && extras.containsKey("title")) {
            getSupportActionBar().setTitle(extras.getString("title"));
            getSupportActionBar().setDisplayShowTitleEnabled(true);
        }

    }
}
