/*
 * Shows the admin tools of a guide inside the guide container. The view inflated from
 * fragment_admin does the work; on every resume the fragment only asks it to refresh the publish
 * state and record a view.
 */
package com.sydato.android.admin.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydato.android.R;
import com.sydato.android.app.fragment.ModuleFragment;

/**
 * The admin tools of a guide, shown in the guide container for its admin menu item.
 */
public class AdminFragment extends ModuleFragment {

    private AdminView adminView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        adminView = (AdminView) inflater.inflate(R.layout.fragment_admin, container, false);
        return adminView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back from an admin screen shows the publish state those edits left.
        adminView.refreshPublishState();
        adminView.trackAdminView();
    }
}
