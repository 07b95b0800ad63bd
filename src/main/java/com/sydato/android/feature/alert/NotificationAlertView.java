/*
 * Shows how many alerts are unread in a rounded bubble with a triangular stem on top. The count
 * comes from the alert event cache, and the stem's width and position decide the top padding and
 * where the stem is drawn. While attached, the view listens on the EventBus: a sticky push event
 * brings a fading refresh and is then removed, and a read change brings a plain refresh. Callers
 * place the bubble with setAnchorViewInfo or setHorizontalMarginDp, and both need
 * MarginLayoutParams from the parent.
 */
package com.sydato.android.feature.alert;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.sydato.android.R;
import com.sydato.android.cache.ActivityFeedEventCache;
import com.sydato.android.util.DimensionUtil;
import com.sydato.android.util.GlobalsUtil;

import de.greenrobot.event.EventBus;

/**
 * Speech bubble telling the signed-in user how many alerts are unread, with its stem pointing up at
 * the anchor (the avatar). It shows only while there are unread alerts.
 */
public class NotificationAlertView extends AppCompatTextView {

    /**
     * Where the bubble points: at the anchor view itself, or, for an anchor elsewhere (e.g. in the
     * toolbar), at a stem of the given width that starts offsetLeft left of the bubble's end, with
     * the bubble moved offsetBottom down (pixels). The bubble's end lines up with the anchor's.
     */
    public static class AnchorViewInfo {

        public enum ALIGNMENT {
            END
        }

        private final View anchorView;
        private final int offsetLeft;
        private final int offsetBottom;
        private final int stemWidth;

        public AnchorViewInfo(ALIGNMENT alignment, View anchorView) {
            this.anchorView = anchorView;
            this.offsetLeft = 0;
            this.offsetBottom = 0;
            this.stemWidth = 0;
        }

        public AnchorViewInfo(ALIGNMENT alignment, int anchorRight, int offsetLeft, int offsetBottom, int stemWidth) {
            this.anchorView = null;
            this.offsetLeft = offsetLeft;
            this.offsetBottom = offsetBottom;
            this.stemWidth = stemWidth;
        }
    }

    /**
     * Padding on every side of the text, in dp; the top also gets the stem's height on top of it.
     */
    private static final int PADDING_DP = 12;
    private static final int CORNER_DP = 4;
    /**
     * Default stem width; the stem's height is always half its width.
     */
    private static final int STEM_WIDTH_DP = 16;
    /**
     * Fade-in length in milliseconds.
     */
    private static final long ANIMATION_DURATION = 300;

    /**
     * Paint, path and rect are reused on every draw so onDraw allocates nothing.
     */
    private final Paint bubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path stemPath = new Path();
    private final RectF bubbleRect = new RectF();
    private final int padding;
    /**
     * Distance in pixels from the bubble's right edge to the stem tip; onDraw puts the tip at
     * getWidth() minus this.
     */
    private int stemCenterFromEnd;
    /**
     * Also sets the stem's height and the extra top padding, so every change is followed by
     * updatePadding.
     */
    private int stemWidth;

