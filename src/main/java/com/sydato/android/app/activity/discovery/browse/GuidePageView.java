/*
 * Renders one guide card and switches it between a not-downloaded look (remote logo, plain text)
 * and a downloaded look (logo and cover from the local guide bundle, white shadowed text). setItem
 * must follow inflation, since refresh writes into the child views found in onFinishInflate. While
 * attached to a window the card listens on the default EventBus. Size and progress events for its
 * own product identifier dim the card and drive the progress bar, and any guide-set update redraws
 * it, which hides the bar again. Taps open the guide or its download page, and long presses offer
 * deletion.
 */
package com.sydato.android.app.activity.discovery.browse;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sydato.android.R;
import com.sydato.android.app.activity.discovery.download.DownloadDetailsActivity;
import com.sydato.android.app.activity.settings.Settings;
import com.sydato.android.app.dialog.DeleteGuideDialog;
import com.sydato.android.controller.Build;
import com.sydato.android.controller.urilauncher.UriLauncher;
import com.sydato.android.messaging.event.GuideSaveEvent;
import com.sydato.android.messaging.event.GuideSaveProgress;
import com.sydato.android.messaging.event.GuideSetUpdated;
import com.sydato.android.messaging.event.GuideSizeReceived;
import com.sydato.android.model.GuideItem;
import com.sydato.android.persistence.GuideBundle;
import com.sydato.android.persistence.GuideBundleFactory;
import com.sydato.android.ui.view.ImageViewFastBitmap;
import com.sydato.android.util.DateUtil;
import com.sydato.android.util.Guide;
import com.sydato.android.util.GuideSet;
import com.sydato.android.util.RoundedTransformation;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

/**
 * The guide cards that represent the guides
 */
public class GuidePageView extends LinearLayout {

    private ImageView guideCardBorder;
    private ImageViewFastBitmap guideImage;
    private ImageViewFastBitmap guideImageCover;
    private ImageView guideCoverShadow;
    private ProgressBar guideProgress;
    private Context context;
    private TextView title;
    private TextView date;
    private View selector;
    public GuideItem item;
    /**
     * Delete dialog opened by a long press, kept so it can be cancelled when the card leaves its
     * window.
     */
    private AlertDialog dialog;
    private View guideRootView;

    /**
     * Passed unchanged to the download details screen when a guide that is not downloaded is
     * tapped.
     */
    private String downloadMethod;
    private String category;

    /**
     * Item must be non-null and the view already inflated, because refresh dereferences both
     * straight away.
     */
    public void setItem(GuideItem item) {
        this.item = item;
        refresh();
    }

