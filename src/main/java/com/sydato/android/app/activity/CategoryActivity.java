/*
 * Shows one category's content in a pager, and uses the action bar either as a plain title or,
 * when the launching intent carries a category list, as a drop-down that switches between
 * categories. The current category lives in `item`. Every change to it goes through refreshItem,
 * which passes it to the FilterPager and reloads the action-bar icon. The pager is built before
 * setupActionBar because selecting a navigation entry runs a listener that calls refreshItem,
 * which uses the pager. Icons come first from a fixed id-to-drawable table, then from the item's
 * image URL through Picasso.
 */
package com.sydato.android.app.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.controller.Build;
import com.sydato.android.model.BrowseItem;
import com.sydato.android.model.CategoryItem;
import com.sydato.android.ui.picasso.ActionBarIconTarget;
import com.sydato.android.ui.view.FilterPager;
import com.sydato.android.util.ActionBarUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CategoryActivity extends ObservableActivity {
    /**
     * Intent extra key for a serializable ArrayList of BrowseItem; its presence alone switches the
     * action bar into list navigation.
     */
    public static final String KEY_CATEGORIES = "CATEGORIES";

    private final ActionBar.OnNavigationListener filterNavigationListener = new ActionBar.OnNavigationListener() {
        @Override
        public boolean onNavigationItemSelected(int itemPosition, long itemId) {
            // Swaps in the chosen category and refreshes the pager and icon; returning false
            // reports the event as not consumed.
            item = adapter.getItem(itemPosition);
            refreshItem();
            return false;
        }
    };

    private FilterPager filterPager;
    private CategoryItem item;
    private CategoryAdapter adapter;

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Up closes the screen, so finish() plays the slide-out animation; all other items are
        // reported unhandled.
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse_category);

        filterPager = makeFilterPager();
        // Without the categories extra, this is the only category the screen ever shows.
        item = CategoryItem.fromIntent(getIntent());

        setupActionBar();

        if (!hasCategories()) {
            // 'refresh' the item here; with categories the filter
            // navigation does this when setting the item in its listener
            refreshItem();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Must follow super.finish(); the 0 leaves the returning screen unanimated while this one
        // slides out to the right.
        overridePendingTransition(0, R.anim.slide_right_out);
    }

    private FilterPager makeFilterPager() {
        ViewPager viewPager = (ViewPager)findViewById(R.id.view_pager);
        // The FilterPager drives both the header view and the pager, and gets the fragment manager
        // for the pages it adds.
        return new FilterPager(findViewById(R.id.header), viewPager, getSupportFragmentManager());
    }

    private void setupActionBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ActionBarUtil.setBackButtonIcon(this, R.drawable.ic_actionbar_back, R.color.navbar_icon_primary);
        setIcon();

        if (hasCategories()) {
            setupFilterNavigation();
        }
        else {
            showTitle();
        }
    }

    private void setIcon() {
        // A bundled drawable takes priority over the URL. If neither exists, enterprise builds
        // hide the home icon, and other builds leave the current icon as it is.
        int missingImageResourceId = getCategoryDrawable(item.id);
        if(missingImageResourceId != 0) {
            Picasso.with(this).load(missingImageResourceId).into(new ActionBarIconTarget(getSupportActionBar()));
        }
        else if (!TextUtils.isEmpty(item.imageUrl)) {
            Picasso.with(this).load(item.imageUrl).into(new ActionBarIconTarget(getSupportActionBar()));
        }
        else if (Build.isEnterprise(this)) {
            getSupportActionBar().setDisplayShowHomeEnabled(false);
        }
    }

    private void setupFilterNavigation() {
        // Only CategoryItem entries from the extra become choices; other BrowseItem kinds are
        // dropped by the adapter.
        adapter = new CategoryAdapter(getCategories(), this);
        // list navigation mode
        getSupportActionBar().setNavigationMode(1);
        getSupportActionBar().setListNavigationCallbacks(adapter, filterNavigationListener);
        // getPosition throws a RuntimeException when the intent's category id is not in the list,
        // so the starting category must be one of the extras.
        getSupportActionBar().setSelectedNavigationItem(adapter.getPosition(item.id));
    }

    private void showTitle() {
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle("  " + item.name);
    }

    private ArrayList<BrowseItem> getCategories() {
        // Unchecked cast: the extra must be an ArrayList, or this throws ClassCastException.
        return (ArrayList<BrowseItem>) getIntent().getSerializableExtra(KEY_CATEGORIES);
    }

    private boolean hasCategories() {
        return hasExtra(KEY_CATEGORIES);
    }

    private boolean hasExtra(String key) {
        // A null intent counts as having no extras, which leads to the plain-title path.
        return hasIntent() && getIntent().hasExtra(key);
    }

    private boolean hasIntent() {
        return getIntent() != null;
    }

    private void refreshItem() {
        // The pager gets the item first, then setIcon reads the same `item` to pick its icon.
        filterPager.setCategoryItem(item);
        setIcon();
    }


    /**
     * Maps a fixed set of category ids to bundled small icons. Any other id returns 0, which
     * callers read as "no bundled icon"; for example id 2 gives 0, so setIcon falls back to the
     * image URL.
     */
    private int getCategoryDrawable(int id) {
        return
        id == 1 ? R.drawable.ic_category_events_small :
        id == 3 ? R.drawable.ic_category_schools_small :
        id == 4 ? R.drawable.ic_category_community_small :
        id == 5 ? R.drawable.ic_category_museums_small :
        id == 8 ? R.drawable.ic_category_associations_small :
        id == 518 ? R.drawable.ic_category_airports_small :
        id == 170 ? R.drawable.ic_category_personal_events_small :
        id == 522 ? R.drawable.ic_category_parks_small : 0;
    }

    /**
     * Backs the action-bar drop-down: getView draws the collapsed entry as a bare TextView, and
     * getDropDownView draws icon-and-name rows through a CategoryView tag.
     */
    private final class CategoryAdapter extends ArrayAdapter<CategoryItem> {

        public CategoryAdapter(ArrayList<BrowseItem> list, Context context) {
            // Resource 0 because both view methods inflate their own layouts.
            super(context, 0);

            // Skipping non-category entries means adapter positions can differ from positions in
            // the extra list.
            for (BrowseItem item : list) {
                if (item instanceof CategoryItem) {
                    add((CategoryItem)item);
                }
            }
        }

        /**
         * Linear search where the first match wins, so duplicate ids always resolve to the
         * earliest entry.
         */
        private int getPosition(int itemId) {
            for (int i = 0; i < getCount(); i++) {
                if (getItem(i).id == itemId) {
                    return i;
                }
            }

            throw new RuntimeException("Could not find category with id: " + itemId);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view;
            if (convertView == null) {
                view = createView(parent);
            }
            else {
                // Recycled views come from createView, so the cast to TextView holds.
                view = (TextView)convertView;
            }

            view.setText(getItem(position).name);
            return view;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            CategoryItem item = getItem(position);

            if (convertView == null) {
                convertView = createDropDownView(parent);
            }

            // Marks the row at the currently selected navigation index, so the row layout can
            // style it as selected.
            convertView.setSelected(position == getSupportActionBar().getSelectedNavigationIndex());

            // The tag is set by the CategoryView constructor when the row is inflated, and
            // recycled rows keep it.
            CategoryView categoryView = (CategoryView) convertView.getTag();
            categoryView.name.setText(item.name);
            int noImageResourceId = getCategoryDrawable(item.id);
            if(noImageResourceId != 0) {
                categoryView.icon.setImageResource(noImageResourceId);
            }
            else if(item != null && item.imageUrl != null && item.imageUrl.trim().length() > 0) {
                Picasso.with(convertView.getContext()).load(item.imageUrl).into(categoryView.icon);
            }
            else {
                categoryView.icon.setImageResource(R.drawable.guide_icon_placeholder_row);
            }

            return convertView;
        }

        private TextView createView(ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            return (TextView)inflater.inflate(R.layout.item_category_navigation, parent, false);
        }

        private View createDropDownView(ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.item_category_navigation_drop_down, parent, false);
            // The constructor stores itself as the view's tag, so there is no need to keep the
            // reference here.
            new CategoryView(view);
            return view;
        }

        private class CategoryView {
            private final  ImageView icon;
            private final TextView name;
            private CategoryView(View view) {
                // The views are looked up once per inflated row instead of on every bind.
                icon = (ImageView) view.findViewById(R.id.icon);
                name = (TextView) view.findViewById(R.id.name);
                view.setTag(this);
            }

        }
    }
}
