/*
 * Shows discovery search results or, for an empty query, recommended guides in one ListView,
 * switching among that list, a loading view and an info text by fading their alpha. search() picks
 * the mode from the query length and cancels any request still running, so only the newest one
 * updates the screen. The adapter on the list records which mode is on screen, and onItemClick
 * reads it to choose which Listener overload receives the tapped item. The location passed to
 * onLocation feeds the next recommended-guides request, and ItemView renders rows for both item
 * types.
 */
package com.sydato.android.app.activity.discovery;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.app.activity.discovery.browse.RecommendGuidesRequest;
import com.sydato.android.app.activity.discovery.location.DiscoveryLocation;
import com.sydato.android.controller.Build;
import com.sydato.android.model.BrowseItem;
import com.sydato.android.model.GuideItem;
import com.sydato.android.network.ApiUtil;
import com.sydato.android.network.DownloadGuide;
import com.sydato.android.ui.adapter.ResourceAdapter;
import com.sydato.android.util.DateUtil;
import com.sydato.android.util.GuideSet;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import support_retrofit.RetrofitError;
import support_retrofit.SupportRetrofit;

public class SearchResultsView extends FrameLayout implements
        AdapterView.OnItemClickListener, DiscoveryLocation.DiscoveryLocationListener {

    /**
     * Retrofit service built from the context in the constructor; only Search.doInBackground calls
     * it, off the main thread.
     */
    private final DiscoveryApi api;
    private final SearchResultsAdapter searchResultsAdapter;
    private final RecommendedGuidesAdapter recommendedGuidesAdapter;
    private ListView listView;
    private View loadingView;
    private TextView infoView;
    /**
     * Read from R.integer.category_id; a value of zero or more scopes searches to that category,
     * and a negative value searches without one.
     */
    private final int categoryId;
    /**
     * The running search task, or null when none is pending; clear() resets it, and so does a
     * search that finishes without being cancelled.
     */
    private Search search;
    private Listener listener;
    private String query;

    /**
     * The query must be non-null because its length is read directly. Length picks the mode: ""
     * shows recommended guides, "ab" shows the too-short message, and "abc" starts a network
     * search.
     */
    public void search(String query) {

        if (search != null) {
            search.cancel(true);
        }

        // Any outstanding recommended-guides request is cancelled too, so a late response cannot
        // replace the adapter after the user has typed.
        if (Build.isNormal(getContext()) && recommendGuidesRequest != null) {
            recommendGuidesRequest.cancel();
        }

        if (query.length() == 0) {

            animateAlpha(infoView, 0f).start();

            if (Build.isNormal(getContext())) {
                // If recommended guides are already loaded and on screen, or the list is not
                // inflated yet, they are simply revealed again; otherwise a new request is made
                // while the loading view shows.
                if ((listView == null || listView.getAdapter() == recommendedGuidesAdapter) && recommendedGuidesAdapter.getCount() > 0) {
                    animateAlpha(loadingView, 0f).start();
                    animateAlpha(listView, 1f).start();
                } else {
                    animateAlpha(loadingView, 1f).start();
                    animateAlpha(listView, 0f).start();
                    showRecommendedGuides();
                }
            } else {
                // Without Build.isNormal there are no recommendations, so only the loading view is
                // hidden and the list keeps its current alpha.
                animateAlpha(loadingView, 0f).start();
            }

        } else if (query.length() < 3) {

            // Hides the list and the loading view so only the message is visible; the previous
            // search was already cancelled above.
            infoView.setText(R.string.SEARCH_TOO_SHORT);
            animateAlpha(loadingView, 0f).start();
            animateAlpha(listView, 0f).start();
            animateAlpha(infoView, 1f).start();

        } else {
            this.query = query;
            // A fresh AsyncTask is made for each query, since an AsyncTask instance can be
            // executed only once.
            this.search = new Search(query);
            this.search.execute();
        }
    }
    
    /**
     * Cancels a pending search and empties the result rows, but leaves the views' alpha and the
     * recommended guides untouched.
     */
    public void clear() {
        if (search != null) {
            search.cancel(true);
            search = null;
        }

        searchResultsAdapter.clear();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (listener != null) {
            // The adapter on the list tells which data set the position indexes into; a row from
            // either set first records its guide version in DownloadGuide.guideVersionsHack, keyed
            // by guide id.
            if (listView.getAdapter() == searchResultsAdapter) {
                DiscoveryApi.Item item = searchResultsAdapter.getItem(position);
                DownloadGuide.guideVersionsHack.put((int) item.id, item.guideVersion);
                listener.onClick(item);
            } else {
                GuideItem item = recommendedGuidesAdapter.getItem(position);
                DownloadGuide.guideVersionsHack.put(item.id, item.guideVersion);
                listener.onClick(item);
            }
        }
    }

    /**
     * Callback for row taps, with one overload per item type so the receiver knows whether a
     * search result or a recommended guide was chosen.
     */
    public interface Listener {
        void onClick(DiscoveryApi.Item item);
        void onClick(GuideItem item);
    }
    
    /**
     * Both adapters are built here so they can later be swapped on the list and compared by
     * reference; the child views are not available until onFinishInflate.
     */
    public SearchResultsView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.api = ApiUtil.newRetrofit2Api(context, DiscoveryApi.class);
        this.categoryId = context.getResources().getInteger(R.integer.category_id);
        this.searchResultsAdapter = new SearchResultsAdapter();
        this.recommendedGuidesAdapter = new RecommendedGuidesAdapter();

        if (isInEditMode()) {
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // search() animates and updates these views, so these lookups must be done before it is
        // called.
        listView = (ListView)findViewById(R.id.list);
        loadingView = findViewById(R.id.loadingDiscoverySearchResultsView);
        infoView = (TextView)findViewById(R.id.info);

        // Search results are the initial adapter; the recommended adapter replaces it only when
        // recommendations arrive.
        listView.setAdapter(searchResultsAdapter);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // hide the keyboard once the user starts scrolling the list
                if (scrollState==SCROLL_STATE_TOUCH_SCROLL) {
                    InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The list's window token names the window whose keyboard is closed; flags of
                    // 0 add no extra hide conditions.
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

        });
    }

    /**
     * Runs one search off the main thread and applies the result on it; a cancelled instance drops
     * its result so it cannot overwrite a newer search.
     */
    private class Search extends AsyncTask<Void, Void, List<DiscoveryApi.Item>> {

        private final String query;

        private Search(String query) {
            this.query = query;
        }

        @Override
        protected void onPreExecute() {

            // Only the loading view is shown while the request runs.
            animateAlpha(loadingView, 1f).start();
            animateAlpha(listView, 0f).start();
            animateAlpha(infoView, 0f).start();
        }

        @Override
        protected List<DiscoveryApi.Item> doInBackground(Void... params) {

            try {

                // Uses the category-scoped endpoint when categoryId is zero or more, and the
                // unscoped one otherwise.
                return categoryId >= 0 ?
                        SupportRetrofit.execute(api.search(categoryId, query)).data :
                        SupportRetrofit.execute(api.search(query)).data;
            }

            catch (RetrofitError e) {

                e.printStackTrace();

                // A network or HTTP failure yields an empty list, so the user sees the no-results
                // message rather than an error.
                return Collections.emptyList();
            }
        }

        @Override
        protected void onPostExecute(List<DiscoveryApi.Item> results) {

            // A cancelled task skips everything, including resetting the search field, because a
            // newer task may already be stored there.
            if ( ! isCancelled()) {

                // Puts the search adapter back, as recommended guides may have replaced it since
                // the view was inflated.
                listView.setAdapter(searchResultsAdapter);
                searchResultsAdapter.setItems(results);

                if (results.isEmpty()) {

                    infoView.setText(R.string.GUIDE_DOWNLOAD_NO_RESULTS);

                    animateAlpha(loadingView, 0f).start();
                    animateAlpha(listView, 0f).start();
                    animateAlpha(infoView, 1f).start();

                } else {

                    animateAlpha(loadingView, 0f).start();
                    animateAlpha(listView, 1f).start();
                    animateAlpha(infoView, 0f).start();
                }

                search = null;
            }
        }
    }

    /**
     * Each row uses the inflated layout view itself as its holder, so the layout's root must be an
     * ItemView for the cast in bindView to succeed.
     */
    private static class SearchResultsAdapter extends ResourceAdapter<DiscoveryApi.Item> {
        private SearchResultsAdapter() {
            super(R.layout.view_discovery_searchresult);
        }
    
        @Override
        protected Object createRow(View view) {
            return view;
        }
    
        @Override
        protected void bindView(Object row, DiscoveryApi.Item item) {
            ((ItemView)row).setItem(item);
        }
    }

    /**
     * Shares the search result layout; bindView checks the row type first and leaves a row of any
     * other type unbound.
     */
    private class RecommendedGuidesAdapter extends ResourceAdapter<GuideItem> {
        private RecommendedGuidesAdapter() {
            super(R.layout.view_discovery_searchresult);
        }

        @Override
        protected Object createRow(View view) {
            return view;
        }

        @Override
        protected void bindView(Object row, GuideItem item) {
            if (row instanceof ItemView) {
                ((ItemView)row).setItem(item);
            }
        }
    }

    /**
     * With no location fix yet, both coordinates are 0. The request is kept in a field so search()
     * can cancel it.
     */
    private void showRecommendedGuides() {

        double longitude = location == null ? 0 : location.getLongitude();
        double latitude = location == null ? 0 : location.getLatitude();
        int categoryId = getContext().getResources().getInteger(R.integer.category_id);
        recommendGuidesRequest = new GetRecommendedGuides(getContext(), categoryId, longitude, latitude);
        recommendGuidesRequest.queue();
    }

    /**
     * The latest fix from onLocation; it is read only when the next recommendation request is
     * built, so a later fix does not refresh guides already shown.
     */
    private Location location;

    @Override
    public void onLocation(Location location) {
        this.location = location;
    }

    /**
     * A recommendation request whose callbacks drive the same loading, list and info fades as
     * Search.
     */
    private class GetRecommendedGuides extends RecommendGuidesRequest {
        public GetRecommendedGuides(Context context, int categoryId, double latitude, double longitude) {
            super(context, categoryId, latitude, longitude);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            animateAlpha(loadingView, 1f).start();
            animateAlpha(listView, 0f).start();
            animateAlpha(infoView, 0f).start();
        }

        @Override
        protected void onPostExecute() {
            super.onPostExecute();

            // A null result leaves the loading view visible and the list unchanged.
            if (getResult() != null) {
                animateAlpha(loadingView, 0f).start();
                animateAlpha(listView, 1f).start();
                animateAlpha(infoView, 0f).start();

                List<GuideItem> recommendedGuides = new ArrayList<>();

                // Only GuideItem entries are kept: a result of three browse items, two of them
                // GuideItem, gives two rows.
                for (BrowseItem browseItem : getResult()) {
                    if (browseItem instanceof GuideItem) {
                        recommendedGuides.add((GuideItem) browseItem);
                    }
                }

                // The items are set before the adapter is attached, so the list binds the new rows
                // right away.
                recommendedGuidesAdapter.setItems(recommendedGuides);

                listView.setAdapter(recommendedGuidesAdapter);
            }
        }
    }
    
    /**
     * Null until the first recommendation request; after that it holds the latest request, whether
     * finished or not.
     */
    private GetRecommendedGuides recommendGuidesRequest;

    /**
     * Returns an unstarted animator that runs from the view's current alpha to the target, and
     * callers start it. On API 18 and later, auto-cancel makes a new alpha animation on the same
     * view cancel a running one, so rapid mode changes end on the last requested value.
     */
    @TargetApi(18)
    private ObjectAnimator animateAlpha(View view, float alpha) {
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", alpha);

        if (android.os.Build.VERSION.SDK_INT >= 18) {
            alphaAnimator.setAutoCancel(true);
        }

        return alphaAnimator;
    }

    /**
     * Row view for both item types: a name, a date and place line, an icon loaded by Picasso with
     * a placeholder, and a check mark when the guide is already downloaded.
     */
    public static class ItemView extends RelativeLayout {
        
        private TextView nameView;
        private TextView subView;
        private ImageView iconView;
        private ImageView checkView;
        
        public void setItem(DiscoveryApi.Item item) {
            // A null item leaves the row showing whatever it was last bound to.
            if (item!=null) {
                nameView.setText(item.name);
                subView.setText(makeDescriptionString(item));

                Picasso.with(getContext())
                 .load(item.icon)
                 .placeholder(R.drawable.guide_icon_placeholder_row)
                 .fit()
                 .into(iconView);
                // INVISIBLE keeps the check mark's space, so rows line up whether or not it shows.
                checkView.setVisibility(isGuideDownloaded(item) ? VISIBLE : INVISIBLE);
            }
        }

        public void setItem(GuideItem item) {
            if (item!=null) {
                nameView.setText(item.name);
                subView.setText(makeDescriptionString(item));

                Picasso.with(getContext())
                        .load(item.getImage())
                        .placeholder(R.drawable.guide_icon_placeholder_row)
                        .fit()
                        .into(iconView);
                checkView.setVisibility(isGuideDownloaded(item) ? VISIBLE : INVISIBLE);
            }
        }

        public ItemView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }
        
        @Override
        protected void onFinishInflate() {
            super.onFinishInflate();
            // setItem relies on these lookups; binding before inflation finishes would hit null
            // views.
            nameView = (TextView)findViewById(R.id.name);
            subView = (TextView)findViewById(R.id.sub);
            iconView = (ImageView)findViewById(R.id.icon);
            checkView = (ImageView)findViewById(R.id.check);
        }
        
        /**
         * False for a null item or a null id; otherwise it asks GuideSet for a downloaded guide
         * with that id.
         */
        private boolean isGuideDownloaded(DiscoveryApi.Item item) {
            return item != null
                && item.getId() != null
                && GuideSet.get().getDownloadedWithId(item.getId().intValue()) != null;
        }

        private boolean isGuideDownloaded(GuideItem item) {
            return item != null
                    && item.getId() != null
                    && GuideSet.get().getDownloadedWithId(item.getId().intValue()) != null;
        }

        // discovery
        private String makeDescriptionString(DiscoveryApi.Item item) {

            if (item == null) {

                return "";
            }

            // Builds "date • city, state" and drops separators next to empty parts: date text D
            // with city Springfield and an empty state gives "D • Springfield", and no date with
            // both places gives "Springfield, IL". item.venue must be non-null.
            String string = makeDateString(item);

            if ( ! TextUtils.isEmpty(string) && (
                 ! TextUtils.isEmpty(item.venue.city) || ! TextUtils.isEmpty(item.venue.state))) {

                string += " \u2022 ";
            }

            if ( ! TextUtils.isEmpty(item.venue.city)) {

                string += item.venue.city;

                if ( ! TextUtils.isEmpty(item.venue.state)) {
                    string += ", ";
                }
            }

            if ( ! TextUtils.isEmpty(item.venue.state)) {

                string += item.venue.state;
            }

            return string;
        }

        //guide
        private String makeDescriptionString(GuideItem item) {
            if (item == null) {

                return "";
            }

            // Same joining rules as the discovery variant, but the date comes from the GuideItem's
            // own date fields.
            String string = makeDateString(item);

            if ( ! TextUtils.isEmpty(string) && (
                    ! TextUtils.isEmpty(item.venue.city) || ! TextUtils.isEmpty(item.venue.state))) {

                string += " \u2022 ";
            }

            if ( ! TextUtils.isEmpty(item.venue.city)) {

                string += item.venue.city;

                if ( ! TextUtils.isEmpty(item.venue.state)) {
                    string += ", ";
                }
            }

            if ( ! TextUtils.isEmpty(item.venue.state)) {

                string += item.venue.state;
            }

            return string;
        }

        /**
         * A start with no end is formatted as one date and time, a start with an end as a range,
         * and a missing start gives "".
         */
        private String makeDateString(DiscoveryApi.Item item) {

            if (item != null && item.start != null) {

                return item.end == null ?
                        DateUtil.formatDateTime(getContext(), item.start) :
                        DateUtil.formatDateRange(getContext(), item.start, item.end);

            } else {
                return "";
            }
        }

        /**
         * Same rule, using startDate and endDate.
         */
        private String makeDateString(GuideItem item) {

            if (item != null && item.startDate != null) {

                return item.endDate == null ?
                        DateUtil.formatDateTime(getContext(), item.startDate) :
                        DateUtil.formatDateRange(getContext(), item.startDate, item.endDate);

            } else {
                return "";
            }
        }
    }

}
