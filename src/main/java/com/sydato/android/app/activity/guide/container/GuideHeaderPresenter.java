/*
 * Supplies a guide header's icon, title and two subtitle lines from persistence. The subtitles
 * come from a stack that each call rebuilds: the guide date is pushed first and the venue's
 * city/state second, so the top holds the location when it exists. getSubtitle1 returns the top
 * entry, getSubtitle2 the one beneath it when both exist, and each clears the stack afterwards so
 * no state carries between calls.
 */
package com.sydato.android.app.activity.guide.container;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.sydato.android.guide.GuideVenue;
import com.sydato.android.persistence.BundlePersistence;
import com.sydato.android.persistence.GuidePersistence;
import com.sydato.android.persistence.Persistence;
import com.sydato.android.persistence.VenuePersistence;
import com.sydato.android.ui.picasso.PicassoImageSourceFactory;
import com.sydato.android.ui.view.ImageSource;
import com.sydato.android.util.GlobalsUtil;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.Stack;

public class GuideHeaderPresenter {

    private final GuidePersistence guidePersistence;
    private final VenuePersistence venuePersistence;
    private final BundlePersistence bundlePersistence;
    /**
     * Scratch storage only; it is rebuilt at the start of each subtitle call and cleared before
     * returning.
     */
    private final Stack<String> descriptionStack = new Stack<>();
    private final long guideId;
    private final String productIdentifier;

    public GuideHeaderPresenter(GuidePersistence guidePersistence, VenuePersistence venuePersistence, BundlePersistence bundlePersistence, long guideId) {
        this.guidePersistence = guidePersistence;
        this.venuePersistence = venuePersistence;
        this.bundlePersistence = bundlePersistence;
        this.guideId = guideId;
        // Read once from the shared GUIDE_PERSISTENCE for this guide, not from the injected
        // guidePersistence.
        productIdentifier = Persistence.GUIDE_PERSISTENCE.get(guideId).getProductIdentifier(guideId);
    }

    public ImageSource<ImageView> getIcon(Picasso picasso) {
        String url = guidePersistence.getIcon(guideId);
        // Hands getImage two ways to fill an ImageView, setting a bundled resource id directly or
        // loading through Picasso sized to fit the view; getImage decides which applies.
        return bundlePersistence.getImage(picasso, new BundlePersistence.SetResource<ImageView>() {
            @Override
            public void setResource(ImageView view, int resource) {
                view.setImageResource(resource);
            }
        }, new PicassoImageSourceFactory.Into<ImageView>() {
            @Override
            public void into(RequestCreator creator, ImageView imageView) {
                creator.into(imageView);
            }
        }, new PicassoImageSourceFactory.Modifier() {
            @Override
            public RequestCreator modify(RequestCreator creator) {
                return creator.fit();
            }
        }, productIdentifier, url);
    }

    public String getTitle() {
        return guidePersistence.getName(guideId);
    }

    public String getSubtitle1(Context context) {
        refreshDescriptionStack(context);
        // With both a date and "Springfield, IL", the stack is [date, "Springfield, IL"] and this
        // returns "Springfield, IL"; with only a date it returns the date; with neither, null.
        String subTitle = descriptionStack.isEmpty() ? null : descriptionStack.pop();
        descriptionStack.clear();
        return subTitle;
    }

    public String getSubtitle2(Context context) {
        refreshDescriptionStack(context);
        String subTitle;
        // With both entries present this returns the date; with one or none it returns null.
        if (descriptionStack.size() < 2) {
            subTitle = null;
        } else {
            // the top entry is subtitle 1; skip it
            descriptionStack.pop();
            subTitle = descriptionStack.pop();
        }
        descriptionStack.clear();
        return subTitle;
    }

    private void refreshDescriptionStack(Context context) {
        descriptionStack.clear();
        GuideVenue venue = venuePersistence.getVenue(guideId);
        // The date comes from the global guide's summary, not from guideId.
        String guideDate = GlobalsUtil.GUIDE.getSummary().getDateString(context);
        String cityState = makeCityStateString(venue);

        if (!TextUtils.isEmpty(guideDate)) {
            descriptionStack.push(guideDate);
        }

        if (!TextUtils.isEmpty(cityState)) {
            descriptionStack.push(cityState);
        }
    }

    @SuppressWarnings({"StringConcatenationMissingWhitespace", "ConstantConditions"})
    public static String makeCityStateString(GuideVenue venue) {
        String city = venue.getCity();
        String state = venue.getState();

        String address = null;
        if (TextUtils.isEmpty(city)) {
            if (!TextUtils.isEmpty(state)) {
                address = state;
            }
        } else {
            if (TextUtils.isEmpty(state)) {
                address = city;
            } else {
                address = String.format("%s, %s", city, state);
            }
        }

        return address;

    }
}