    public NotificationAlertView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bubblePaint.setColor(ContextCompat.getColor(context, R.color.highlight_bgd));
        setTextColor(ContextCompat.getColor(context, R.color.highlight_text_main));
        // At density 2: padding 24, stem 32, so the tip sits 24 + 16 = 40px from the right edge
        // and the stem's right side lines up with the text padding.
        padding = DimensionUtil.dpToPx(context, PADDING_DP);
        stemWidth = DimensionUtil.dpToPx(context, STEM_WIDTH_DP);
        stemCenterFromEnd = padding + stemWidth / 2;
        updatePadding();
        // Stays hidden until refresh finds unread alerts.
        setVisibility(GONE);
    }

    public void setAnchorViewInfo(AnchorViewInfo anchorViewInfo) {
        // With an anchor view, the bubble is placed through margins measured from window
        // locations, so this must run after layout; before layout, widths and locations are zero.
        if (anchorViewInfo.anchorView != null) {
            View anchor = anchorViewInfo.anchorView;
            int[] anchorLocation = new int[2];
            int[] parentLocation = new int[2];
            anchor.getLocationInWindow(anchorLocation);
            ((View) getParent()).getLocationInWindow(parentLocation);
            // Anchor's right and bottom edges relative to the parent. Example: parent at x 0 with
            // width 1080, anchor at x 900 with width 120, gives anchorRight 1020 and an end margin
            // of 60.
            int anchorRight = anchorLocation[0] + anchor.getWidth() - parentLocation[0];
            int anchorBottom = anchorLocation[1] + anchor.getHeight() - parentLocation[1];
            // The end margin lines up the bubble's right edge with the anchor's right edge, and
            // the top margin puts the stem tip at the anchor's bottom.
            setMargins(((View) getParent()).getWidth() - anchorRight, anchorBottom);
            stemWidth = DimensionUtil.dpToPx(getContext(), STEM_WIDTH_DP);
            // Because the right edges match, half the anchor's width from the end puts the tip
            // under the anchor's center.
            stemCenterFromEnd = anchor.getWidth() / 2;
        } else {
            stemWidth = anchorViewInfo.stemWidth;
            // Example: offsetLeft 20 and stemWidth 30 put the tip 35px from the right edge.
            stemCenterFromEnd = anchorViewInfo.offsetLeft + stemWidth / 2;
            // A translation rather than a margin, so the top margin set by layout stays as it is.
            setTranslationY(anchorViewInfo.offsetBottom);
        }
        // The stem width may have changed, so the top padding must follow before redrawing.
        updatePadding();
        invalidate();
    }

    /** The gap between the bubble's end and the end of the screen part it is in. */
    public void setHorizontalMarginDp(float horizontalMarginDp) {
        setMargins(DimensionUtil.dpToPx(getContext(), horizontalMarginDp), -1);
    }

    /** Shows the bubble when there are unread alerts (fading in when animate), hides it otherwise. */
    public void refresh(boolean animate) {
        // With no signed-in user the count stays 0, which hides the bubble.
        int numUnread = 0;
        if (GlobalsUtil.CURRENT_USER != null) {
            // A cache is opened for each refresh and closed right after reading.
            ActivityFeedEventCache cache = new ActivityFeedEventCache(getContext(), GlobalsUtil.CURRENT_USER.getId());
            numUnread = cache.getNumUnread();
            cache.close();
        }

        // Zero or fewer hides the bubble and leaves the text as it was.
        if (numUnread <= 0) {
            setVisibility(GONE);
            return;
        }

        setText(getContext().getString(R.string.ALERT_NEW, numUnread));
        // Fades only when going from hidden to shown; a bubble that is already visible just
        // changes its text.
        if (animate && getVisibility() != VISIBLE) {
            setAlpha(0f);
            setVisibility(VISIBLE);
            animate().alpha(1f).setDuration(ANIMATION_DURATION).start();
        } else {
            // Forces full opacity, since an earlier fade may have left alpha below 1.
            setAlpha(1f);
            setVisibility(VISIBLE);
        }
    }

    @SuppressWarnings("UnusedDeclaration")
    public void onEventMainThread(EventNotificationPushReceived event) {
        // Removing the sticky event stops a later registerSticky from replaying the same push.
        EventBus.getDefault().removeStickyEvent(event);
        refresh(true);
    }

    @SuppressWarnings("UnusedDeclaration")
    public void onEventMainThread(AlertChangedEvent event) {
        refresh(false);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!isInEditMode()) {
            // registerSticky delivers a pending push event at once; the layout preview skips the
            // bus.
            EventBus.getDefault().registerSticky(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Pairs with the registration in onAttachedToWindow.
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stem is as high as half its width; the bubble's rect starts below it, so the stem
        // sits on its top edge.
        int stemHeight = stemWidth / 2;
        bubbleRect.set(0, stemHeight, getWidth(), getHeight());
        float corner = DimensionUtil.dpToPx(getContext(), CORNER_DP);
        canvas.drawRoundRect(bubbleRect, corner, corner, bubblePaint);

        float stemCenter = getWidth() - stemCenterFromEnd;
        stemPath.reset();
        // The triangle's base lies on the rect's top edge and its tip at y 0.
        stemPath.moveTo(stemCenter - stemWidth / 2f, stemHeight);
        stemPath.lineTo(stemCenter, 0);
        stemPath.lineTo(stemCenter + stemWidth / 2f, stemHeight);
        stemPath.close();
        canvas.drawPath(stemPath, bubblePaint);

        // The text is drawn after the shapes, so it sits on top of the bubble.
        super.onDraw(canvas);
    }

    private void updatePadding() {
        // The top padding adds the stem's height so the text stays clear of the stem.
        setPadding(padding, padding + stemWidth / 2, padding, padding);
    }

    /** Sets the end margin and, unless -1, the top margin. */
    private void setMargins(int endMargin, int topMargin) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getLayoutParams();
        params.rightMargin = endMargin;
        if (topMargin != -1) {
            params.topMargin = topMargin;
        }
        setLayoutParams(params);
    }
}
