/*
 * Shows every guide in the GuideSet singleton as a card row. Each bind checks the kind of Guide. A
 * GuideDownloading gets a progress bar filled from getSize and getDownloaded. Any other guide gets
 * its cover and logo loaded by Picasso from its GuideBundle, plus date and location text when
 * present. Each Row holder also wires a delete button that queues a DeleteGuide for the guide
 * currently bound to it.
 */
package com.sydato.android.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.model.GuideSummary;
import com.sydato.android.network.DeleteGuide;
import com.sydato.android.persistence.GuideBundle;
import com.sydato.android.persistence.GuideBundleFactory;
import com.sydato.android.util.DateUtil;
import com.sydato.android.util.Guide;
import com.sydato.android.util.GuideDownloading;
import com.sydato.android.util.GuideSet;
import com.sydato.android.util.Util1;
import com.squareup.picasso.Picasso;

public class GuideAdapter extends BaseAdapter {

    private final Context context;

    public GuideAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // Read live from GuideSet, so the list follows changes to the set once the adapter is
        // notified.
        return GuideSet.get().size();
    }

    @Override
    public Guide getItem(int position) {
        return GuideSet.get().get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever the order of the set changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = newView(parent);
        }

        Guide item = getItem(position);
        Row row = (Row) convertView.getTag();
        // Stored so the delete button acts on the guide this row shows now.
        row.guide = item;
        bindView(row, item);

        return convertView;
    }

    private View newView(ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.guide_card_row, parent, false);

        // Row.set attaches the holder as the view's tag, which getView casts back.
        Row.set(view, this);

        return view;
    }

    private void bindView(Row row, Guide guide) {
        if (guide != null) {
            row.title.setText(guide.getName());

            // A downloading guide is shown by its progress alone; the summary path is taken for
            // any other Guide.
            if (guide instanceof GuideDownloading) {
                GuideDownloading downloading = (GuideDownloading) guide;
                showGuideDownloading(downloading, row);
            } else {
                GuideSummary summary = guide.getSummary();
                showDownloadedGuide(summary, row);
            }
        }
    }

    public void showDownloadedGuide(GuideSummary summary, Row row) {
        GuideBundle guideBundle = GuideBundleFactory.get(summary.productIdentifier, context);

        // Each visibility is reset here because rows are recycled and may last have shown a
        // download.
        row.progress.setVisibility(View.GONE);
        row.date.setVisibility(View.VISIBLE);
        row.busyIndicator.setVisibility(View.INVISIBLE);

        setGuideCover(row.cover, guideBundle);
        setLogo(row.icon, guideBundle);

        // Date and location are shown or hidden independently, so a guide with only a city still
        // gets a location line.
        if (summary.hasStartDate()) {
            showDate(summary, row);
        } else {
            hideDate(row);
        }

        if (summary.location.hasCityOrState()) {
            showLocation(summary, row);
        } else {
            hideLocation(row);
        }
    }

    private void showLocation(GuideSummary summary, Row row) {
        row.location.setVisibility(View.VISIBLE);
        row.location.setText(summary.location.getCityStateString());
    }

    private void showDate(GuideSummary summary, Row row) {
        row.date.setVisibility(View.VISIBLE);
        row.date.setText(makeDateString(summary));
    }

    private void hideLocation(Row row) {
        row.location.setVisibility(View.GONE);
    }

    private void hideDate(Row row) {
        row.date.setVisibility(View.GONE);
    }

    /**
     * A start date alone formats a single time; with an end date it formats a range.
     */
    private String makeDateString(GuideSummary summary) {
        return summary.hasEndDate()
            ? DateUtil.formatDateRange(context.getApplicationContext(), summary.startDate, summary.endDate)
            : DateUtil.formatDateTime(context.getApplicationContext(), summary.startDate);
    }

    /**
     * Date and location become INVISIBLE rather than GONE, so they keep their space while the
     * progress bar shows.
     */
    public void showGuideDownloading(GuideDownloading guide, Row row) {
        row.progress.setVisibility(View.VISIBLE);
        row.busyIndicator.setVisibility(View.VISIBLE);

        // Clears the cover so a recycled row does not show another guide's image.
        row.cover.setImageDrawable(null);
        row.icon.setImageResource(R.drawable.guide_icon_placeholder_row);

        row.date.setVisibility(View.INVISIBLE);
        row.location.setVisibility(View.INVISIBLE);

        // Both the maximum and the current value come from the GuideDownloading, so the bar fills
        // by the downloaded share of its size.
        row.progress.setMax(guide.getSize());
        row.progress.setProgress(guide.getDownloaded());
    }

    private void setGuideCover(ImageView destination, GuideBundle guideBundle) {
        Picasso.with(context.getApplicationContext())
                .load(guideBundle.getFileUri("expo-main.png"))
                .placeholder((Drawable) null)
                .into(destination);
    }

    /**
     * While loading, the logo shows the same placeholder icon that downloading rows use.
     */
    private void setLogo(ImageView destination, GuideBundle guideBundle) {
        Picasso.with(context.getApplicationContext())
                .load(guideBundle.getFileUri("logo.png"))
                .placeholder(R.drawable.guide_icon_placeholder_row)
                .into(destination);
    }

    public static class Row {

        /**
         * Set on every bind; the delete listener reads it when tapped, not when the listener is
         * created.
         */
        public Guide guide;
        public final TextView title;
        public final TextView date;
        public final TextView location;
        public final ImageView icon;
        public final ImageView cover;
        public final ProgressBar progress;
        public final View busyIndicator;

        public static void set(View view, GuideAdapter adapter) {
            new Row(view, adapter);
        }

        private Row(View view, GuideAdapter adapter) {
            title = (TextView) view.findViewById(R.id.guideTitle);
            date = (TextView) view.findViewById(R.id.guideDate);
            location = (TextView) view.findViewById(R.id.guideLocation);
            icon = (ImageView) view.findViewById(R.id.guideImage);
            cover = (ImageView) view.findViewById(R.id.guide_cover);
            progress = (ProgressBar) view.findViewById(R.id.downloadProgress);
            busyIndicator = view.findViewById(R.id.busyIndicator);

            // Wired once per inflated view, since holders are created only for new views.
            setupDeleteButton(view);

            view.setTag(this);
        }

        private void setupDeleteButton(View view){
            View deleteButton = view.findViewById(R.id.delete_guide);
            Resources resources = view.getContext().getResources();
            Util1.increaseTouchableArea(deleteButton, resources.getDimensionPixelSize(R.dimen.delete_button_expand_by));
            setDeleteListener(deleteButton);
        }

        private void setDeleteListener(View deleteButton) {
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the Row's current guide, so a recycled row deletes the guide it shows
                    // at the moment it is tapped.
                    new DeleteGuide(guide.getProductIdentifier(), guide.getGuideId(), v.getContext()).queue();
                }
            });
        }
    }

}
