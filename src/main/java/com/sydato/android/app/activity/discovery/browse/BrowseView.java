/*
 * Builds the standard browse screen: downloaded guides, a row of guides recommended for the
 * device's location, and the categories and filters from the initial response. Once the
 * InitialRequest completes, location tracking starts. Each location fix queues a
 * RecommendGuidesRequest whose result becomes the recommended list, and that list is re-filtered
 * against downloaded guides whenever setMyGuides runs. An activity observer, registered in the
 * constructor and unregistered on detach, ties location tracking to the activity lifecycle.
 */
package com.sydato.android.app.activity.discovery.browse;

import android.content.Context;
import android.location.Location;
import android.util.AttributeSet;
import android.view.View;

import com.sydato.android.R;
import com.sydato.android.activity.ActivityDelegate;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.app.activity.discovery.location.DiscoveryLocation;
import com.sydato.android.messaging.event.BrowseRequestCompleted;
import com.sydato.android.model.BrowseItem;
import com.sydato.android.model.CategoryItem;
import com.sydato.android.model.GuideItem;
import com.sydato.android.network.InitialRequest;
import com.sydato.android.ui.view.BrowseList;
import com.sydato.android.util.GuideSet;
import com.sydato.android.util.PermissionsUtil;

import java.util.ArrayList;
import java.util.List;

public class BrowseView extends BrowseBaseView implements DiscoveryLocation.DiscoveryLocationListener {

    /**
     * Stops location updates when the activity stops and restarts them once a requested permission
     * is granted, then lets the Observer's own handling run.
     */
    private final ActivityDelegate activityObserver = new ActivityDelegate.Observer() {
        @Override
        public void onStop() {
            discoveryLocation.stop();
            super.onStop();
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (PermissionsUtil.requestedPermissionGranted(grantResults)) {
                discoveryLocation.start();
            }
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    };

    private ObservableActivity activity;
    private DiscoveryLocation discoveryLocation;
    private View divider;
    private List<GuideItem> recommendedGuides;

    public BrowseView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The context must be an ObservableActivity; any other context fails this cast.
        activity = (ObservableActivity) context;
        activity.activityObservable.register(activityObserver);

        discoveryLocation = new DiscoveryLocation(context);
        discoveryLocation.setLocationListener(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (!isInEditMode()) {
            divider = findViewById(R.id.divider);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        activity.activityObservable.unregister(activityObserver);
        super.onDetachedFromWindow();
    }

    /**
     * Category guides requested from the third row also come back on firstCategoryGuideRequest and
     * go to the base view's first-category list.
     */
    public void onEventMainThread(BrowseRequestCompleted event) {
        if (event.request instanceof InitialRequest) {
            setBrowseContent(event.store);
            discoveryLocation.start();
        } else if (event.matches(firstCategoryGuideRequest)) {
            setFirstCategoryGuides(event.store);
        }
    }

    @Override
    protected void setMyGuides() {
        super.setMyGuides();
        // Reruns on every setMyGuides call, so the recommended row tracks the current downloaded
        // guides.
        updateGuides(isMyGuidesEmpty());
    }

    @Override
    protected void makeThirdRowViewCategoryRequest(CategoryTitleItemView view) {
        firstCategoryGuideRequest = getCategoryRequest(view.getCategoryItem(), 0);
        firstCategoryGuideRequest.queue();
    }

    @Override
    public void onLocation(Location location) {
        getGuidesForYou(location);
    }

    /**
     * myGuideCount does not change during the loop, so the cap is all or nothing: with 9
     * downloaded guides every GuideItem in the response is kept, and with 10 or more none is;
     * non-guide items are always skipped.
     */
    private void setGuidesForYouList(BrowseList guides) {
        int myGuideCount = GuideSet.get().size();
        recommendedGuides = new ArrayList<>();
        secondHeader.setTitle(getContext().getString(R.string.RECOMMENDED_GUIDES));
        secondHeader.setIcon(R.drawable.ic_category_events_small);

        for (BrowseItem browseItem: guides) {
            if (browseItem instanceof GuideItem && myGuideCount < 10 ) {
                recommendedGuides.add((GuideItem) browseItem);
            }
        }

        updateGuides(isMyGuidesEmpty());
    }

    private void getGuidesForYou(final Location location) {
        // Without a location fix, the coordinates default to 0.0, 0.0 and the request is still
        // sent.
        double longitude = (location == null) ? 0.0 : location.getLongitude();
        double latitude = (location == null) ? 0.0 : location.getLatitude();
        int categoryId = getContext().getResources().getInteger(R.integer.category_id);

        (new RecommendGuidesRequest(getContext(), categoryId, longitude, latitude) {
            @Override
            protected void onPostExecute() {
                super.onPostExecute();

                // A null result shows the error message and leaves the previous recommendations in
                // place.
                if (getResult() != null) {
                    setGuidesForYouList(getResult());
                } else {
                    showErrorMessage();
                }
            }
        }).queue();
    }

    /**
     * With no downloaded guides, every recommended guide is shown; otherwise downloaded ones are
     * removed first. Both paths go through filterListToDisplay, and nothing is shown before the
     * first recommendation result.
     */
    private void updateGuides(boolean isMyGuidesEmpty) {
        List<GuideItem> availableGuides = new ArrayList<>();
        if (isMyGuidesEmpty || recommendedGuides == null) {
            if (recommendedGuides != null) {
                setSecondaryGuideList(filterListToDisplay(recommendedGuides));
            }
            return;
        }
        for (GuideItem guideItem: recommendedGuides) {
            if (!isGuideAlreadyDownloaded(guideItem.id)) {
                availableGuides.add(guideItem);
            }
        }

        setSecondaryGuideList(filterListToDisplay(availableGuides));
    }

    private void setBrowseContent(BrowseList browseList) {
        boolean isMyGuidesEmpty = isMyGuidesEmpty();
        // An empty response with nothing downloaded only hides the downloaded-guides section; no
        // placeholder message is shown.
        if (browseList.isEmpty() && isMyGuidesEmpty) {
            toggleMyGuidesVisibility(false);
        } else {
            setMyGuides();
            List<String> filters = browseList.getFilters();
            List<CategoryItem> categories = new ArrayList<>();
            List<GuideItem> guides = new ArrayList<>();

            getBrowseItems(browseList, categories, guides);

            // Guides in the response are split out but not shown here, since the recommended row
            // comes from location. Filters are added only when at least one category exists.
            if (!categories.isEmpty()) {
                addCategories(categories, 0);
                if (browseList.hasFilters()) {
                    addFiltersAsCategories(filters, 0);
                }
                setCategoriesVisibility(true);
            } else {
                setCategoriesVisibility(false);
            }

            if (isMyGuidesEmpty && !getCategoryHeaderItems().isEmpty()) {
                setThirdRowView();
            }
        }
    }

}
