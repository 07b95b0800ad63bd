/*
 * A web view that renders the guide description as HTML inside a transparent body and shows a
 * faded "no description" paragraph when the text is empty. update stores the text and renders it
 * again, and attaching to a window renders the stored text again.
 */
package com.sydato.android.app.activity.discovery.download;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.sydato.android.R;
import com.sydato.android.ui.view.GBWebView;

public class DownloadDescriptionView extends GBWebView {

    private final DownloadDetailsContext context;
    private String description;

    public DownloadDescriptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        // The view must be inflated with a DownloadDetailsContext; it supplies the fallback
        // string.
        this.context = (DownloadDetailsContext) context;

        this.setVerticalScrollBarEnabled(false);
    }
    
    public void update(String description) {
        this.description = description;
        this.refresh();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        refresh();
    }

    private void refresh() {
        String content = this.description;

        if (TextUtils.isEmpty(content)) {
            content = "<p style='opacity:.4'>" + context.getString(R.string.NO_DESC_PROVIDED) + "</p>";
        } else {
            content = content.trim();
            // Visibility is set only when a description exists; the empty case leaves it as it
            // was.
            this.setVisibility(View.VISIBLE);
        }

        this.loadData(this.wrap(content), "text/html", "UTF-8", EVENTDETAIL);
    }

    private String wrap(String content) {
        return "<html><head></head><body style=\"background-color:transparent\" bgcolor=\"transparent\" class='card'>"
                + content + "</body></html>";
    }
}
