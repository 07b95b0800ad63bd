/*
 * Shows a guide's location text with a tinted location icon at its start, and hides itself when
 * the text is empty.
 */
package com.sydato.android.app.activity.discovery.download;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.sydato.android.R;
import com.sydato.android.ui.view.XTextView;
import com.sydato.android.util.DrawableUtil;

public class DownloadLocationView extends XTextView {
    private String location;

    public DownloadLocationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The tinted icon is set each time the view is attached, before it is drawn.
        setCompoundDrawablesWithIntrinsicBounds(DrawableUtil.tint(getContext(), R.drawable.ic_row_location, R.color.card_icon_primary), null, null, null);
    }

    public void update(String location) {
        this.location = location;
        this.setVisibility(TextUtils.isEmpty(location) ? GONE : VISIBLE);
        setText(getMyText());
    }

    @Override
    protected String getMyText() {
        String result = location;
        // An empty or null location is returned as null rather than as an empty string.
        return TextUtils.isEmpty(result) ? null : result;
    }
}
