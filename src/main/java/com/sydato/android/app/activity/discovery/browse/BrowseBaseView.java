/*
 * A vertical layout that shows the discovery browse screen: a pager of the user's saved guides, a
 * pager of recommended guides, and a list of clickable category headers with an optional third
 * pager of suggested guides. While attached it is registered on the default EventBus and queues
 * the initial request, and guide-set events redraw or animate the pagers. Whether the shared
 * GuideSet holds any guides decides the layout: saved guides show the first pager, and an empty
 * set shows the lazily built third pager, filled from the first category header. Loading, content
 * and error states are passed up to the parent, which must be a BrowseContainerView, and
 * subclasses supply the request that fills the third pager.
 */
package com.sydato.android.app.activity.discovery.browse;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import com.sydato.android.R;
import com.sydato.android.app.activity.CategoryActivity;
import com.sydato.android.discoverycontainer.EmptyAnimatorListener;
import com.sydato.android.messaging.event.BrowseRequestFailed;
import com.sydato.android.messaging.event.GuideDeleted;
import com.sydato.android.messaging.event.GuideSaveFailed;
import com.sydato.android.messaging.event.GuideSaveStarted;
import com.sydato.android.messaging.event.GuideSetUpdated;
import com.sydato.android.model.BrowseItem;
import com.sydato.android.model.CategoryItem;
import com.sydato.android.model.GuideItem;
import com.sydato.android.network.BrowseRequest;
import com.sydato.android.network.CategoryRequest;
import com.sydato.android.network.DownloadGuide;
import com.sydato.android.network.InitialRequest;
import com.sydato.android.ui.view.BrowseList;
import com.sydato.android.util.DisplayUtil;
import com.sydato.android.util.GuideSet;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class BrowseBaseView extends LinearLayout {

    /**
     * Upper bound on guides per pager, applied by filterListToDisplay and setFirstCategoryGuides.
     */
    protected static final int NUM_GUIDES_DISPLAY = 10;
    private final GuidePagerAdapter firstRowAdapter;
    private final GuidePagerAdapter secondRowAdapter;
    /**
     * Keyed by category name, so a second header with the same name updates the existing view
     * instead of adding one. Insertion order is kept, which makes setThirdRowView's first entry
     * the first header added.
     */
    private Map<String, CategoryTitleItemView> categoryHeaders;
    /**
     * A failure of this request, or of any InitialRequest, is handled by the BrowseRequestFailed
     * handler; failures of other requests are ignored there.
     */
    protected BrowseRequest firstCategoryGuideRequest;
    private int padding;
    private View firstHeader;
    protected CategoryTitleItemView secondHeader;
    private ViewPager firstRow;
    private ViewPager secondRow;
    private ViewGroup headersContainer;
    private View divider, divider2;

    /* the following components are created lazily and added to the headers container
    on demand */
    private ViewPager thirdRow;
    /**
     * Built together with thirdRow in createThirdRowView and null until toggleThirdRowView first
     * runs.
     */
    private GuidePagerAdapter thirdRowAdapter;

    private InitialRequest initialRequest;

    public BrowseBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // In the layout editor no adapters or request are built, and onFinishInflate and
        // onAttachedToWindow skip their work in the same mode. The final adapter fields must still
        // be assigned on both branches.
        if (isInEditMode()) {
            firstRowAdapter = null;
            secondRowAdapter = null;
        } else {
            categoryHeaders = new LinkedHashMap<>();
            firstRowAdapter = new GuidePagerAdapter(getContext(), true, "");
            secondRowAdapter = new GuidePagerAdapter(getContext(), false, "recommended");

            initialRequest = new InitialRequest(context);
        }
    }

    public void onEventMainThread(BrowseRequestFailed event) {
        // With an empty GuideSet the error message is shown after a delay; otherwise the saved
        // guides are still displayed.
        if (event.request instanceof InitialRequest || event.matches(firstCategoryGuideRequest)) {
            boolean requestFailedAndList;

            requestFailedAndList = GuideSet.get().size() < 1;
            if (requestFailedAndList) {
                showErrorMessage();
            } else {
                setMyGuides();
            }
        }
    }

    public void onEventMainThread(GuideSetUpdated event) {

        // A removal fades its page out of the first pager and refreshes once the slide ends; any
        // other update only notifies both adapters.
        if (event instanceof GuideSetUpdated.Removed) {
            animateDeleteGuide(((GuideSetUpdated.Removed) event).productIdentifier);
        } else {
            refresh();
        }
    }

    public void onEventMainThread(GuideSaveStarted event) {
        // Smoothly scrolls the first pager back to its first page before redrawing.
        setDownloadStarted();
        setMyGuides();
    }

    public void onEventMainThread(GuideSaveFailed event) {
        setMyGuides();
    }

    public void onEventMainThread(DownloadGuide.Cancelled event) {
        setMyGuides();
    }

    public void onEventMainThread(GuideDeleted event) {
        setMyGuides();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        if (!isInEditMode()) {
            // The padding is also read later by createThirdRowView, so the third pager takes its
            // spacing from this value.
            padding = getResources().getDimensionPixelSize(R.dimen.base_h_padding);

            firstHeader = findViewById(R.id.first_header);

            secondHeader = (CategoryTitleItemView) findViewById(R.id.second_header);

            headersContainer = (ViewGroup) findViewById(R.id.headers_container);

            firstRow = (ViewPager) findViewById(R.id.first_content_row);
            // Turning off padding clipping while keeping equal side padding and page margin lets
            // the neighbouring pages show at the edges of the pager.
            firstRow.setClipToPadding(false);
            firstRow.setPadding(padding, 0, padding, 0);
            firstRow.setPageMargin(padding);
            firstRow.setAdapter(firstRowAdapter);

            secondRow = (ViewPager) findViewById(R.id.second_content_row);
            secondRow.setClipToPadding(false);
            secondRow.setPadding(padding, 0, padding, 0);
            secondRow.setPageMargin(padding);

            // The category label comes from a localized string resource and is set before the
            // adapter is attached.
            secondRowAdapter.setCategory(getResources().getString(R.string.RECOMMENDED_GUIDES));
            secondRow.setAdapter(secondRowAdapter);

            divider = findViewById(R.id.divider);
            divider2 = findViewById(R.id.divider2);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (!isInEditMode()) {

            // Pairs with the unregister in onDetachedFromWindow, so events are only handled while
            // the view is attached.
            EventBus.getDefault().register(this);

            // Saved guides are shown at once; with none, the parent shows loading until a result
            // or failure event arrives.
            if (!isMyGuidesEmpty()) {
                setMyGuides();
            } else {
                showLoading();
            }

            // Queued on every attach, not only the first.
            initialRequest.queue();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    /**
     * Adapters are notified only when guides exist. The toggle swaps the first pager and the third
     * pager, the parent is told to show content, and togglePlaceholderMessage re-reads GuideSet
     * and applies the same toggle.
     */
    protected void setMyGuides() {
        boolean listEmpty = isMyGuidesEmpty();

        if (!listEmpty) {
            notifyDataSetChanged();
        }

        toggleMyGuidesVisibility(!listEmpty);
        showContent();
        togglePlaceholderMessage();
    }

    protected void setCategoryHeader(CategoryItem item, boolean isRemotePull) {
        // An existing header gets its title and icon refreshed; an unknown name inflates a new
        // header and appends it to headersContainer.
        if (categoryHeaders.containsKey(item.name)) {
            CategoryTitleItemView titleItemView = categoryHeaders.get(item.name);
            if (titleItemView != null) {
                titleItemView.setTitle(item.name);

                // setIcon returns a bundled drawable or 0. With 0 and an image URL, it has already
                // started loading the remote image into the view, so only a nonzero value is
                // applied here.
                int icon = setIcon(titleItemView, item);
                if (icon != 0) {
                    titleItemView.setIcon(icon);
                }
            }
        } else {
            CategoryTitleItemView categoryHeader = addCategoryHeaderView(item, isRemotePull);
            categoryHeaders.put(item.name, categoryHeader);
        }
    }

    protected void setSecondHeader(final CategoryItem viewModel) {
        // The second header always gets the events icon, whatever the category, and a click opens
        // the category screen for viewModel.
        secondHeader.setTitle(viewModel.name);
        secondHeader.setIcon(R.drawable.ic_category_events_small);
        secondHeader.toggleContinueIndicatorWithText(true);
        secondHeader.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                presentCategoryView(viewModel);
            }
        });
    }

    protected void setMyGuidesVisibility(boolean isVisible) {
        firstHeader.setVisibility(isVisible ? View.VISIBLE : View.GONE);

        firstRow.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    protected void setSecondRowVisibility(boolean isVisible) {
        secondHeader.setVisibility(isVisible ? View.VISIBLE : View.GONE);

        secondRow.setVisibility(isVisible ? View.VISIBLE : View.GONE);

        // The divider under the first pager shows only when this row is visible and GuideSet is
        // not empty.
        divider.setVisibility(!isVisible || isMyGuidesEmpty() ? View.GONE : View.VISIBLE);
    }

    protected void setCategoriesVisibility(boolean isVisible) {
        divider2.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        headersContainer.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    protected void setSecondaryGuideList(List<GuideItem> recommendedGuideList) {
        secondRowAdapter.setGuides(recommendedGuideList);
        // The row is hidden for an empty list; the list must be non-null.
        setSecondRowVisibility(!recommendedGuideList.isEmpty());
    }

    protected void showContent() {
        // A null parent, meaning the view is detached, is skipped. A parent of another type only
        // logs the cast failure.
        ViewParent parent = getParent();

        if (parent != null) {
            try {

                BrowseContainerView view = (BrowseContainerView) parent;
                view.showContent();
            } catch (ClassCastException cce) {
                cce.printStackTrace();
            }
        }
    }

    protected void showLoading() {
        ViewParent parent = getParent();

        if (parent != null) {
            try {

                BrowseContainerView view = (BrowseContainerView) parent;
                view.showLoading();
            } catch (ClassCastException cce) {
                cce.printStackTrace();
            }
        }
    }

    /**
     * Display error message after a short delay.
     */
    protected void showErrorMessage() {
        // The parent is looked up when the runnable runs 500 ms later, so nothing is shown if the
        // view has been detached by then.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewParent parent = getParent();

                if (parent != null) {
                    try {

                        BrowseContainerView view = (BrowseContainerView) parent;
                        view.showMessage(getContext().getString(R.string
                                .GUIDE_DOWNLOAD_NETWORK_ERROR));
                    } catch (ClassCastException cce) {
                        cce.printStackTrace();
                    }
                }
            }
        }, 500);
    }

    /**
     * Called from setThirdRowView with the first category header. The subclass issues the request
     * whose results fill the third pager.
     */
    protected abstract void makeThirdRowViewCategoryRequest(CategoryTitleItemView view);

    protected Map<String, CategoryTitleItemView> getCategoryHeaderItems() {
        return categoryHeaders;
    }

    protected void notifyDataSetChanged() {
        firstRowAdapter.notifyDataSetChanged();
        secondRowAdapter.notifyDataSetChanged();
    }

    protected List<GuideItem> filterListToDisplay(List<GuideItem> list) {

        // Example: 25 guides give the first 10 as a subList view backed by the original list; 10
        // or fewer are returned unchanged.
        if (!list.isEmpty() && list.size() > NUM_GUIDES_DISPLAY) {
            list = list.subList(0, NUM_GUIDES_DISPLAY);
        }

        return list;
    }

    protected boolean isMyGuidesEmpty() {
        return GuideSet.get().size() < 1;
    }

    protected boolean isGuideAlreadyDownloaded(int guidId) {
        return GuideSet.get().contains(guidId);
    }

    protected void toggleMyGuidesVisibility(boolean isMyGuides) {
        // Exactly one of the first pager and the third pager is shown; the third pager is created
        // on the first call.
        setMyGuidesVisibility(isMyGuides);

        toggleThirdRowView(!isMyGuides);

        refreshPlaceholderPadding();
    }

    protected void togglePlaceholderMessage() {
        toggleMyGuidesVisibility(!isMyGuidesEmpty());
    }

    /**
     * Relies on toggleThirdRowView having created thirdRow and thirdRowAdapter. Items already in
     * GuideSet are skipped and only GuideItems of type "guide" are kept, up to 10. Example: 30
     * guides with the first 5 downloaded yield items 6 to 15.
     */
    protected void setFirstCategoryGuides(BrowseList list) {

        List<GuideItem> guideList = new ArrayList<>();

        for (BrowseItem item : list) {

            if (!isGuideAlreadyDownloaded(item.id)) {
                if ("guide".equals(item.type) && item instanceof GuideItem &&
                        guideList.size() < NUM_GUIDES_DISPLAY) {
                    guideList.add((GuideItem) item);
                }
            }
        }

        // With no remaining guides the third pager keeps whatever adapter it had before.
        if (!guideList.isEmpty()) {
            thirdRowAdapter.setGuides(guideList);
            thirdRow.setAdapter(thirdRowAdapter);
        }

        refreshPlaceholderPadding();
    }

    protected void refreshPlaceholderPadding() {
        ViewParent parent = getParent();

        if (parent != null) {
            try {
                BrowseContainerView view = (BrowseContainerView) parent;
                view.addPlaceholderPadding();
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        }
    }

    protected BrowseRequest getCategoryRequest(CategoryItem item, int requestCode) {
        BrowseRequest request = item.getRequest(requestCode, getContext());

        // Only category requests get a limit of 20; other request types are returned unchanged.
        if (request instanceof CategoryRequest) {
            ((CategoryRequest) request).setLimit("20");
        }

        return request;
    }

    protected void addCategories(List<CategoryItem> list, int startIndex) {
        // Adds categories from startIndex to the end with the continue icon shown, since
        // isRemotePull is true.
        for (int i = startIndex; i < list.size(); ++i) {
            CategoryItem item = list.get(i);
            setCategoryHeader(item, true);
        }
    }

    /**
     * Sorts items into the two lists by class and type string together; items matching neither are
     * dropped. The lists are appended to, not cleared.
     */
    protected void getBrowseItems(BrowseList list, List<CategoryItem> categories,
                                  List<GuideItem> guides) {

        for (BrowseItem item : list) {
            if (item instanceof CategoryItem && "category".equals(item.type)) {
                categories.add((CategoryItem) item);
            } else if (item instanceof GuideItem && "guide".equals(item.type)) {
                guides.add((GuideItem) item);
            }
        }
    }

    protected CategoryItem getCategoryItemFromFilter(String filterName, String filterId) {
        Resources res = getContext().getResources();
        int categoryId = res.getInteger(R.integer.category_id);
        // A resource value of -1 becomes category 1; any other value is used as it is.
        categoryId = categoryId == -1 ? 1 : categoryId;

        return BrowseItemMapper.transformFrom(filterName, filterId, categoryId);
    }

    protected void addFiltersAsCategories(List<String> filters, int startingIndex) {
        // The filter name is passed as both name and id, and these headers hide the icon.
        for (int i = startingIndex; i < filters.size(); i++) {
            String filterName = filters.get(i);
            CategoryItem categoryHeader = getCategoryItemFromFilter(filterName, filterName);
            setCategoryHeader(categoryHeader, false);
        }
    }

    /**
     * Does nothing when no header exists. Otherwise it requests guides for the first header in
     * insertion order and labels the adapter with its title.
     */
    protected void setThirdRowView() {
        Map.Entry<String, CategoryTitleItemView> firstHeader;
        Iterator<Map.Entry<String, CategoryTitleItemView>> iterator = getCategoryHeaderItems()
                .entrySet().iterator();

        if (iterator.hasNext()) {
            firstHeader = iterator.next();
            CategoryTitleItemView titleItemView = firstHeader.getValue();

            makeThirdRowViewCategoryRequest(titleItemView);
            thirdRowAdapter.setCategory(titleItemView.getTitle());

            // The tag set in createThirdRowView keeps repeated calls from adding the pager twice;
            // it goes in at index 1 of headersContainer.
            if (headersContainer.findViewWithTag("THIRD_ROW_VIEW") == null) {
                headersContainer.addView(thirdRow, 1);
            }
        }
    }

    private void setDownloadStarted() {
        // Animates the first pager to its first page.
        firstRow.setCurrentItem(0, true);
    }

    private void toggleThirdRowView(boolean isVisible) {
        if (thirdRow == null) {
            createThirdRowView();
        }

        if (isVisible) {
            setThirdRowView();
            thirdRow.setVisibility(VISIBLE);
        } else {
            thirdRow.setVisibility(GONE);
        }
    }

    private void createThirdRowView() {
        thirdRow = new ViewPager(getContext());

        // Converts 175 dp to pixels for the current density, e.g. 525 px at a density of 3.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 175, getResources
                ()
                .getDisplayMetrics());
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        // setThirdRowView finds the pager by this tag to tell whether it has already been added.
        thirdRow.setTag("THIRD_ROW_VIEW");
        thirdRow.setOverScrollMode(OVER_SCROLL_NEVER);
        thirdRow.setLayoutParams(lp);
        thirdRow.setClipToPadding(false);
        thirdRow.setPadding(padding, 0, padding, 0);
        thirdRow.setPageMargin(padding);

        // The adapter is created here, but it is only attached to the pager in
        // setFirstCategoryGuides.
        thirdRowAdapter = new GuidePagerAdapter(getContext(), false, "root");
    }

    private CategoryTitleItemView addCategoryHeaderView(final CategoryItem viewModel, boolean
            showContinuePrompt) {
        LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with this view as parent for its layout params but not attached to it. The
        // header is then appended to headersContainer followed by a divider, so each header adds
        // two children.
        CategoryTitleItemView categoryTitleItemView = (CategoryTitleItemView) li.inflate(R.layout
                .item_discovery_category_title, this, false);

        categoryTitleItemView.setTitle(viewModel.name);
        categoryTitleItemView.setCategoryItem(viewModel);

        int icon = setIcon(categoryTitleItemView, viewModel);
        if (icon != 0) {
            categoryTitleItemView.setIcon(icon);
        }

        categoryTitleItemView.toggleShowIcon(showContinuePrompt);
        categoryTitleItemView.toggleContinueIndicatorWithText(true);
        categoryTitleItemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                presentCategoryView(viewModel);
            }
        });

        headersContainer.addView(categoryTitleItemView);
        headersContainer.addView(createDivider());

        return categoryTitleItemView;
    }

    private void refresh() {
        firstRowAdapter.notifyDataSetChanged();
        secondRowAdapter.notifyDataSetChanged();
    }

    private void presentCategoryView(CategoryItem viewModel) {

        // The context must be an Activity or the cast below throws. The category screen opens with
        // a custom slide-in animation.
        Context context = getContext();
        Intent intent = new Intent(context, CategoryActivity.class);
        viewModel.setExtras(intent);

        Bundle bundle;
        bundle = ActivityOptionsCompat.makeCustomAnimation(context, R.anim.slide_left_in, R.anim
                .hold).toBundle();
        ActivityCompat.startActivity((Activity) context, intent, bundle);
    }

    private int setIcon(Target target, CategoryItem viewModel) {
        int icon = 0;
        // A bundled drawable for the id wins. With none and a non-empty imageUrl, Picasso loads
        // the remote image into target with the featured icon as placeholder and on error, and 0
        // is returned.
        icon = getCategoryDrawable(viewModel.id);

        if (icon == 0) {
            if (!TextUtils.isEmpty(viewModel.imageUrl)) {

                Picasso.with(getContext()).load(viewModel.imageUrl).placeholder(R.drawable
                        .ic_category_featured_small).error(R.drawable.ic_category_featured_small)
                        .into(target);
            } else {
                icon = 0;
            }
        }

        return icon;
    }

    private View createDivider() {
        View divider = new View(getContext());
        divider.setBackgroundResource(R.color.app_bgd_keyline);
        int height = getResources().getDimensionPixelSize(R.dimen.row_divider_height);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        divider.setLayoutParams(lp);

        return divider;
    }

    private int getCategoryDrawable(int categoryId) {
        int toReturn;

        // Maps fixed category ids to bundled drawables and any other id to 0. For example, 3 gives
        // the schools icon and 2 gives 0.
        toReturn = (categoryId == 1) ? R.drawable.ic_category_events_small :
                (categoryId == 3) ? R.drawable.ic_category_schools_small :
                        (categoryId == 4) ? R.drawable.ic_category_community_small :
                                (categoryId == 5) ? R.drawable.ic_category_museums_small :
                                        (categoryId == 8) ? R.drawable
                                                .ic_category_associations_small :
                                                (categoryId == 170) ? R.drawable
                                                        .ic_category_personal_events_small :
                                                        (categoryId == 518) ?
                                                                R.drawable.ic_category_airports_small
                                                                : (categoryId == 522) ? R.drawable
                                                                .ic_category_parks_small : 0;

        return toReturn;
    }

    private void animateDeleteGuide(String productIdentifier) {
        // The adapter index of the guide doubles as the page's view tag. The page fades to alpha 0
        // while the pages after it slide left, and both adapters refresh when the slide set ends.
        int indexToDelete = firstRowAdapter.indexOf(productIdentifier);
        // Pager pages are looked up by their adapter position tag; a missing page skips the
        // animation and refreshes at once.
        View deletedView = firstRow.findViewWithTag(indexToDelete);

        if (deletedView != null) {
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(deletedView, "alpha", 0f);
            alphaAnimator.start();

            List<Animator> animatorList = getPageViewAnimators(indexToDelete + 1);

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(animatorList);
            animatorSet.addListener(new EmptyAnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    refresh();
                }
            });

            animatorSet.start();
        } else {
            refresh();
        }
    }

    /**
     * Walks pages from startingIndex to the adapter count and skips any without a view. If the
     * first page exists but is not downloaded, the walk stops with an empty list.
     */
    private List<Animator> getPageViewAnimators(int startingIndex) {
        List<Animator> animatorList = new ArrayList<>();

        for (int i = startingIndex; i < firstRowAdapter.getCount(); i++) {
            GuidePageView viewToTranslate = (GuidePageView) firstRow.findViewWithTag(i);

            if (i == startingIndex && viewToTranslate != null && !viewToTranslate
                    .isDownloaded()) {
                break;
            }

            if (viewToTranslate != null) {
                // Each page slides left by its width minus 8 dp. Example: a 300 px page at a
                // density of 2 moves by -(300 - 16) = -284 px.
                Animator viewSlideAnimator = ObjectAnimator.ofFloat(viewToTranslate, "translationX", -(viewToTranslate.getWidth
                        () - DisplayUtil.dpToPx(getContext(), 8)));
                animatorList.add(viewSlideAnimator);
            }
        }
        return animatorList;
    }

}
