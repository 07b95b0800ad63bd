/*
 * Builds plain SQL strings for the guidebook_poi table; only the search query has placeholders,
 * and both list queries sort by name.
 */
package com.sydato.android.persistence;

import com.sydato.android.guide.GuidePoiDao;

/**
 * SQL for the POI list of a guide database. The search query takes two arguments: a name
 * pattern ending in "*", which matches any name starting with the text before it, and the
 * category id from getCategory; POIs keep their category ids in one "|"-separated column.
 */
public class PoiQuery {

    private final long categoryId;

    public PoiQuery(long categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategory() {
        // Passed as the second search argument in text form; category 12 gives "12".
        return String.valueOf(categoryId);
    }

    public String getFullQuery() {
        return "select * from guidebook_poi as T order by T.name";
    }

    public String getSearchQuery() {
        // Both sides of glob are lowercased, so the prefix match ignores case. Wrapping the column
        // in "|" lets category 12 match "3|12|40" but not "3|120".
        return "select * from guidebook_poi as T where lower(T.name) glob lower(?)"
                + " and ('|' || T.categories || '|') like ('%|' || ? || '|%') order by T.name";
    }

    public String getThumbnailsExistQuery() {
        String image = "T." + GuidePoiDao.Properties.ImageString.columnName;
        // Returns at most one id; any row in the result means at least one POI has a non-empty
        // image string.
        return "select T.id from guidebook_poi as T where " + image + " is not null and " + image + " != '' limit 1";
    }
}
