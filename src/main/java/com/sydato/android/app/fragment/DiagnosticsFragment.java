/*
 * Fills a diagnostics screen with the app's version number, commit hash and version code, and with
 * the device's OS version, model, manufacturer and screen density name, all read from
 * DiagnosticsModel when the view is built. A single options menu item hands the report to
 * DiagnosticsReportCreator, which sends it from the current activity.
 */
package com.sydato.android.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.sydato.android.R;
import com.sydato.android.controller.DiagnosticsReportCreator;
import com.sydato.android.model.DiagnosticsModel;
import com.sydato.android.ui.view.DiagnosticsFragmentView;

/**
 * Shows the build and device details and the downloaded guides; its menu sends them as a report.
 */
public class DiagnosticsFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu is never called for this fragment, so the
        // send-report item would not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_diagnostics, container, false);
        DiagnosticsFragmentView diagnosticsView = new DiagnosticsFragmentView(view);
        // The values are set once here, and nothing in this fragment updates them while the view
        // lives.
        DiagnosticsModel model = new DiagnosticsModel(getActivity());

        diagnosticsView.setBuildnumber(model.getVersionNumber());
        diagnosticsView.setCommitHash(model.getCommitHash());
        diagnosticsView.setVersionCode(model.getVersionCode());
        diagnosticsView.setOsVersion(model.getOsVersion());
        diagnosticsView.setDeviceModel(model.getDeviceModel());
        diagnosticsView.setManufacturer(model.getManufacturer());
        diagnosticsView.setScreenDensityView(model.getScreenDensityName());

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.diagnostics, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning true marks the item as handled; any other id falls through to the default
        // handling.
        if (item.getItemId() == R.id.sendReport) {
            new DiagnosticsReportCreator(getActivity()).sendReport(getActivity());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
