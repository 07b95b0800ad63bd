/*
 * Fills the banner at the top of the feed from the global guide's summary: cover image, icon,
 * name, location and dates. When there is no guide or summary, nothing is changed. Picasso loads
 * both images with placeholders and tints the cover with the overlay color in SCREEN mode.
 * Location and date are measured and stacked vertically when their widths differ too much. The
 * date and location icons come in dark or light variants chosen by how bright the overlay color
 * is.
 */
package com.sydato.android.feed.ui;

import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.util.ColorTransformation;
import com.sydato.android.util.ColorUtil;
import com.sydato.android.util.GlobalsUtil;
import com.squareup.picasso.Picasso;

public class ViewHolderFeedBanner extends RecyclerView.ViewHolder {

    private ImageView coverImage;
    private ImageView iconImage;
    private TextView guideTitle;
    private TextView guideLocation;
    private TextView guideDate;
    private LinearLayout locationDateContainerView;

    public ViewHolderFeedBanner(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.feed_banner, parent, false));
        coverImage = (ImageView) itemView.findViewById(R.id.feedBannerOverlay);
        iconImage = (ImageView) itemView.findViewById(R.id.feedBannerIcon);
        guideTitle = (TextView) itemView.findViewById(R.id.feedBannerGuideTitle);
        guideLocation = (TextView) itemView.findViewById(R.id.feedBannerGuideLocation);
        guideDate = (TextView) itemView.findViewById(R.id.feedBannerGuideDate);
        locationDateContainerView = (LinearLayout) itemView.findViewById(R.id.locationDateContainer);
    }

    public void configure() {
        if (GlobalsUtil.GUIDE != null && GlobalsUtil.GUIDE.getSummary() != null) {
            if (!TextUtils.isEmpty(GlobalsUtil.GUIDE.getSummary().imagePath)) {
                // The cover is blended with the overlay background color so the text drawn on top
                // stays readable.
                Picasso.with(itemView.getContext())
                        .load(GlobalsUtil.GUIDE.getBundle().getFile(GlobalsUtil.GUIDE.getSummary().imagePath))
                        .placeholder(R.drawable.cover_overlay)
                        .transform(new ColorTransformation(itemView.getContext().getResources().getColor(R.color.cover_overlay_bgd), PorterDuff.Mode.SCREEN))
                        .into(coverImage);
            }

            if (!TextUtils.isEmpty(GlobalsUtil.GUIDE.getSummary().iconPath)) {
                Picasso.with(itemView.getContext())
                        .load(GlobalsUtil.GUIDE.getBundle().getFile(GlobalsUtil.GUIDE.getSummary().iconPath))
                        .placeholder(R.drawable.icon)
                        .into(iconImage);
            }

            if (!TextUtils.isEmpty(GlobalsUtil.GUIDE.getSummary().getName())) {
                guideTitle.setText(GlobalsUtil.GUIDE.getSummary().getName());
            }

            // The location is shown only when the summary has one and its city/state text is
            // non-empty; otherwise it is hidden and skipped in the width comparison.
            if (GlobalsUtil.GUIDE.getSummary().hasLocation() &&
                    !TextUtils.isEmpty(GlobalsUtil.GUIDE.getSummary().location.getCityStateString())) {
                guideLocation.setVisibility(View.VISIBLE);
                guideLocation.setText(GlobalsUtil.GUIDE.getSummary().location.getCityStateString());
                // measure(0, 0) passes an UNSPECIFIED spec, so getMeasuredWidth gives the text's
                // natural width before any layout pass.
                guideLocation.measure(0, 0);
            } else {
                guideLocation.setVisibility(View.GONE);
            }

            if (GlobalsUtil.GUIDE.getSummary().hasStartDate()) {
                guideDate.setVisibility(View.VISIBLE);
                guideDate.setText(GlobalsUtil.GUIDE.getSummary().getDateString(itemView.getContext()));
            } else {
                guideDate.setVisibility(View.GONE);
            }

            // The date is measured even when hidden, and its width acts as the container width in
            // the comparison below.
            guideDate.measure(0, 0);
            int linearLayoutWidth = guideDate.getMeasuredWidth();

            if (guideLocation.getVisibility() == View.VISIBLE) {
                int locationTextWidth = guideLocation.getMeasuredWidth();
                int diff = Math.abs(linearLayoutWidth - locationTextWidth);
                int averageWidth = (linearLayoutWidth + locationTextWidth) / 2;
                // Width difference as a percentage of the mean width. Example: date 200 and
                // location 100 give diff 100 and mean 150, so 10000/150 = 66 > 55 and the row
                // turns vertical. Widths of 200 and 150 give 5000/175 = 28, which stays
                // horizontal.
                int percentage = diff * 100 / averageWidth;
                if (percentage > 55) {
                    // Orientation is only ever switched to vertical here, never back to
                    // horizontal.
                    locationDateContainerView.setOrientation(LinearLayout.VERTICAL);
                }
            }

            // A bright overlay gets the dark date and location icons, and a dark overlay gets the
            // light ones, so the icons contrast with the cover.
            if (ColorUtil.isBright(itemView.getContext().getResources().getColor(R.color.cover_overlay_bgd))) {
                guideDate.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_date_dark, 0, 0, 0);
                guideLocation.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_location_dark, 0, 0, 0);
            } else {
                guideDate.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_date_light, 0, 0, 0);
                guideLocation.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_location_light, 0, 0, 0);
            }
        }
    }
}
