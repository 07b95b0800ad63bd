/*
 * Requests the category listing: the URL is built from the configured API host, an optional
 * category id segment, and optional filter and limit query parameters. The cache key combines the
 * category and the filter.
 */
package com.sydato.android.network;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.sydato.android.app.activity.settings.Settings;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class CategoryRequest extends BrowseRequest {
    private final String filter;
    private String limit;
    private final int category;

    @Override
    public String getUrl() {
        // A category of -1 leaves out the id segment; for example, 12 gives
        // ".../service/v2/categories/12/".
        final String baseUrl = Settings.getAPIHost(getContext()) + "/service/v2/categories/"
                + (category == -1 ? "" : category + "/");
        String url = "";

        try {
            Uri.Builder builder = Uri.parse(baseUrl).buildUpon();
            if (!TextUtils.isEmpty(filter)) {
                builder.appendQueryParameter("filter", filter);
            }
            if (!TextUtils.isEmpty(limit)) {
                builder.appendQueryParameter("limit", limit);
            }

            // The filter was already URL-encoded in the constructor, and the builder encodes it
            // again; the decode below removes only the builder's layer. For example, "a b" becomes
            // "a+b", then "a%2Bb", and after decoding it is back to "a+b" in the final URL.
            url = builder
                    .build()
                    .toString()
                    // Keep literal plus signs from being decoded into spaces below.
                    .replace("+", "%2B");

            url = URLDecoder.decode(url, "UTF-8");
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // If building failed, url stays empty, and the bare base URL is returned without filter or
        // limit.
        return (TextUtils.isEmpty(url)) ? baseUrl : url;
    }

    @Override
    public String makeKey() {
        // The limit is not part of the key, so requests that differ only in limit share one cache
        // entry. The filter appears in its encoded form.
        return "category:" + category + (TextUtils.isEmpty(filter) ? "" : ":" + filter);
    }

    public void setLimit(String limit) {
        this.limit = limit;
    }

    public CategoryRequest(int category, String filter, Context context) {
        super(context);
        this.category = category;
        try {
            // The stored filter is always the UTF-8 URL-encoded form; getUrl and makeKey both
            // depend on that.
            this.filter = URLEncoder.encode(filter, "utf-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }
}
