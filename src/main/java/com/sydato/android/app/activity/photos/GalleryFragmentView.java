/*
 * Wraps the gallery layout: a ViewPager backed by a GalleryAdapter, plus a loading view that is
 * hidden once photos are set. Instances are built through inflate, which wires the adapter and the
 * page listener. Call setGuideId before photos are shown, since page-view tracking reads the guide
 * id. Each page selection records a PhotoView analytics event for the photo on that page.
 */
package com.sydato.android.app.activity.photos;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydato.android.R;
import com.sydato.android.controller.analytics.TrackerEvent;
import com.sydato.android.controller.analytics.TrackerEventBuilder;
import com.sydato.android.rest.model.AlbumPhoto;
import com.sydato.android.util.AnalyticsTrackerUtil;
import com.sydato.android.util.GlobalsUtil;

import java.util.List;

public class GalleryFragmentView {

    /**
     * The pager keeps three pages on each side of the current one alive.
     */
    private static final int OFF_SCREEN_PAGE_LIMIT = 3;

    private final View view;
    private Bundle savedInstanceState;
    private final GalleryAdapter adapter;
    private final ViewPager viewPager;
    private final View loadingView;

    private long guideId;

    public static GalleryFragmentView inflate(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_photo_view, container, false);
        return new GalleryFragmentView(view, savedInstanceState);
    }

    public View getView() {
        return view;
    }

    /**
     * The pager is hidden while its pages are replaced and the position is jumped without
     * animation, then shown again with the loading view hidden.
     */
    public void setPhotos(List<AlbumPhoto> photos, int selected){
        viewPager.setVisibility(View.GONE);
        adapter.setPhotos(photos, (int)guideId);
        viewPager.setCurrentItem(selected, false);
        loadingView.setVisibility(View.GONE);
        viewPager.setVisibility(View.VISIBLE);
    }

    public void setGuideId(long guideId) {
        this.guideId = guideId;
    }

    /**
     * Expects the pager to hold at least one page, since the current position is passed to getItem
     * unchecked.
     */
    public AlbumPhoto getCurrentPhoto() {
        int currentIndex = viewPager.getCurrentItem();
        final GalleryAdapter.PhotoPage photoPage = adapter.getItem(currentIndex);
        return photoPage.getPhoto();
    }

    private GalleryFragmentView(View initiatedView, Bundle savedInstanceState) {
        view = initiatedView;
        // Assigned before initViewPager runs, which reads it to decide whether to post the first
        // tracking call.
        this.savedInstanceState = savedInstanceState;
        adapter = new GalleryAdapter(view.getContext());
        viewPager = initViewPager(adapter, view);
        viewPager.setPageMargin(view.getContext().getResources().getDimensionPixelOffset(R.dimen.view_pager_fragment_margin));
        loadingView = view.findViewById(R.id.loadingFragmentPhoto);
    }

    private ViewPager initViewPager(GalleryAdapter adapter, View view) {
        final ViewPager viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        viewPager.setAdapter(adapter);
        viewPager.setOffscreenPageLimit(OFF_SCREEN_PAGE_LIMIT);
        viewPager.setOnPageChangeListener(pageChangeListener);

        // On a fresh start the first page's selection is not reported by the pager, so one posted
        // call fires the listener for page 0 after layout. It is skipped on restore and when the
        // pager has already moved past page 0.
        if (savedInstanceState == null) {
            viewPager.post(new Runnable() {
                @Override
                public void run() {
                    if (viewPager.getCurrentItem() == 0) {
                        pageChangeListener.onPageSelected(0);
                    }
                }
            });
        }

        return viewPager;
    }

    /**
     * Field initializers run before the constructor body, so this listener already exists when
     * initViewPager registers it.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // A position with no page, such as the posted page 0 call before any photos are set,
            // is ignored.
            try {
                final GalleryAdapter.PhotoPage pagerItem = adapter.getItem(position);
                AlbumPhoto currentPhoto = pagerItem.getPhoto();
                trackPhotoView(currentPhoto);
            } catch (IndexOutOfBoundsException e) {
                // No page at this position; ignore.
            }
        }


        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }
    };

    /**
     * The event carries the photo id and the guide id from setGuideId, and is sent under the guide
     * owner's id.
     */
    private void trackPhotoView(AlbumPhoto photo) {
        TrackerEvent photoView = new TrackerEventBuilder()
                .setEvent("PhotoView")
                .addProperty("photo_id", photo.getId())
                .addProperty("guide_id", guideId)
                .build();
        AnalyticsTrackerUtil.trackEvent(photoView, GlobalsUtil.GUIDE_OWNER_ID);
    }
}
