/*
 * Builds two label-value lists for a diagnostics screen from DiagnosticsModel. App info holds
 * version, commit hash and version code; system info holds OS, model, manufacturer and screen
 * density. Everything is computed once in the constructor, so the values reflect the state at
 * creation.
 */
package com.sydato.android.model;

import android.content.Context;

import com.sydato.android.R;
import com.sydato.android.app.activity.guide.details.DiagnosticsItemViewModel;

import java.util.ArrayList;
import java.util.List;

public class DiagnosticsViewModel {

    private final Context context;
    private final DiagnosticsModel model;
    private List<DiagnosticsItemViewModel> appInfo;
    private List<DiagnosticsItemViewModel> sysInfo;

    public DiagnosticsViewModel(Context context) {
        this.context = context;
        this.model = new DiagnosticsModel(context);

        appInfo = new ArrayList<>();
        sysInfo = new ArrayList<>();

        // Both lists must exist before initializeData appends to them. The getters return these
        // same mutable lists, so a change by one caller is seen by later callers.
        initializeData();
    }

    /**
     * Each entry pairs a localized resource label with a model value, and the add order sets the
     * list order.
     */
    private void initializeData() {
        appInfo.add(new DiagnosticsItemViewModel(
                context.getString(R.string.VERSION),
                model.getVersionNumber()));
        appInfo.add(new DiagnosticsItemViewModel(
                context.getString(R.string.COMMIT_HASH),
                model.getCommitHash()));
        appInfo.add(new DiagnosticsItemViewModel(
                context.getString(R.string.VERSION_CODE),
                model.getVersionCode()));

        sysInfo.add(new DiagnosticsItemViewModel(
                context.getString(R.string.ANDROID_OS),
                model.getOsVersion()));
        sysInfo.add(new DiagnosticsItemViewModel(
                context.getString(R.string.MODEL),
                model.getDeviceModel()));
        sysInfo.add(new DiagnosticsItemViewModel(
                context.getString(R.string.MANUFACTURER),
                model.getManufacturer()));
        sysInfo.add(new DiagnosticsItemViewModel(
                context.getString(R.string.SCREEN_DENSITY),
                model.getScreenDensityName()));
    }

    public List<DiagnosticsItemViewModel> getAppInfo() {
        return appInfo;
    }

    public List<DiagnosticsItemViewModel> getSysInfo() {
        return sysInfo;
    }
}
