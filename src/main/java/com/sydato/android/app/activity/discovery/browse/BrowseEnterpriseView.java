/*
 * Builds the enterprise browse screen from the initial browse response: downloaded guides, a
 * second header with up to ten guides, the remaining categories and filters, and a placeholder
 * when nothing is available. Results arrive as BrowseRequestCompleted events and are routed by
 * which request produced them. The last initial response is kept so a GuideSetUpdated event can
 * rebuild the screen against the current downloaded guides.
 */
package com.sydato.android.app.activity.discovery.browse;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewParent;

import com.sydato.android.R;
import com.sydato.android.controller.Build;
import com.sydato.android.messaging.event.BrowseRequestCompleted;
import com.sydato.android.messaging.event.GuideSetUpdated;
import com.sydato.android.model.BrowseItem;
import com.sydato.android.model.CategoryItem;
import com.sydato.android.model.GuideItem;
import com.sydato.android.network.BrowseRequest;
import com.sydato.android.network.InitialRequest;
import com.sydato.android.ui.view.BrowseList;
import com.sydato.android.util.Util1;

import java.util.ArrayList;
import java.util.List;

public class BrowseEnterpriseView extends BrowseBaseView {

    /**
     * Queued from the third row; its result goes to setFirstCategoryGuides, not to the second
     * header.
     */
    private BrowseRequest secondCategoryGuideRequest;
    /**
     * Last initial browse response; it stays null until the InitialRequest completes and is reused
     * by the GuideSetUpdated handler and togglePlaceholderMessage.
     */
    private BrowseList categoryList;

    public BrowseEnterpriseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The initial response is recognised by its request type and the others by matching the stored
     * request fields; an event that fits none of the three branches is ignored.
     */
    public void onEventMainThread(BrowseRequestCompleted event) {
        if (event.request instanceof InitialRequest) {
            categoryList = event.store;
            setBrowseContent(event.store);
        } else if (event.matches(firstCategoryGuideRequest)) {
            setCategoryGuides(event.store);
        } else if (event.matches(secondCategoryGuideRequest)) {
            setFirstCategoryGuides(event.store);
        }
    }

    @Override
    public void onEventMainThread(final GuideSetUpdated event) {
        if (categoryList != null) {
            setBrowseContent(categoryList);
        }
        super.onEventMainThread(event);
    }

    @Override
    protected void setSecondHeader(CategoryItem item) {
        super.setSecondHeader(item);
        secondHeader.toggleShowIcon(false);
    }

    @Override
    protected void makeThirdRowViewCategoryRequest(CategoryTitleItemView view) {
        secondCategoryGuideRequest = getCategoryRequest(view.getCategoryItem(), 0);
        secondCategoryGuideRequest.queue();
    }

    @Override
    protected void togglePlaceholderMessage() {
        super.togglePlaceholderMessage();
        // Shows the placeholder when there are neither downloaded guides nor browse items;
        // categoryList must already be set when this runs.
        if (isMyGuidesEmpty() && categoryList.isEmpty()) {
            showPlaceholderMessage();
        }
    }

    /**
     * Takes, in order, the first ten items that are GuideItems of type "guide" and not yet
     * downloaded, then passes them through filterListToDisplay; items after the tenth are still
     * visited but never added.
     */
    private void setCategoryGuides(BrowseList guides) {
        List<GuideItem> guideList = new ArrayList<>();
        for (BrowseItem browseItem: guides) {
            if (!isGuideAlreadyDownloaded(browseItem.id) && "guide".equals(browseItem.type) && browseItem instanceof GuideItem && guideList.size() < 10) {
                guideList.add((GuideItem) browseItem);
            }
        }
        setSecondaryGuideList(filterListToDisplay(guideList));
    }

    /**
     * Applies the same ten-guide cap and downloaded check, but stops the loop once ten are kept,
     * and unlike the BrowseList overload skips filterListToDisplay.
     */
    private void setCategoryGuides(List<GuideItem> guides) {
        List<GuideItem> filteredGuides = new ArrayList<>();
        for (GuideItem guide: guides) {
            if (!isGuideAlreadyDownloaded(guide.id) && filteredGuides.size() < 10) {
                filteredGuides.add(guide);
            }
            if (filteredGuides.size() == 10) {
                break;
            }
        }
        setSecondaryGuideList(filteredGuides);
    }

    /**
     * The second header shows public guides when the response has guides, otherwise the first
     * category, otherwise the first filter; in the last two cases that header's guides are fetched
     * through firstCategoryGuideRequest.
     */
    private void setBrowseContent(BrowseList browseList) {
        boolean isMyGuidesEmpty = isMyGuidesEmpty();
        if (browseList.isEmpty() && isMyGuidesEmpty) {
            showPlaceholderMessage();
            toggleMyGuidesVisibility(false);
        } else {
            setMyGuides();
            List<String> filters = browseList.getFilters();
            List<CategoryItem> categories = new ArrayList<>();
            List<GuideItem> guides = new ArrayList<>();

            getBrowseItems(browseList, categories, guides);

            boolean hasCategories = !categories.isEmpty();
            boolean hasGuides = !guides.isEmpty();

            //If we have guides display that first, or display first category
            if (hasGuides) {
                setSecondHeader(getCategoryItemFromFilter(getContext().getString(R.string.PUBLIC_GUIDES), ""));
                setCategoryGuides(guides);
                if (hasCategories) {
                    addCategories(categories, 0);
                }
                if (browseList.hasFilters()) {
                    addFiltersAsCategories(filters, 0);
                }
            } else if (hasCategories){
                setSecondHeader(categories.get(0));
                firstCategoryGuideRequest = getCategoryRequest(categories.get(0), 0);
                firstCategoryGuideRequest.queue();
                // Starts at 1 here because the first category is already the second header; the
                // guides branch passes 0.
                addCategories(categories, 1);
                if (browseList.hasFilters()) {
                    addFiltersAsCategories(filters, 0);
                }
            } else if (browseList.hasFilters()) {
                String filter = filters.get(0);
                // The filter string serves as both the category name and its filter, and the
                // filter categories then start at 1.
                CategoryItem firstCategory = getCategoryItemFromFilter(filter, filter);
                setSecondHeader(firstCategory);
                firstCategoryGuideRequest = getCategoryRequest(firstCategory, 0);
                firstCategoryGuideRequest.queue();
                addFiltersAsCategories(filters, 1);
            }
            if (isMyGuidesEmpty && !getCategoryHeaderItems().isEmpty()) {
                setThirdRowView();
            }
        }
    }

    /**
     * Shows the message only when the parent is a BrowseContainerView; any other parent throws
     * ClassCastException, which is caught and printed, so nothing is shown.
     */
    private void showPlaceholderMessage() {
        ViewParent tryParent = getParent();

        if (tryParent != null) {
            try {
                BrowseContainerView container = (BrowseContainerView)tryParent;
                container.showMessage(getContext().getString(R.string.PLACEHOLDER_TEXT_PRIVATE_GUIDES));
                // The use-code popup is added only in enterprise builds, and only when
                // Util1.doOnce returns true for this key.
                if (Build.isEnterprise(getContext()) && Util1.doOnce("DISPLAY_USE_CODE_POPUP", getContext())) {
                    container.showUseCodeMessagePopup();
                }
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        }
    }
}
