/*
 * Text view drawn as a button with two sets of colors, one for the normal state and one for the
 * selected state, read from XML attributes with resource colors as defaults. refresh picks the set
 * that matches isSelected. It then applies the background through RippleUtil (fill, border,
 * ripple, corner radius, alpha), tints the compound drawables and sets the text color. setSelected
 * refreshes automatically, but the setters only store values, so callers must call refresh to see
 * a change.
 */
package com.sydato.android.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;

import com.sydato.android.R;
import com.sydato.android.util.DrawableUtil;
import com.sydato.android.util.RippleUtil;

public class ComponentButton extends AppCompatTextView {

    protected int color;
    protected int colorSelected;
    protected int textColor;
    protected int textColorSelected;
    protected int drawableColor;
    protected int drawableColorSelected;
    protected int borderColor;
    protected int borderColorSelected;
    protected int rippleColor;
    protected int rippleColorSelected;
    protected int borderWidth;
    protected float cornerRadius;
    protected float alpha;

    /**
     * This constructor reads no attributes and does not refresh, so every color stays 0 and alpha
     * stays 0 until they are set and refresh is called.
     */
    public ComponentButton(Context context) {
        super(context);
    }

    public ComponentButton(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ComponentButton);
        try {
            // A missing attribute falls back to the primary resource color for the normal state
            // and the secondary one for the selected state; ripple colors default to white.
            this.color                  = typedArray.getColor(R.styleable.ComponentButton_backgroundColor, getContext().getResources().getColor(R.color.button_primary_bgd));
            this.colorSelected          = typedArray.getColor(R.styleable.ComponentButton_backgroundSelectedColor, getContext().getResources().getColor(R.color.button_secondary_bgd));
            this.textColor              = typedArray.getColor(R.styleable.ComponentButton_textColor, getContext().getResources().getColor(R.color.button_primary_text));
            this.textColorSelected      = typedArray.getColor(R.styleable.ComponentButton_textColorSelected, getContext().getResources().getColor(R.color.button_secondary_text));
            this.drawableColor          = typedArray.getColor(R.styleable.ComponentButton_drawableColor, getContext().getResources().getColor(R.color.button_primary_text));
            this.drawableColorSelected  = typedArray.getColor(R.styleable.ComponentButton_drawableColorSelected, getContext().getResources().getColor(R.color.button_secondary_text));
            this.borderColor            = typedArray.getColor(R.styleable.ComponentButton_borderColor, getContext().getResources().getColor(R.color.button_primary_border));
            this.borderColorSelected    = typedArray.getColor(R.styleable.ComponentButton_borderColorSelected, getContext().getResources().getColor(R.color.button_secondary_border));
            this.rippleColor            = typedArray.getColor(R.styleable.ComponentButton_rippleColor, Color.WHITE);
            this.rippleColorSelected    = typedArray.getColor(R.styleable.ComponentButton_rippleColorSelected, Color.WHITE);
            this.borderWidth            = typedArray.getDimensionPixelSize(R.styleable.ComponentButton_borderWidth, 0);
            // Read as a whole pixel size and stored as a float.
            this.cornerRadius           = typedArray.getDimensionPixelSize(R.styleable.ComponentButton_cornerRadius, 0);
            this.alpha                  = typedArray.getFloat(R.styleable.ComponentButton_buttonAlpha, 1);
        } finally {
            typedArray.recycle();
        }

        // Reads the standard android gravity attribute separately; when it is absent the text is
        // centered.
        typedArray = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.gravity });
        setGravity(typedArray.getInt(0, Gravity.CENTER));

        // Applies the attribute values at once, so the button is drawn styled from the start.
        refresh();
    }

    @Override
    public void setSelected(boolean selected) {
        // Refresh runs after super so that isSelected already returns the new state.
        super.setSelected(selected);
        refresh();
    }

    public void refreshBackground() {
        // The null shape arguments leave the shape to RippleUtil; the circle subclass passes an
        // oval here instead.
        RippleUtil.setBackgroundCompat(
                this,
                null,
                null,
                isSelected() ? colorSelected : color,
                isSelected() ? borderColorSelected : borderColor,
                isSelected() ? rippleColorSelected : rippleColor,
                cornerRadius,
                borderWidth,
                alpha
        );
    }

    public void refreshDrawableColor() {
        // The four entries are left, top, right and bottom, and each one is tinted with the same
        // state color.
        if (getCompoundDrawables() != null && getCompoundDrawables().length >= 4) {
            setCompoundDrawablesWithIntrinsicBounds(
                    DrawableUtil.tint(getCompoundDrawables()[0], isSelected() ? drawableColorSelected : drawableColor),
                    DrawableUtil.tint(getCompoundDrawables()[1], isSelected() ? drawableColorSelected : drawableColor),
                    DrawableUtil.tint(getCompoundDrawables()[2], isSelected() ? drawableColorSelected : drawableColor),
                    DrawableUtil.tint(getCompoundDrawables()[3], isSelected() ? drawableColorSelected : drawableColor)
            );
        }
    }

    public void refresh() {
        refreshBackground();
        refreshDrawableColor();
        setTextColor(isSelected() ? textColorSelected : textColor);
    }

    /**
     * Gives the normal and selected states the same fill, border and text colors, so selecting the
     * button no longer changes them; ripple and drawable colors are untouched, and nothing is
     * redrawn until refresh.
     */
    public void setColors(int color, int borderColor, int textColor) {
        setColor(color);
        setColorSelected(color);

        setBorderColor(borderColor);
        setBorderColorSelected(borderColor);

        // Text colors have no setters of their own, so they are assigned directly.
        this.textColor = textColor;
        this.textColorSelected = textColor;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setColorSelected(int colorSelected) {
        this.colorSelected = colorSelected;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
    }

    public void setBorderColorSelected(int borderColorSelected) {
        this.borderColorSelected = borderColorSelected;
    }

    public void setRippleColor(int rippleColor) {
        this.rippleColor = rippleColor;
    }

    public void setRippleColorSelected(int rippleColorSelected) {
        this.rippleColorSelected = rippleColorSelected;
    }

    public void setDrawableColor(int drawableColor) {
        this.drawableColor = drawableColor;
    }

    public void setDrawableColorSelected(int drawableColorSelected) {
        this.drawableColorSelected = drawableColorSelected;
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
    }

    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    public void setButtonAlpha(float alpha) {
        this.alpha = alpha;
    }
}
