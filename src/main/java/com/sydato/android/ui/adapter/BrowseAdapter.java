/*
 * Feeds a GridView with browse entries of two kinds, categories and guides, each with its own row
 * layout. getView inflates a row for each view type, stores an Item holder in its tag, and binds
 * its text and image. Guide rows also get a download indicator read from the shared GuideSet. Each
 * Item is the Picasso Target for its row image. A static set of URLs makes an image flip in with a
 * card animation only the first time its URL loads after the adapter is built.
 */
package com.sydato.android.ui.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.model.BrowseItem;
import com.sydato.android.model.CategoryItem;
import com.sydato.android.model.GuideItem;
import com.sydato.android.ui.view.BrowseList;
import com.sydato.android.ui.view.Indicator;
import com.sydato.android.util.DateUtil;
import com.sydato.android.util.Guide;
import com.sydato.android.util.GuideDownloading;
import com.sydato.android.util.GuideSet;
import com.sydato.android.util.ViewUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.HashSet;

public class BrowseAdapter extends ArrayAdapter<BrowseItem> {

    /**
     * Read on each guide bind to show the downloading or downloaded state.
     */
    private final GuideSet guideSet = GuideSet.get();
    private int categoryItemLayoutResource = R.layout.item_category;
    private int guideItemLayoutResource = R.layout.item_guide;
    /**
     * Static and shared by all Items, because Item is a static class. The constructor replaces it,
     * so each new adapter resets which URLs have already flipped.
     */
    private static HashSet<String> downloadedUrl;


    private static final int GUIDE = 0;
    private static final int CATEGORY = 1;
    private final GridView grid;

    /**
     * Joins the date text, a bullet, then city and state with a comma. Date text D with city
     * "Austin" and state "TX" gives "D • Austin, TX"; no date and only "TX" gives "TX". The bullet
     * appears only when there is both a date and a place.
     */
    private String makeDescriptionString(GuideItem item) {
        String descString = makeDateString(item);
        if (!TextUtils.isEmpty(descString)) {
            if (!TextUtils.isEmpty(item.venue.city) || !TextUtils.isEmpty(item.venue.state)) {
                descString += " \u2022 ";
            }
        }

        if (!TextUtils.isEmpty(item.venue.city)) {
            descString += item.venue.city;

            if (!TextUtils.isEmpty(item.venue.state)) {
                descString += ", ";
            }
        }

        if (!TextUtils.isEmpty(item.venue.state)) {
            descString += item.venue.state;
        }
        return descString;
    }

    /**
     * No start date gives an empty string. A start without an end formats one time; a start and an
     * end format a range.
     */
    private String makeDateString(GuideItem item) {
        if (item.startDate == null) {
            return "";
        } else if (item.endDate == null) {
            return DateUtil.formatDateTime(grid.getContext(), item.startDate);
        } else {
            return DateUtil.formatDateRange(grid.getContext(), item.startDate, item.endDate);
        }
    }

    public BrowseAdapter(GridView grid) {
        super(grid.getContext(), -1);
        this.downloadedUrl = new HashSet<>();
        this.grid = grid;
    }

