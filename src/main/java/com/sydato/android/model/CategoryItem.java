/*
 * Category entry whose comma-separated filters string becomes a list. Each filter index maps to
 * one CategoryRequest for the category id. The item travels between screens as a Serializable
 * intent extra under PARAM_CATEGORY_ITEM.
 */
package com.sydato.android.model;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.sydato.android.network.BrowseRequest;
import com.sydato.android.network.CategoryRequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model representing a category displayed by the browser
 */
public class CategoryItem extends BrowseItem implements Serializable {

    public static final String PARAM_CATEGORY_ITEM = "CATEGORY_ITEM";

    public final String slug;
    public final ArrayList<String> filters;
    public final String description;

    public static CategoryItem fromIntent(Intent intent) {
        return (CategoryItem) intent.getSerializableExtra(PARAM_CATEGORY_ITEM);
    }

    /**
     * A category without filters still counts as one unfiltered page, e.g. filters "a,b" gives 2
     * and no filters gives 1.
     */
    public int getFilterCount() {
        return hasFilters() ? filters.size() : 1;
    }

    public BrowseRequest getRequest(int filterIndex, Context context) {
        return new CategoryRequest(id, getFilter(filterIndex), context);
    }

    /**
     * fromIntent reads the item back under the same key.
     */
    public void setExtras(Intent intent) {
        intent.putExtra(PARAM_CATEGORY_ITEM, this);
    }

    public CategoryItem(Map<String, Object> fields) {
        super(TYPE_CATEGORY, fields);
        this.slug = (String) fields.get("slug");
        this.filters = parseFilters((String) fields.get("filters"));
        this.description = (String) fields.get("description");
    }

    public CategoryItem(JSONObject json) throws JSONException {
        super(TYPE_CATEGORY, json);
        this.slug = json.optString("slug");
        this.filters = parseFilters(json.optString("filters"));
        this.description = json.optString("description");
    }

    private String getFilter(int filterIndex) {
        // Without filters, indices 0 and 1 both yield the empty filter and only larger indices
        // throw. With filters, an out-of-range index throws from ArrayList.get.
        if (filterIndex > 1 && !hasFilters()) {
            throw new RuntimeException("Invalid filter index: " + filterIndex);
        }

        return !hasFilters() ? "" : filters.get(filterIndex);
    }

    private boolean hasFilters() {
        return filters != null && !filters.isEmpty();
    }

    /**
     * Splits on commas and drops empty pieces, so "a,,b," yields [a, b], and a null or empty
     * string yields an empty list, never null.
     */
    private ArrayList<String> parseFilters(String filterString) {
        final ArrayList<String> filters = new ArrayList<>();
        if (filterString != null) {
            for (String f : filterString.split(",")) {
                if (!TextUtils.isEmpty(f)) {
                    filters.add(f);
                }
            }
        }
        return filters;
    }
}
