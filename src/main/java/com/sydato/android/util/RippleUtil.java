/*
 * Builds a view background that shows press feedback. On API 21 and up the base drawable is
 * wrapped in a RippleDrawable tinted with the pressed color; below that, a StateListDrawable swaps
 * in a recolored copy while pressed. The base is a caller's ShapeDrawableWithBorder or
 * LayerDrawable recolored in place, or else a new rectangular GradientDrawable. Each public
 * overload funnels into the nine-argument setBackgroundCompat. There, -1 marks pressedColor,
 * cornerRadius and strokePixels as unset, and a transparency of 1 leaves alpha untouched.
 */
package com.sydato.android.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.View;

import com.sydato.android.R;
import com.sydato.android.component.ShapeDrawableWithBorder;

public class RippleUtil {

    public static void setBackgroundCompat(View view, int backColor, int strokeColor,
                                           int pressedColor, float cornerRadius, int strokePixels) {
        // No existing drawable is passed, so this always builds a new GradientDrawable at full
        // opacity.
        setBackgroundCompat(view, null, null, backColor, strokeColor, pressedColor, cornerRadius, strokePixels, 1);
    }

    public static void setBackgroundCompat(View view, ShapeDrawableWithBorder existingDrawable, int backColor, int strokeColor) {
        // backColor fills both the background and stroke slots, and the given strokeColor is
        // forwarded in the pressedColor position. strokePixels is -1, so the drawable's existing
        // stroke is left as it is.
        setBackgroundCompat(view, existingDrawable, null, backColor, backColor, strokeColor, -1, -1, 1);
    }

    public static void setBackgroundCompat(View view, LayerDrawable existingLayer, int backColor, int strokeColor) {
        setBackgroundCompat(view, null, existingLayer, backColor, backColor, strokeColor, -1, -1, 1);
    }

    public static void setBackgroundCompat(View view, ShapeDrawableWithBorder existingDrawable, LayerDrawable existingLayer,
                                           int backColor, int strokeColor, int pressedColor,
                                           float cornerRadius, int strokePixels, float transparency) {
        Drawable background = getBackgroundCompat(view.getContext(), existingDrawable, existingLayer,
                                                    backColor, strokeColor, pressedColor, cornerRadius, strokePixels, transparency);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            view.setBackground(background);
        } else {
            view.setBackgroundDrawable(background);
        }
    }

    private static Drawable getBackgroundCompat(Context context, ShapeDrawableWithBorder existingDrawable, LayerDrawable existingLayerDrawable,
                                                int backColor, int strokeColor, int pressedColor,
                                                float cornerRadius, int strokePixels, float transparency) {

        // -1 is also the int value of opaque white, so opaque white cannot be requested as the
        // pressed color. It is replaced by a translucent dark color on bright backgrounds and a
        // translucent white on dark ones.
        if (pressedColor == -1) {
            pressedColor = context.getResources().getColor(ColorUtil.isBright(backColor) ?
                    R.color.mostly_trans_black : R.color.half_trans_white);
        }
        // All three colors get the same alpha scale, so the pressed state fades along with the
        // background.
        if (transparency != 1) {
            backColor = ColorUtil.adjustAlpha(backColor, transparency);
            strokeColor = ColorUtil.adjustAlpha(strokeColor, transparency);
            pressedColor = ColorUtil.adjustAlpha(pressedColor, transparency);
        }
        Drawable background;

        // Reused drawables are recolored in place, so every view sharing that instance changes
        // color too.
        if (existingDrawable != null) {
            background = existingDrawable;
            existingDrawable.getPaint().setColor(backColor);
            if (strokePixels != -1) {
                existingDrawable.setStrokeWidth(strokePixels);
                existingDrawable.setStrokeColor(strokeColor);
            }
        } else if (existingLayerDrawable != null) {
            background = existingLayerDrawable;
            // The layer drawable must hold a ShapeDrawableWithBorder at index 1, or this cast
            // fails.
            ShapeDrawableWithBorder drawable = (ShapeDrawableWithBorder)
                    ((LayerDrawable) background).getDrawable(1);
            drawable.getPaint().setColor(backColor);
            if (strokePixels != -1) {
                drawable.setStrokeWidth(strokePixels);
                drawable.setStrokeColor(strokeColor);
            }
        } else {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.RECTANGLE);
            if (cornerRadius != -1) {
                drawable.setCornerRadius(cornerRadius);
            }
            drawable.setColor(backColor);
            if (strokePixels != -1) {
                drawable.setStroke(strokePixels, strokeColor);
            }
            background = drawable;
        }

        Drawable result;

        if (Build.VERSION.SDK_INT >= 21) {
                result = new RippleDrawable(ColorStateList.valueOf(pressedColor), background, null);
        } else {
            //for pre-lollipop, manually do the lollipop's press state
            Drawable normalDrawable = background.getConstantState().newDrawable();
            float colorChangeAmount =
                    Float.parseFloat(context.getResources().getString(R.string.button_pressed_lighten_darken_amount));
            int darkenedBackColor = ColorUtil.darkenColorByAmount(backColor, colorChangeAmount, true);
            int lightenedBackColor = ColorUtil.lightenColorByAmount(backColor, colorChangeAmount, true);
            if (normalDrawable instanceof ShapeDrawable) {
                ((ShapeDrawable) normalDrawable.mutate()).getPaint()
                        .setColor(ColorUtil.isBright(backColor) ? darkenedBackColor : lightenedBackColor);
            } else if (normalDrawable instanceof GradientDrawable) {
                ((GradientDrawable) normalDrawable.mutate())
                        .setColor(ColorUtil.isBright(backColor) ? darkenedBackColor : lightenedBackColor);
            }

            // StateListDrawable uses the first matching state, so the empty catch-all must come
            // after the pressed state or it would always win.
            StateListDrawable pressedDrawable = new StateListDrawable();
            pressedDrawable.addState(new int[]{android.R.attr.state_pressed}, normalDrawable);
            pressedDrawable.addState(new int[]{}, background);
            result = pressedDrawable;
        }

        return result;

    }
}
