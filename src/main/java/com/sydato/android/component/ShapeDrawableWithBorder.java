/*
 * Draws the shape with the drawable's own paint. When the stroke width is positive, it draws the
 * shape again as an outline with a separate anti-aliased stroke paint, shrunk so the outline stays
 * inside the bounds. Each setter invalidates at once so the change is redrawn.
 */
package com.sydato.android.component;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;

/**
 * Shape drawable that also draws a border of the given width and color around its shape.
 */
public class ShapeDrawableWithBorder extends ShapeDrawable {

    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ShapeDrawableWithBorder(Shape shape) {
        super(shape);
        strokePaint.setStyle(Paint.Style.STROKE);
        // A width of 0 disables the border in onDraw until setStrokeWidth gives a positive value.
        strokePaint.setStrokeWidth(0);
    }

    public void setStrokeWidth(int strokeWidth) {
        strokePaint.setStrokeWidth(strokeWidth);
        invalidateSelf();
    }

    public void setStrokeColor(int strokeColor) {
        strokePaint.setColor(strokeColor);
        invalidateSelf();
    }

    @Override
    protected void onDraw(Shape shape, Canvas canvas, Paint paint) {
        shape.draw(canvas, paint);
        if (strokePaint.getStrokeWidth() > 0) {
            // The border is drawn inside the bounds: the shape is shrunk by half the stroke width.
            float inset = strokePaint.getStrokeWidth() / 2;
            canvas.save();
            canvas.translate(inset, inset);
            // A 100 by 100 shape with stroke 4 gets inset 2 and scale 0.96. The outline is then
            // centred on the line from 2 to 98 and, since its width is scaled by 0.96 too, stays
            // within 0 to 100.
            canvas.scale((shape.getWidth() - 2 * inset) / shape.getWidth(), (shape.getHeight() - 2 * inset) / shape.getHeight());
            shape.draw(canvas, strokePaint);
            canvas.restore();
        }
    }
}
