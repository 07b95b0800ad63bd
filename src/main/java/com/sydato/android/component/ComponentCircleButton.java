/*
 * ComponentButton variant with an oval background. It overrides refreshBackground to pass a
 * dithered, anti-aliased oval ShapeDrawableWithBorder to RippleUtil, with the same state-based
 * colors, border, radius and alpha. The superclass constructor calls refresh, so this override
 * already runs during construction; the fields it reads are assigned there before that call.
 */
package com.sydato.android.component;

import android.content.Context;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;

import com.sydato.android.util.RippleUtil;

public class ComponentCircleButton extends ComponentButton {

    public ComponentCircleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void refreshBackground() {
        // A new oval drawable is built on every refresh, so a selection change gets fresh colors.
        ShapeDrawableWithBorder shapeDrawable = new ShapeDrawableWithBorder(new OvalShape());
        shapeDrawable.getPaint().setDither(true);
        shapeDrawable.getPaint().setAntiAlias(true);

        RippleUtil.setBackgroundCompat(
                this,
                shapeDrawable,
                null,
                isSelected() ? colorSelected : color,
                isSelected() ? borderColorSelected : borderColor,
                isSelected() ? rippleColorSelected : rippleColor,
                cornerRadius,
                borderWidth,
                alpha
        );
    }
}
