/*
 * Shows the link categories of the current item. When attached, it reads the links JSON from the
 * DetailsContext it was inflated with and hands the parsed categories to LinksViewBase.
 */
package com.sydato.android.app.activity.guide.details;

import android.content.Context;
import android.util.AttributeSet;

import com.sydato.android.util.GuideSet;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class LinksView extends LinksViewBase {
    private final DetailsContext context;

    public LinksView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (isInEditMode()) {
            this.context = null;
        } else {
            this.context = (DetailsContext) context;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        if (isInEditMode()) {
            return;
        }

        super.onAttachedToWindow();

        setLinks(getCategories());
    }

    /**
     * Returns null when the item has no links or the JSON does not parse, which makes setLinks
     * hide the view.
     */
    private List<LinkCategory> getCategories() {
        List<LinkCategory> categories = null;

        String linksJson = context.getLinks();
        if (linksJson != null) {
            try {
                // Parsing also needs the downloaded guide's bundle, looked up by the guide id.
                categories = LinkCategory.parseList(
                    new JSONArray(linksJson),
                    GuideSet.get().getDownloadedWithId((int) context.guide.getId().longValue()).getBundle(),
                    context
                );

            } catch (JSONException ignored) {
            }
        }

        return categories;
    }
}
