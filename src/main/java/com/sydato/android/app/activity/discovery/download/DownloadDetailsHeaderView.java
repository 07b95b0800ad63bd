/*
 * Shows the header of a download details screen: a title, a date line and an icon, filled from a
 * DownloadDetails object. The view must be inflated with a DownloadDetailsContext as its context.
 * After inflation it looks up its child views, and each time it is attached to a window it reloads
 * from the details held by that context, while update lets the owner push newer details later.
 * Empty text hides the matching view, and a missing image URL falls back to a placeholder drawable
 * loaded through Picasso.
 */
package com.sydato.android.app.activity.discovery.download;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.util.DateUtil;
import com.squareup.picasso.Picasso;

public class DownloadDetailsHeaderView extends LinearLayout {

    private final DownloadDetailsContext detailsContext;
    private Context context;
	
	private TextView title;
	private TextView date;
    private ImageView icon;
    private ImageView cover;

    public DownloadDetailsHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The inflating context is cast to DownloadDetailsContext, so inflating this view with any
        // other context throws ClassCastException.
        this.detailsContext = (DownloadDetailsContext)context;
        // The base context is kept only to reach the application context, which Picasso and the
        // date formatting use.
        this.context = detailsContext.getBaseContext();
    }

    public void update(DownloadDetails downloadDetails) {
        loadData(downloadDetails);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child views are bound here, before loadData can touch them from onAttachedToWindow or
        // update.
        bindView();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        loadData(detailsContext.getDownloadDetails());
    }

    private void bindView() {
        title = (TextView) findViewById(R.id.guideTitle);
        date = (TextView) findViewById(R.id.guideDate);
        icon = (ImageView) findViewById(R.id.guideImage);
        cover = (ImageView) findViewById(R.id.guide_cover);
    }

    private void loadData(DownloadDetails downloadDetails) {
        // Null details leave the current texts and image as they are rather than clearing them.
        if (downloadDetails != null) {
            setTitle(downloadDetails.getName());
            setSubTitle(makeDateString(downloadDetails));
            setLogo(downloadDetails.getImage());
        }
	}

    private void setTitle(String title) {
        // Visibility comes from the same string, so a null or empty title hides the row while
        // setText still replaces any old text.
        this.title.setVisibility(TextUtils.isEmpty(title) ? GONE : VISIBLE);
        this.title.setText(title);
    }
	
	private void setSubTitle(String date) {
        this.date.setVisibility(TextUtils.isEmpty(date) ? GONE : VISIBLE);
        this.date.setText(date);
	}

    private void setLogo(String logoUrl) {
        if (!TextUtils.isEmpty(logoUrl)) {
            Picasso.with(context.getApplicationContext()).load(logoUrl)
                    .placeholder(R.drawable.guide_icon_placeholder_row)
                    .into(icon);

        } else {
            // With no URL the placeholder drawable itself is loaded into the icon, so the icon
            // always gets an image.
            Picasso.with(context.getApplicationContext())
                    .load(R.drawable.guide_icon_placeholder_row)
                    .placeholder(R.drawable.guide_icon_placeholder_row)
                    .into(icon);
        }
    }

    private String makeDateString(DownloadDetails downloadDetails) {
        String date;
        // An end date selects a range from start to end, a start date alone gives a single
        // date-time, and with neither the empty string makes setSubTitle hide the date row.
        if (downloadDetails != null && downloadDetails.getEndDate() != null) {
            date = DateUtil.formatDateRange(context.getApplicationContext(), downloadDetails.getStartDate(), downloadDetails.getEndDate());
        } else if (downloadDetails != null && downloadDetails.getStartDate() != null) {
            date = DateUtil.formatDateTime(context.getApplicationContext(), downloadDetails.getStartDate());
        } else {
            date = "";
        }
        return date;
    }
}
