/*
 * Shows one page of browse results in a grid and opens what the user taps. The request runs only
 * when two conditions hold: the page has been marked shown and the fragment is started. show and
 * onStart each check the other flag, so whichever comes second calls browseView.show. onStop
 * clears started and closes the view, and the next onStart reopens it and reruns a request that
 * was shown. A tapped guide opens directly when it is in GuideSet, shows an update toast when the
 * app is too old for it, and otherwise opens its download details.
 */
package com.sydato.android.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.sydato.android.R;
import com.sydato.android.app.activity.CategoryActivity;
import com.sydato.android.app.activity.discovery.download.DownloadDetailsActivity;
import com.sydato.android.controller.Build;
import com.sydato.android.controller.urilauncher.UriLauncher;
import com.sydato.android.model.CategoryItem;
import com.sydato.android.model.GuideItem;
import com.sydato.android.network.BrowseRequest;
import com.sydato.android.ui.view.BrowseGrid;
import com.sydato.android.ui.view.BrowseView;
import com.sydato.android.util.GuideSet;

/**
 * One filter page of a category: the guides and categories its request returns. The request runs
 * once the page is shown.
 */
public class BrowseFragment extends Fragment implements BrowseGrid.Listener {

    private BrowseRequest request;
    private BrowseView browseView;
    /**
     * shown means the page has been asked to show; started holds between onStart and onStop, the
     * span in which browseView is open.
     */
    private boolean shown = false;
    private boolean started = false;

    /**
     * A new request is run the next time the page is shown.
     */
    public void setRequest(BrowseRequest request) {
        this.request = request;
        // Clearing shown makes the new request wait for the next show call, even if the page is
        // already on screen.
        shown = false;
    }

    public void show() {
        shown = true;
        // Before onStart there may be no open browseView, so onStart runs the request instead.
        if (started && request != null) {
            browseView.show(request);
        }
    }

    public boolean isShown() {
        return shown;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_browse, container, false);
        BrowseGrid browseGrid = new BrowseGrid(view);
        browseGrid.setListener(this);
        browseView = new BrowseView(browseGrid);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        started = true;
        browseView.open();
        if (shown && request != null) {
            browseView.show(request);
        }
    }

    @Override
    public void onStop() {
        started = false;
        browseView.close();
        super.onStop();
    }

    @Override
    public void onCategoryClicked(CategoryItem item) {
        Intent intent = new Intent(getActivity(), CategoryActivity.class);
        item.setExtras(intent);
        startActivity(intent);
    }

    @Override
    public void onGuideClicked(GuideItem item) {
        // A guide already in GuideSet opens in place through the launcher's guide URI. The update
        // check applies only to guides not yet there.
        if (GuideSet.get().contains(item.id)) {
            startActivity(UriLauncher.getIntent("gb://guide/" + item.id, getActivity()));
        } else if (item.needsAppUpdate(getActivity())) {
            Toast.makeText(getActivity(), Build.getStringUpdateNeeded(getActivity()), Toast.LENGTH_LONG).show();
        } else {
            startActivity(DownloadDetailsActivity.makeIntent(getActivity(), item, "browse", null));
        }
    }

    @Override
    public void onRefreshClicked() {
        browseView.refresh();
    }
}
