/*
 * Draws a row of filled track-colour circles, each with a faint outline, placed leftward from
 * three quarters of the view's width. Up to five colours are all drawn. With more than five, only
 * the first four are drawn, and a tinted "more" icon fills the fifth slot. Radius, margin and the
 * outline paint are set in onSizeChanged, so drawing depends on a size having been assigned first.
 */
package com.sydato.android.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;
import android.view.View;

import com.sydato.android.R;

import java.util.ArrayList;
import java.util.List;

public class TrackColorCircles extends View {

    /**
     * The most circles drawn before the fifth slot becomes the "more" icon.
     */
    private static final int MAX_NUM_TACKS = 5;

    private final static int MAX_NUM_TRACK_COLUMNS = 5;

    private static final int MAX_NUM_TRACK_ROWS = 1;

    /**
     * One anti-aliased fill Paint per colour, in the order given.
     */
    private final List<Paint> colors = new ArrayList<>();

    protected float radius;

    protected float margin;

    protected Paint strokePaint;

    public TrackColorCircles(Context context) {
        super(context);
    }

    public TrackColorCircles(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TrackColorCircles(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Replaces every previous colour, then redraws. The list size decides whether the overflow
     * icon is used.
     */
    public void setColors(List<Integer> colors) {
        this.colors.clear();
        for (Integer color : colors) {
            addColor(color);
        }
        invalidate();
    }

    private void addColor(int color) {
        Paint circle = new Paint();
        circle.setColor(color);
        circle.setAntiAlias(true);
        circle.setStyle(Paint.Style.FILL);
        colors.add(circle);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        radius = this.getContext().getResources().getDimension(R.dimen.schedule_track_circle_radius);
        // The margin equals the radius.
        margin = radius;
        strokePaint = new Paint();
        // A translucent black outline, with its width taken from the keyline dimension.
        strokePaint.setColor(0x1a000000);
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(getResources().getDimension(R.dimen.base_keyline_width));
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (colors.size() <= MAX_NUM_TACKS) {
            for (int i = 0; i < colors.size(); i++) {
                drawCircle(canvas, i, radius);
            }
        } else { // Plus sign
            // Four circles fill slots 0 to 3, and the icon takes slot 4.
            for (int i = 0; i < 4; i++) {
                drawCircle(canvas, i, radius);
            }
            drawPlus(canvas, radius, 4);
        }
    }

    private void drawCircle(Canvas canvas, int i, float radius) {
        float[] center = getCircleCenter(i, canvas.getWidth());
        strokePaint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawCircle(center[0], center[1], radius, colors.get(i));
        canvas.drawCircle(center[0], center[1], radius, strokePaint);
    }

    private void drawPlus(Canvas canvas, float radius, int i) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outHeight = (int) radius * 2;
        options.outWidth = (int) radius * 2;
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_row_tracks_more, options);

        Paint white = new Paint();
        // The SRC_IN filter recolours the icon's opaque pixels with the row_icon_secondary colour.
        white.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.row_icon_secondary), PorterDuff.Mode.SRC_IN));

        float[] center = getCircleCenter(i, canvas.getWidth());
        // Shifting by half the bitmap size centres the icon on the slot's centre point.
        center[0] -= bmp.getWidth() / 2;
        center[1] -= bmp.getHeight() / 2;
        canvas.drawBitmap(bmp, center[0], center[1], white);

    }

    private float[] getCircleCenter(int i, int width) {
        if(i >= MAX_NUM_TRACK_COLUMNS) {
            return null;
        } else {
            // i / 5 is 0 for every index that reaches here, so all circles sit in one row.
            int row = i / 5;
            // x steps left by three radii per slot; y is radius plus the row offset. For example,
            // with width 400 and radius 10, slot 0 is at x 300, slot 1 at 270 and slot 4 at 180,
            // all at y 10.
            return new float[] {
                    width * 3 / 4 - i * radius * 3,
                    radius + row * (radius * 2 + margin)
            };
        }
    }

}
