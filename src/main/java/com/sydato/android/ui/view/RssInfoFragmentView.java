/*
 * Binds the detail screen of one RSS item. The HTML description goes into a GBWebView, the title
 * and time go into text views, and a button opens the item's link. The context taken from the root
 * view is used to start the activity that views the link.
 */
package com.sydato.android.ui.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sydato.android.R;

public class RssInfoFragmentView {
    private GBWebView webView;
    private Button moreButton;
    private TextView time;
    private TextView title;
    private Context context;

    public RssInfoFragmentView(View view) {
        webView = (GBWebView) view.findViewById(R.id.rssWebView);
        moreButton = (Button) view.findViewById(R.id.rssMoreButton);
        time = (TextView) view.findViewById(R.id.rssTime);
        title = (TextView) view.findViewById(R.id.rssTitle);
        context = view.getContext();
    }

    public void loadData(String description, String encoding) {
        // The description is given as HTML with the caller's encoding. The GBWebView.RSSINFO mode
        // is passed through to the web view unchanged.
        webView.loadData(description, "text/html", encoding, GBWebView.RSSINFO);
    }

    /**
     * The link is captured when this method is called. Calling it again replaces the button's
     * listener, so the button opens the most recently set link.
     */
    public void setMoreClickListener(final String link) {
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri uri = Uri.parse(link);
                // ACTION_VIEW lets the platform choose an app that can handle the parsed URI.
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(intent);
            }
        };
        moreButton.setOnClickListener(onClickListener);
    }

    public void setTime(String rssTime) {
        time.setText(rssTime);
    }

    public void setTitle(String rssTitle) {
        title.setText(rssTitle);
    }
}