    /**
     * Replaces the whole content; ArrayAdapter notifies the grid on each clear and add unless
     * notifyOnChange is turned off.
     */
    public void setItems(BrowseList list) {
        clear();
        for (BrowseItem item : list) {
            add(item);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused as is. The grid passes back only views of the same view type,
        // so its Item tag matches the layout this position needs.
        if (convertView == null) {
            convertView = createView(position, null);
        }

        bindView((Item) convertView.getTag(), position);
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Any type other than "category" is treated as a guide and is later cast to GuideItem.
        return ((BrowseItem) getItem(position)).type.equals("category")
                ? CATEGORY
                : GUIDE;
    }

    public void setCategoryItemLayoutResource(int categoryItemLayoutResource) {
        this.categoryItemLayoutResource = categoryItemLayoutResource;
    }

    protected int getItemLayoutResource(int position) {
        return getItemViewType(position) == CATEGORY ? categoryItemLayoutResource : guideItemLayoutResource;
    }

    private void bindView(Item item, int position) {
        item.browseItem = getItem(position);
        item.position = position;

        if (getItemViewType(position) == GUIDE) {
            bindView(item, (GuideItem) item.browseItem);
        } else {
            bindView(item, (CategoryItem) item.browseItem);
        }
    }

    private void bindView(Item item, GuideItem guideItem) {
        item.guideTitle.setText(guideItem.name);
        item.guideDate.setText(makeDescriptionString(guideItem));
        refreshIndicator(item);
        setRowImage(item, guideItem.imageUrl, R.drawable.guide_icon_placeholder_row);
    }

    private void bindView(Item item, CategoryItem categoryItem) {
        item.guideTitle.setText(categoryItem.name);
        item.guideDate.setText(categoryItem.description);
        setRowImage(item, categoryItem.imageUrl, R.drawable.guide_icon_placeholder_row);
    }

    /**
     * Records the requested URL on the holder before loading, because onBitmapLoaded compares
     * against it. Without a URL, the placeholder itself is loaded into the Item and the URL is set
     * to an empty string.
     */
    private void setRowImage(Item item, String url, int placeHolder) {
        if (!TextUtils.isEmpty(url)) {
            item.setUrl(url);
            Picasso.with(item.guideImage.getContext())
                    .load(url)
                    .placeholder(placeHolder)
                    .error(placeHolder)
                    .into(item);
        } else {
            item.setUrl("");
            Picasso.with(item.guideImage.getContext())
                    .load(placeHolder)
                    .error(placeHolder)
                    .into(item);
        }
    }

    private View createView(int position, ViewGroup parent) {
        return Item.set(LayoutInflater.from(getContext()).inflate(getItemLayoutResource(position), parent, false));
    }

    private void refreshIndicator(Item item) {
        item.refreshIndicator(guideSet);
    }

    /**
     * Holds a row's views and acts as its Picasso Target, so loaded bitmaps arrive here rather
     * than going straight into the ImageView.
     */
    public static class Item implements Target {

        private String url;

        public BrowseItem browseItem = null;
        public int position = -1;

        public final Indicator indicator;
        public final TextView guideTitle;
        public final TextView guideDate;
        public final ImageView guideImage;

        private static View set(View view) {
            view.setTag(new Item(view));
            return view;
        }

        private Item(View view) {
            guideTitle = (TextView) view.findViewById(R.id.guideTitle);
            guideDate = (TextView) view.findViewById(R.id.guideDate);
            guideImage = (ImageView) view.findViewById(R.id.guideImage);
            indicator = new Indicator(view);
        }

        public void setUrl(String url){
            this.url = url;
        }

        public void refreshIndicator() {
            refreshIndicator(GuideSet.get());
        }

        /**
         * Flips only when the given URL equals the bound entry's image URL; otherwise nothing is
         * shown for this load.
         */
        public void setIconIfMatch(String url, Bitmap icon){
            if(url.equals(browseItem.imageUrl)) {
                ViewUtils.cardFlip(guideImage, new CardFlipListener(icon));
            }
        }

        /**
         * Category rows have no indicator state. Downloading takes priority over downloaded, and a
         * guide that is neither hides both marks.
         */
        private void refreshIndicator(GuideSet guideSet) {
            if (indicator == null || browseItem instanceof CategoryItem) {
                return;
            }

            GuideItem item = (GuideItem) browseItem;

            if (isGuideDownloading(item, guideSet)) {
                indicator.showProgress();
            } else if (isGuideDownloaded(item, guideSet)) {
                indicator.showCheck();
            } else {
                indicator.hideAll();
            }
        }

        /**
         * Looks the guide up by product identifier. It counts as downloading when the stored Guide
         * is a GuideDownloading.
         */
        private static boolean isGuideDownloading(GuideItem browseItem, GuideSet guideSet) {
            Guide guide = guideSet.get(browseItem.productIdentifier);
            if(guide == null) {
                return false;
            }
            return guide instanceof GuideDownloading;
        }

        private static boolean isGuideDownloaded(GuideItem item, GuideSet guideSet) {
            return guideSet.getDownloadedWithId(item.id) != null;
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            if(bitmap != null) {
                if (!downloadedUrl.contains(url)) {
                    setIconIfMatch(url, bitmap);
                    downloadedUrl.add(url);
                } else {
                    guideImage.setImageBitmap(bitmap);
                }
            }
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            guideImage.setImageDrawable(errorDrawable);
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            guideImage.setImageDrawable(placeHolderDrawable);
        }

        /**
         * Swaps the bitmap in at the halfway callback of the flip animation.
         */
        private class CardFlipListener implements ViewUtils.FlipListener {

            private final Bitmap bitmap;

            private CardFlipListener(Bitmap bmp){
                bitmap = bmp;
            }

            @Override
            public void onHalfway() {
                guideImage.setImageBitmap(bitmap);
            }
        }
    }
}
