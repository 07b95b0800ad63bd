/*
 * A row showing a track's name with its icon tinted in the track's color. bind fills the row. A
 * click opens ScheduleActivity for that track and then notifies an optional Listener, which
 * TracksDialog uses to close itself. The static getColor helper turns a track's hex value into a
 * color int.
 */
package com.sydato.android.app.activity.guide.details.session;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.app.activity.ScheduleActivity;
import com.sydato.android.guide.GuideTrack;

public class TrackView extends LinearLayout implements View.OnClickListener {

    private TextView nameView;
    private ImageView iconView;

    private GuideTrack track;

    /**
     * Any exception from parsing, such as a missing or malformed hex value or a null track, yields
     * Color.TRANSPARENT. For example, "#FF0000" gives opaque red.
     */
    public static int getColor(GuideTrack track) {
        int color = Color.TRANSPARENT;
        try {
            color = Color.parseColor(track.getHexValue());
        } catch (Exception e) {
            // hex value was missing or invalid
        }
        return color;
    }

    public static interface Listener {

        void onClick(GuideTrack track);
    }

    private Listener listener;

    public TrackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The child views are only found here, so bind must not be called before inflation
        // finishes.
        iconView = (ImageView) findViewById(R.id.icon);
        nameView = (TextView) findViewById(R.id.name);
    }

    public void bind(GuideTrack track) {
        this.track = track;

        int color = TrackView.getColor(track);
        nameView.setText(track.getName());
        // The old filter is cleared before the track color is applied with MULTIPLY, so the icon's
        // pixels are scaled by that color.
        iconView.setColorFilter(null);
        iconView.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // The activity starts before the listener runs, so a listener that closes a dialog does
        // not stop the navigation.
        ScheduleActivity.start(getContext(), track);
        if (listener != null) {
            listener.onClick(track);
        }
    }

}
