/*
 * Fills a diagnostics screen: a list of guides from DiagnosticsGuideAdapter, topped by an inflated
 * header of title and value rows for build and device details. The constructor finds the list,
 * inflates the header and adds it to the list, and only then sets the adapter. The public setters
 * each fill one header row, taking the title from string resources and the value from the caller.
 * Below API level 11, each value also gets a long-press that copies its text to the clipboard.
 */
package com.sydato.android.ui.view;

import android.content.Context;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.ui.adapter.DiagnosticsGuideAdapter;
import com.sydato.android.util.ApiLevel;

public class DiagnosticsFragmentView {

    /**
     * The root view, used only for its Context when the row titles are resolved.
     */
    private View view;
    private DiagnosticsGuideAdapter adapter;
    private ListView listGuidesView;
    private View headerHolderView;
    private View buildnumberView;
    private View commitHashView;
    private View versionCodeView;
    private View osversionView;
    private View deviceModelView;
    private View manufacturerView;
    private View screenDensityView;

    public DiagnosticsFragmentView(View view) {
        this.view = view;
        this.initViews(view);
        this.adapter = new DiagnosticsGuideAdapter(view.getContext());
        // The header is already added in initViews, because on older platform versions ListView
        // rejects addHeaderView once an adapter is set.
        this.setListGuidesView(this.adapter);
    }

    private void initViews(View view) {
        listGuidesView = (ListView) view.findViewById(R.id.list_guides);

        // getHeader must run first, since it assigns headerHolderView, which initHeader then
        // searches.
        getHeader(view.getContext());
        initHeader(headerHolderView);
    }

    /**
     * The rows are looked up inside the inflated header, not the fragment root, because they
     * belong to the diagnostics_header layout.
     */
    private void initHeader(View view) {
        buildnumberView = view.findViewById(R.id.item_buildnumber);
        commitHashView = view.findViewById(R.id.item_commitHash);
        versionCodeView = view.findViewById(R.id.item_versionCode);
        osversionView = view.findViewById(R.id.item_osversion);
        deviceModelView = view.findViewById(R.id.item_devicemodel);
        manufacturerView = view.findViewById(R.id.item_manufacturer);
        screenDensityView = view.findViewById(R.id.item_screendesity);
    }

    private void getHeader(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null parent, the layout_ attributes on the header layout's root are not applied
        // when it is inflated.
        headerHolderView = inflater.inflate(R.layout.diagnostics_header, null);
        listGuidesView.addHeaderView(headerHolderView);
    }

    /**
     * Each row view must contain the diagitem_title and diagitem_data TextViews.
     */
    private void setItem(View itemView, String title, String data) {
        TextView titleView = (TextView) itemView.findViewById(R.id.diagitem_title);
        titleView.setText(title);

        final TextView tv = (TextView) itemView.findViewById(R.id.diagitem_data);
        tv.setText(data);

        if (ApiLevel.below(11)) {
            this.enableCopyPasteLegacy(tv);
        }
    }

    private void enableCopyPasteLegacy(final TextView tv) {
        tv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // The android.text ClipboardManager is the clipboard API available before API
                // level 11, and it is reached here through the application context.
                ClipboardManager clipboard = (ClipboardManager) view.getContext().getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(tv.getText());
                // Returning true consumes the long press, so no other long-click handling runs.
                return true;
            }
        });
    }

    public void setBuildnumber(String buildnumber) {
        setItem(buildnumberView, view.getContext().getString(R.string.VERSION), buildnumber);
    }

    public void setCommitHash(String commitHash) {
        setItem(commitHashView, view.getContext().getString(R.string.COMMIT_HASH), commitHash);
    }

    public void setVersionCode(String versionCode) {
        setItem(versionCodeView, view.getContext().getString(R.string.VERSION_CODE), versionCode);
    }

    public void setOsVersion(String osVersion) { setItem(osversionView, view.getContext().getString(R.string.ANDROID_OS), osVersion); }

    public void setDeviceModel(String deviceModel) {
        setItem(deviceModelView, view.getContext().getString(R.string.MODEL), deviceModel);
    }

    public void setManufacturer(String manufacturer) {
        setItem(manufacturerView, view.getContext().getString(R.string.MANUFACTURER), manufacturer);
    }

    public void setScreenDensityView(String screenDensity) {
        setItem(screenDensityView, view.getContext().getString(R.string.SCREEN_DENSITY), screenDensity);
    }

    public void setListGuidesView(BaseAdapter adapter) {
        // Replaces the guide adapter, and the header that was added earlier stays in place.
        listGuidesView.setAdapter(adapter);
    }

}
