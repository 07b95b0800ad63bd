/*
 * Hosts a DiagnosticsFragment, created with an empty argument bundle, as this activity's single
 * fragment, and sets a fixed logo as the action-bar icon once creation has run.
 */
package com.sydato.android.app.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.sydato.android.R;
import com.sydato.android.app.fragment.DiagnosticsFragment;

public class DiagnosticsActivity extends SingleFragmentActivity {
    @Override
    protected Fragment makeFragment() {
        Fragment diagnosticsFragment = new DiagnosticsFragment();
        diagnosticsFragment.setArguments(new Bundle());

        return diagnosticsFragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setIcon();
    }

    private void setIcon() {
        getSupportActionBar().setIcon(R.drawable.img_logo_discovery);
    }

}
