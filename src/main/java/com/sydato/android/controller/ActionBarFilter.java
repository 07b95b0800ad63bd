/*
 * Keeps the current search filter string and connects it to a collapsible SearchView in the action
 * bar, forwarding expand, collapse and text changes to one Listener. onCreateOptionsMenu adds the
 * menu item, inflates its SearchView and hands it to initSearchView. initSearchView styles the
 * view, registers this object for query callbacks and puts back any filter kept from before. Text
 * changes update the field and notify the listener, and collapsing clears both the field and the
 * view. The restoring flag is shared state that mutes change callbacks while the saved filter is
 * written back into the view.
 */
package com.sydato.android.controller;

import android.graphics.drawable.Drawable;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.util.DrawableUtil;
import com.sydato.android.util.MenuUtil;

import java.lang.reflect.Field;

public class ActionBarFilter implements MenuItemCompat.OnActionExpandListener, SearchView.OnQueryTextListener {

    private final int searchHintResource;

    /**
     * Callbacks receive the expand and collapse of the search item and each new filter string;
     * filter is called with an empty string when the search is cleared on collapse.
     */
    public interface Listener {
        void expand();
        void collapse();
        void filter(String filter);
    }

    /**
     * Starts empty and outlives menu recreation, so a rebuilt SearchView can be refilled from it.
     */
    private String filter = "";

    private boolean restoring = false;
    private Listener listener;

    public ActionBarFilter(int hint) {
        super();
        searchHintResource = hint;
    }

    public void setListener(Listener listener) {
        this.listener = listener;

        // Pushes the current filter at once, so a listener attached after text was typed starts in
        // sync; the argument must not be null here.
        listener.filter(filter);
    }

    public String getFilter() {
        return filter;
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        MenuItem item = menu.add(0, R.id.no_action, 0, R.string.SEARCH_HINT);
        item.setIcon(R.drawable.ic_actionbar_search);

        MenuItemCompat.setActionView(item, R.layout.view_search);
        // The item always shows as an icon and expands into its action view; closing it fires
        // onMenuItemActionCollapse below.
        MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        MenuItemCompat.setOnActionExpandListener(item, this);
        SearchView view = (SearchView)MenuItemCompat.getActionView(item);

        initSearchView(view);

        MenuUtil.tintIcon(view.getContext(), item, R.color.navbar_icon_primary);
    }


    @Override
    public boolean onMenuItemActionExpand(MenuItem menuItem) {
        if (listener != null) {
            listener.expand();
        }

        return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem menuItem) {

        // clear the filter text and the search view while collapsing

        onQueryTextChange("");

        // onQueryTextChange("") above has already reset the filter, so the setQuery("") below
        // triggers a change equal to the field that is not forwarded, and the listener hears the
        // empty filter only once.
        SearchView view = (SearchView)MenuItemCompat.getActionView(menuItem);
        if (view != null) {
            SearchView.SearchAutoComplete searchAutoComplete = (SearchView.SearchAutoComplete) view.findViewById(R.id.search_src_text);
            searchAutoComplete.setTextAppearance(view.getContext(), R.style.GuidebookWidget_EditText_ActionBar);

            view.setQuery("", false);
        }

        if (listener != null) {
            listener.collapse();
        }

        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // do nothing when input text submitted
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Ignores callbacks while restoring and any text equal to the current filter;
        // TextUtils.equals also treats two nulls as equal.
        if (!restoring && !TextUtils.equals(newText, filter)) {
            filter = newText;

            if (listener != null) {
                listener.filter(filter);
            }
        }

        return true;
    }

    private void initSearchView(SearchView view) {
        SearchView.SearchAutoComplete searchAutoComplete = (SearchView.SearchAutoComplete)view.findViewById(R.id.search_src_text);
        searchAutoComplete.setTextAppearance(view.getContext(), R.style.GuidebookWidget_EditText_ActionBar);

        // set the cursor drawable through reflection
        try {
            // The private TextView field is written by reflection; if it is absent or
            // inaccessible, the exception is dropped and the default cursor remains.
            Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
            f.set(searchAutoComplete, R.drawable.action_bar_textview_cursor);
        }
        catch (Exception ignored) {
        }

        ImageView closeBtn = (ImageView) view.findViewById(R.id.search_close_btn);
        Drawable icon = DrawableUtil.tint(view.getContext(), R.drawable.ic_action_close, R.color.navbar_icon_primary);
        closeBtn.setImageDrawable(icon);

        if (searchHintResource != 0) {
            view.setQueryHint(view.getResources().getString(searchHintResource));
        }
        view.setOnQueryTextListener(this);

        // Only a non-empty filter is written back, so a fresh view with no saved text causes no
        // callback.
        if (!TextUtils.isEmpty(filter)) {
            restoreQuery(view);
        }
    }

    private void restoreQuery(SearchView view) {
        // setQuery reports the new text to the registered query listener, so the flag is raised
        // first and lowered after to keep onQueryTextChange from acting on it.
        restoring = true;
        view.setQuery(filter, false);
        restoring = false;
    }

    public void setEnabled(boolean enabled) {
    }

}