    public void setDownloadMethod(String downloadMethod) {
        this.downloadMethod = downloadMethod;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public boolean isDownloaded() {
        // Reads the field once into a local so the null check and the lookup see the same item.
        GuideItem item = this.item;
        return item != null && GuideSet.get().contains(item.id);
    }

    /**
     * Called by EventBus on the main thread, and only events whose product identifier equals this
     * card's item are applied.
     */
    public void onEventMainThread(GuideSaveProgress progress) {
        if (matches(progress)) {
            setGuideProgress(progress.downloaded);
        }
    }

    /**
     * First event of a download: it dims the card to 80% opacity and shows the bar with the total
     * size as its maximum, so later progress values fill it proportionally.
     */
    public void onEventMainThread(GuideSizeReceived received) {
        if (matches(received)) {
            toggleTransparency(true);
            setProgessMax(received.size);
        }
    }

    /**
     * Any change to the downloaded set redraws the card, which also hides the progress bar and
     * restores full opacity once a save ends.
     */
    public void onEventMainThread(GuideSetUpdated event) {
        refresh();
    }

    public GuidePageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // In a layout editor the lookups are skipped and the fields stay null.
        if (!isInEditMode()) {
            guideRootView = findViewById(R.id.guideRootView);
            selector = guideRootView.findViewById(R.id.selector);
            title = (TextView) guideRootView.findViewById(R.id.guideTitle);
            date = (TextView) guideRootView.findViewById(R.id.guideDate);
            guideImage = (ImageViewFastBitmap) guideRootView.findViewById(R.id.guideImage);
            guideImageCover = (ImageViewFastBitmap) guideRootView.findViewById(R.id.guideImageCover);
            guideCoverShadow = (ImageView) guideRootView.findViewById(R.id.guideCoverShadow);
            guideCardBorder = (ImageView) guideRootView.findViewById(R.id.border);
            guideProgress = (ProgressBar) guideRootView.findViewById(R.id.guideProgress);
            setProgressColor();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Tying registration to the window means events only reach attached cards; matches needs
        // item, which the adapter sets before adding the view.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);

        // Cancelling here keeps a delete dialog from outliving the card's window.
        if (dialog != null) {
            dialog.cancel();
            dialog = null;
        }
    }

    /**
     * Rebinds text and listeners; the listeners read the item field at click time, not the value
     * it had when bound.
     */
    private void refresh() {
        title.setText(item.name);
        selector.setContentDescription(item.name);
        date.setText(makeDateString(item));
        selector.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                handleGuideClick(item);
            }
        });
        selector.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showDeleteDialog(item);
                // Returning true consumes the long press so no click follows it.
                return true;
            }
        });

        setDownloaded(GuideSet.get().contains(item.id));
    }

    /**
     * Both branches end with the bar hidden and alpha back at 1, clearing any in-progress look
     * left by download events.
     */
    private void setDownloaded(boolean isDownloaded) {
        if (isDownloaded) {
            setDownloadedState(item.productIdentifier);
        } else {
            setInitialState(item);
        }
        guideProgress.setVisibility(View.INVISIBLE);
        toggleTransparency(false);
    }

    private void setGuideProgress(int progress) {
        guideProgress.setProgress(progress);
    }

    private void setProgessMax(int max) {
        guideProgress.setVisibility(View.VISIBLE);
        guideProgress.setMax(max);
    }

    private boolean matches(GuideSaveEvent e) {
        return matches(e.productIdentifier);
    }

    private boolean matches(String productIdentifier) {
        // The event's identifier may be null and then simply fails to match, but the item's own
        // identifier must be non-null.
        return item.productIdentifier.equals(productIdentifier);
    }

    /**
     * Only guides present in the local set get a dialog; for others the long press is still
     * consumed and nothing appears.
     */
    private void showDeleteDialog(GuideItem item) {
        Guide guide = GuideSet.get().get(item.getProductIdentifier());
        if (guide != null) {
            dialog = new DeleteGuideDialog(guide, context).show();
        }
    }

    /**
     * Returns an empty string when there is no item or no start date, so the date line is left
     * blank.
     */
    private String makeDateString(GuideItem item) {
        String dateString = "";
        if (item != null && item.getStartDate() != null) {
            dateString = DateUtil.formatDateTime(context.getApplicationContext(), item.getStartDate());
        }
        return dateString;
    }

    private void handleGuideClick(GuideItem item) {
        presentDetailsView(guideRootView, item);
    }

    private void presentDetailsView(View guideIconView, GuideItem item) {
        if (!GuideSet.get().contains(item.id)) {
            if (item.needsAppUpdate(context)) {
                Toast.makeText(context, Build.getStringUpdateNeeded(context), Toast.LENGTH_LONG).show();
                return;
            }
        } else {
            if (GuideSet.get().getDownloadedWithId(item.id) == null) {
                return;
            }
        }

        // The scale-up animation starts from the card's own bounds: origin (0,0) relative to the
        // view, with its full width and height.
        int offsetX = 0;
        int offsetY = 0;
        int w = guideIconView.getWidth();
        int h = guideIconView.getHeight();
        Bundle opts;

        Intent intent;
        if (GuideSet.get().contains(item.id)) {
            intent = UriLauncher.getIntent("gb://guide/" + item.id, context);
            opts = ActivityOptionsCompat.makeScaleUpAnimation(guideIconView, offsetX, offsetY, w, h).toBundle();
        } else {
            intent = DownloadDetailsActivity.makeIntent(context, item, downloadMethod, category);
            opts = ActivityOptionsCompat.makeScaleUpAnimation(guideIconView, offsetX, offsetY, w, h).toBundle();
        }
        // The context must be an Activity, or this cast fails.
        ActivityCompat.startActivity((Activity) context, intent, opts);
    }

    private void setDownloadedState(String productIdentifier) {
        // Logo and cover come from files inside the local bundle; white text with a black
        // 4-pixel-radius shadow stays readable over the cover image.
        GuideBundle bundle = GuideBundleFactory.get(productIdentifier, context);
        setLogo(guideImage, bundle);
        setGuideImage(guideImageCover, bundle);

        int color = context.getResources().getColor(R.color.white);
        title.setTextColor(color);
        title.setShadowLayer(4f, 0f, 1f, context.getResources().getColor(R.color.black));
        date.setTextColor(color);
        date.setShadowLayer(4f, 0f, 1f, context.getResources().getColor(R.color.black));

        setGuideCoverShadow();
    }

    private void setInitialState(GuideItem item) {
        // Clears the cover so a card redrawn after its guide leaves the set no longer shows it.
        guideImageCover.setImageDrawable(null);

        String path = item.getImage();
        // The logo is only reloaded when the item has a non-empty image path.
        if (!TextUtils.isEmpty(item.getImage())) {
            path = getImageURL(path);
            setLogo(guideImage, path);
        }

        int textColor = context.getResources().getColor(R.color.card_text_main);
        int textColorSub = context.getResources().getColor(R.color.card_text_sub);
        title.setTextColor(textColor);
        // A zero radius removes the text shadow set by the downloaded state.
        title.setShadowLayer(0f, 0f, 0f, 0);
        date.setTextColor(textColorSub);
        date.setShadowLayer(0f, 0f, 0f, 0);

        // Shadow and border are hidden here; the downloaded state shows only the shadow again.
        guideCoverShadow.setVisibility(GONE);
        guideCardBorder.setVisibility(GONE);
    }

    /**
     * Relative paths are rebuilt on the static host from their last segment: "img/logo.png" for
     * product "abc" becomes "<host>/service/abc/logo.png". A path with no slash is used whole,
     * since lastIndexOf gives -1 and the substring starts at 0, and paths starting with http pass
     * through unchanged.
     */
    private String getImageURL(String path) {
        if (!path.startsWith("http")) {
            String fileName = path.substring(path.lastIndexOf("/") + 1);
            String staticHost = Settings.getStaticHost(context);
            path = String.format("%s/service/%s/%s", staticHost, item.getProductIdentifier(), fileName);
        }
        return path;
    }

    /**
     * Shows the row placeholder until the remote image arrives.
     */
    private void setLogo(final ImageView logo, String path) {
        Picasso.with(context.getApplicationContext())
                .load(path)
                .placeholder(R.drawable.guide_icon_placeholder_row)
                .into(logo);
    }

    private void setLogo(final ImageView logo, GuideBundle bundle) {
        Picasso.with(context.getApplicationContext())
                .load(bundle.getFileUri("logo.png"))
                .placeholder(R.drawable.guide_icon_placeholder_row)
                .into(logo);
    }

    /**
     * Scales the cover to the view's size with a centre crop and rounds its corners by
     * base_corner_radius; the null placeholder leaves the view empty while loading.
     */
    private void setGuideImage(ImageViewFastBitmap guideImage, GuideBundle bundle) {
        int radius = (int) context.getResources().getDimension(R.dimen.base_corner_radius);
        Picasso.with(context.getApplicationContext())
                .load(bundle.getFileUri("expo-main.png"))
                .transform(new RoundedTransformation(radius, 0))
                .fit()
                .centerCrop()
                .placeholder((Drawable) null)
                .into(guideImage);
    }

    private void setGuideCoverShadow() {
        guideCoverShadow.setVisibility(VISIBLE);
        guideCoverShadow.setBackgroundResource(R.drawable.card_cover_gradient_overlay);
    }

    private void setProgressColor() {
        // SRC_IN recolours the bar's drawable to card_icon_primary while keeping its shape.
        guideProgress.getProgressDrawable().setColorFilter(context.getResources().getColor(R.color.card_icon_primary), PorterDuff.Mode.SRC_IN);
    }

    private void toggleTransparency(boolean transparent) {
        // The null check covers calls made when the lookups in onFinishInflate were skipped.
        if (guideRootView != null) {
            guideRootView.setAlpha(transparent ? .8f : 1f);
        }
    }
}
