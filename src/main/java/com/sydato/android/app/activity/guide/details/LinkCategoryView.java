/*
 * Shows one LinkCategory: inflate adds the view to its parent, and setCategory fills the title and
 * one tappable row per link. open sends http, https and file urls to WebActivity, passes any other
 * url to UriLauncher, and shows a not-supported toast if that throws.
 */
package com.sydato.android.app.activity.guide.details;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sydato.android.R;
import com.sydato.android.app.activity.WebActivity;
import com.sydato.android.controller.Build;
import com.sydato.android.controller.urilauncher.UriLauncher;

/**
 * One link category of a detail page: its title and a view_link row per link. Web pages and
 * bundle files open in the in-app browser, other links in the screen they name.
 */
public class LinkCategoryView extends LinearLayout {

    private TextView titleView;
    private ViewGroup linksView;

    /**
     * Inflates a view_link_category view and adds it to the parent.
     */
    public static LinkCategoryView inflate(LayoutInflater inflater, ViewGroup parent) {
        // The layout's root must be a LinkCategoryView; the view is added here, so callers must
        // not add it again.
        LinkCategoryView view = (LinkCategoryView) inflater.inflate(R.layout.view_link_category, parent, false);
        parent.addView(view);
        return view;
    }

    public LinkCategoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = (TextView) findViewById(R.id.title);
        linksView = (ViewGroup) findViewById(R.id.links);
    }

    public void setCategory(LinkCategory category) {
        titleView.setText(category.getTitle());
        // An empty or null title hides the heading but still shows the links.
        titleView.setVisibility(TextUtils.isEmpty(category.getTitle()) ? GONE : VISIBLE);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Old rows are cleared first, so setCategory can be called again on the same view.
        linksView.removeAllViews();
        for (final LinkCategory.Link link : category.getLinks()) {
            // The row layout's root must be a TextView.
            TextView row = (TextView) inflater.inflate(R.layout.view_link, linksView, false);
            row.setText(link.title);
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each row opens the url of the link captured for it.
                    open(link.url);
                }
            });
            linksView.addView(row);
        }
    }

    private void open(String url) {
        String scheme = Uri.parse(url).getScheme();
        // Bundle links are turned into file URIs by LinkCategory, so they open here with web
        // pages. Scheme matching is exact.
        if ("http".equals(scheme) || "https".equals(scheme) || "file".equals(scheme)) {
            WebActivity.start(getContext(), url);
        } else {
            try {
                // A url with no scheme at all also ends up here.
                UriLauncher.launch(url, getContext());
            } catch (Exception e) {
                // Any failure to launch becomes a toast instead of a crash.
                Toast.makeText(getContext(), Build.getStringModNotSupported(getContext()), Toast.LENGTH_LONG).show();
            }
        }
    }
}
