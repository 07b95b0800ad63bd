/*
 * Parses the JSON link list of a detail item into categories of Links. Relative urls are turned
 * into bundle file URIs so every link can be opened directly. Once built, a category cannot be
 * changed.
 */
package com.sydato.android.app.activity.guide.details;

import android.net.Uri;

import com.sydato.android.persistence.GuideBundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A titled group of links of a detail page. The links of an item come as a JSON array of
 * categories, each {"title": ..., "links": [{"title": ..., "url": ...}, ...]}; a url without a
 * scheme names a file of the guide bundle.
 */
public class LinkCategory {

    /**
     * Both fields are final; the url is already resolved to an absolute URI when there was no
     * scheme.
     */
    public static class Link {
        public final String title;
        public final String url;

        Link(String title, String url) {
            this.title = title;
            this.url = url;
        }
    }

    private final String title;
    private final List<Link> links;

    private LinkCategory(String title, List<Link> links) {
        this.title = title;
        // The list from parseList is not kept anywhere else, so this read-only view makes the
        // category immutable.
        this.links = Collections.unmodifiableList(links);
    }

    public String getTitle() {
        return title;
    }

    public List<Link> getLinks() {
        return links;
    }

    /**
     * Categories without links are left out.
     */
    public static List<LinkCategory> parseList(JSONArray array, GuideBundle bundle, DetailsContext context) throws JSONException {
        List<LinkCategory> categories = new ArrayList<>();

        for (int i = 0; i < array.length(); i++) {
            // getJSONObject throws JSONException when an element is not an object, and that aborts
            // the whole list.
            JSONObject category = array.getJSONObject(i);
            // A missing "links" entry gives null; the inner loop then runs zero times and the
            // category is dropped.
            JSONArray linkArray = category.optJSONArray("links");
            List<Link> links = new ArrayList<>();

            for (int j = 0; linkArray != null && j < linkArray.length(); j++) {
                JSONObject link = linkArray.getJSONObject(j);
                // getString throws when "url" is missing, so one bad link fails the whole parse.
                String url = link.getString("url");
                // A plain file name such as "map.pdf" has no scheme and is resolved through the
                // bundle; a url with a scheme is kept as it is.
                if (Uri.parse(url).getScheme() == null) {
                    url = bundle.getFileUri(url).toString();
                }
                // A link without a title shows its resolved url.
                links.add(new Link(link.optString("title", url), url));
            }

            if (!links.isEmpty()) {
                // optString gives "" when the title is missing; LinkCategoryView then hides the
                // title.
                categories.add(new LinkCategory(category.optString("title"), links));
            }
        }

        return categories;
    }
}
