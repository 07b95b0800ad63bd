/*
 * View helpers: dp and pixel conversion through DimensionUtil, a two-half card flip animation,
 * setting or hiding text views, and loading images with Picasso. All image loads go through load,
 * which applies fitting, cropping and an optional transformation before the request is sent into
 * the view.
 */
package com.sydato.android.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

import java.io.File;

public class ViewUtils {

    /**
     * Each half of a flip takes 150 ms, so a whole flip takes 300 ms.
     */
    private static final long FLIP_HALF_DURATION = 150;

    /** Called when a card flip is half done and the card is edge-on, to swap what it shows. */
    public interface FlipListener {
        void onHalfway();
    }

    /** Pixels to dp. */
    public static int dp(int px, Context context) {
        // The result is rounded to the nearest whole dp.
        return Math.round(DimensionUtil.pxToDp(context, px));
    }

    /** Dp to pixels. */
    public static int px(int dp, Context context) {
        return DimensionUtil.dpToPx(context, dp);
    }

    /** Turns the image edge-on, lets the listener change it, and turns it back. */
    public static void cardFlip(final ImageView imageView, final FlipListener listener) {
        // Cancelling and resetting makes a flip started during another flip begin again from the
        // front.
        imageView.animate().cancel();
        imageView.setRotationY(0);
        imageView.animate().rotationY(90).setDuration(FLIP_HALF_DURATION).withEndAction(new Runnable() {
            @Override
            public void run() {
                listener.onHalfway();
                // Jumping to -90 keeps the turn going in the same direction, so the second half
                // looks like the back coming round rather than the card turning back.
                imageView.setRotationY(-90);
                imageView.animate().rotationY(0).setDuration(FLIP_HALF_DURATION).start();
            }
        }).start();
    }

    /** Sets the text of the parent's text view; an empty text hides the view when hideIfEmpty. */
    public static void setText(View parent, String text, int textViewId, boolean hideIfEmpty) {
        TextView textView = (TextView) parent.findViewById(textViewId);
        // With hideIfEmpty false, an empty or null text still makes the view visible, showing no
        // text.
        if (TextUtils.isEmpty(text) && hideIfEmpty) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
        }
    }

    /**
     * Shows the text in the text color, or, when it is empty, the placeholder (as the hint) in the
     * placeholder color.
     */
    public static void setViewText(TextView view, String text, String placeholder, int textColor, int placeholderColor) {
        // A TextView shows its hint only while its text is empty, so the placeholder color applies
        // only then.
        view.setText(text);
        view.setHint(placeholder);
        view.setTextColor(textColor);
        view.setHintTextColor(placeholderColor);
    }

    public static void setUniqueViewId(View view) {
        view.setId(View.generateViewId());
    }

    /**
     * Loads the image at the url into the parent's image view, which is hidden when there is no
     * url. The tag (when not null) tags the Picasso request.
     */
    public static void setImage(Object tag, View parent, String url, int imageViewId, boolean fit, Transformation transformation) {
        ImageView imageView = (ImageView) parent.findViewById(imageViewId);
        imageView.setVisibility(TextUtils.isEmpty(url) ? View.GONE : View.VISIBLE);
        setImage(tag, imageView, url, fit, false, transformation);
    }

    /**
     * Loads the image at the url (none clears the view). With fit the image is scaled to the view,
     * cropped to fill it when centerCrop and kept whole otherwise.
     */
    public static void setImage(Object tag, ImageView imageView, String url, boolean fit, boolean centerCrop, Transformation transformation) {
        // An empty url is passed to Picasso as null.
        RequestCreator creator = Picasso.with(imageView.getContext()).load(TextUtils.isEmpty(url) ? null : url);
        if (tag != null) {
            creator.tag(tag);
        }
        load(creator, imageView, fit, centerCrop, transformation);
    }

    public static void setImage(ImageView imageView, File file, boolean fit, boolean centerCrop, Transformation transformation) {
        load(Picasso.with(imageView.getContext()).load(file), imageView, fit, centerCrop, transformation);
    }

    private static void load(RequestCreator creator, ImageView imageView, boolean fit, boolean centerCrop, Transformation transformation) {
        // centerCrop and centerInside are set only together with fit, which gives Picasso the
        // target size they need.
        if (fit) {
            creator.fit();
            if (centerCrop) {
                creator.centerCrop();
            } else {
                creator.centerInside();
            }
        }
        if (transformation != null) {
            creator.transform(transformation);
        }
        // into starts the request; a tag set on it lets Picasso pause or cancel tagged requests
        // together.
        creator.into(imageView);
    }
}
