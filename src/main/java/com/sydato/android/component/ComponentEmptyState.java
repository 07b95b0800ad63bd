/*
 * Builds an empty-state column entirely in the constructor from styled attributes, adding an icon,
 * title, subtitle and button in that order, each only when its attribute is set. A running
 * topMargin carries spacing from one optional child to the next, so each text view's gap depends
 * on what sits above it. The title, subtitle and button views are kept for the setters and the
 * getter.
 */
package com.sydato.android.component;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.controller.Build;
import com.sydato.android.util.DimensionUtil;
import com.sydato.android.util.DrawableUtil;

/**
 * An empty state view with an optional icon, title, subtitle, and button.
 */
public class ComponentEmptyState extends LinearLayout {

    TextView titleTextView;
    TextView subtitleTextView;
    ComponentButton button;

    public ComponentEmptyState(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ComponentEmptyState);
        String title;
        String subtitle;
        int iconId;
        int iconResId;
        String label;
        try {
            // Attributes are read by styleable index: 0 title, 1 subtitle, 2 tinted icon, 3
            // untinted icon, 4 button label; a resource id of 0 means unset.
            title = a.getString(0);
            subtitle = a.getString(1);
            iconId = a.getResourceId(2, 0);
            iconResId = a.getResourceId(3, 0);
            label = a.getString(4);
        } finally {
            a.recycle();
        }

        // Gap in dp above the next text view: 0 with nothing above, 16 after the icon, 4 after the
        // title.
        int topMargin = 0;

        if (iconId != 0 || iconResId != 0) {
            // An ImageView to display the empty view's icon.
            final ImageView imageView = new ImageView(getContext());
            // The untinted icon is used only when Build.isNormal holds; otherwise iconId is used.
            // If only iconResId is set and isNormal is false, neither branch runs, yet the
            // ImageView is still added with no drawable and the 16 dp gap still applies.
            if (Build.isNormal(getContext()) && iconResId != 0) {
                // Prefer the vector drawable; fall back to the plain drawable if it can't be found.
                try {
                    imageView.setImageDrawable(DrawableUtil.createVectorDrawable(getContext(), iconResId));
                } catch (Resources.NotFoundException e) {
                    imageView.setImageDrawable(ContextCompat.getDrawable(getContext(), iconResId));
                }
            } else if (iconId != 0) {
                try {
                    // Tinted with the secondary icon color; if the vector lookup throws
                    // NotFoundException, the same resource is tinted as a plain drawable.
                    imageView.setImageDrawable(DrawableUtil.createVectorDrawable(getContext(), iconId, R.color.app_bgd_icon_secondary));
                } catch (Resources.NotFoundException e) {
                    imageView.setImageDrawable(DrawableUtil.tint(getContext(), iconId, R.color.app_bgd_icon_secondary));
                }
            }

            imageView.setBackgroundColor(getResources().getColor(R.color.transparent));
            addView(imageView);

            topMargin = 16;
        }

        if (!TextUtils.isEmpty(title)) {
            // A TextView for the title text element.
            final TextView textView = new TextView(new ContextThemeWrapper(context, R.style.EmptyViewText_Main), null);
            textView.setBackgroundColor(getResources().getColor(R.color.transparent));
            textView.setText(title);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Icon plus title gives 16 dp and title alone gives 0, converted to pixels for the
            // screen density.
            params.topMargin = DimensionUtil.dpToPx(getContext(), topMargin);
            textView.setLayoutParams(params);
            addView(textView);

            titleTextView = textView;
            topMargin = 4;
        }

        if (!TextUtils.isEmpty(subtitle)) {
            // A TextView for the subtitle text element.
            final TextView textView = new TextView(new ContextThemeWrapper(context, R.style.EmptyViewText_Sub), null);
            textView.setBackgroundColor(getResources().getColor(R.color.transparent));
            textView.setText(subtitle);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // 4 dp under a title; with no title it stays 16 dp after an icon, or 0.
            params.topMargin = DimensionUtil.dpToPx(getContext(), topMargin);
            textView.setLayoutParams(params);
            addView(textView);

            subtitleTextView = textView;
        }

        if (!TextUtils.isEmpty(label)) {
            // A text button.
            final ComponentButton button = new ComponentButton(new ContextThemeWrapper(context, R.style.Button_Primary_Small), null);
            button.setText(label);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Taken from a dimension resource rather than topMargin, so the button's gap is the
            // same whatever precedes it.
            params.topMargin = getResources().getDimensionPixelSize(R.dimen.base_v_padding);
            button.setLayoutParams(params);
            addView(button);

            this.button = button;
        }

        setOrientation(LinearLayout.VERTICAL);
        setPadding(getResources().getDimensionPixelSize(R.dimen.base_h_padding), 0, getResources().getDimensionPixelSize(R.dimen.base_h_padding), getResources().getDimensionPixelSize(R.dimen.base_v_padding));
        // The standard gravity attribute positions the children, defaulting to CENTER when it is
        // absent.
        setGravity(
          context.obtainStyledAttributes(attrs, new int[] { android.R.attr.gravity }).getInt(0, Gravity.CENTER)
        );
    }

    public void setTitle(String text) {
        // titleTextView is null unless a title was set at inflation, in which case this throws
        // NullPointerException.
        titleTextView.setText(text);
    }

    public void setSubtitle(String text) {
        // The same precondition holds for the subtitle.
        subtitleTextView.setText(text);
    }

    public View getButton() {
        // Null when no button label attribute was set.
        return button;
    }
}
