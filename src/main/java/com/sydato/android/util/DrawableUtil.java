package com.sydato.android.util;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.content.ContextCompat;

public class DrawableUtil {

    /** Tints the drawable itself (so callers may ignore the result) and returns it; null stays null. */
    public static Drawable tint(Drawable drawable, int color) {
        if (drawable == null) {
            return null;
        }
        drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return drawable;
    }

    /** A fresh copy of the drawable resource tinted with the color resource. */
    public static Drawable tint(Context context, int drawableRes, int colorRes) {
        return tint(ContextCompat.getDrawable(context, drawableRes).mutate(), ContextCompat.getColor(context, colorRes));
    }

    public static VectorDrawableCompat createVectorDrawable(Context context, int drawableRes) {
        return createVectorDrawable(context, drawableRes, null);
    }

    /** Loads a vector drawable resource; tinted when a color resource is given. */
    public static VectorDrawableCompat createVectorDrawable(Context context, int drawableRes, Integer colorRes) {
        VectorDrawableCompat drawable = VectorDrawableCompat.create(context.getResources(), drawableRes, context.getTheme());
        if (colorRes != null) {
            drawable.setTint(ContextCompat.getColor(context, colorRes));
        }
        return drawable;
    }
}
