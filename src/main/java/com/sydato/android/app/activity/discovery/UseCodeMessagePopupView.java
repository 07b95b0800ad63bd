/*
 * A popup anchored to a view that shows the use-code message layout with an arrow-up animation and
 * closes when tapped or touched outside. The constructor configures the window that PopupView
 * provides, and show() computes a position from the anchor's place in its window and shows the
 * popup there.
 */
package com.sydato.android.app.activity.discovery;

import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;

import com.sydato.android.R;
import com.sydato.android.ui.view.PopupView;
import com.sydato.android.util.DisplayUtil;

public class UseCodeMessagePopupView extends PopupView {

    private final View anchor;

    public UseCodeMessagePopupView(View anchor) {
        super(anchor);
        this.anchor = anchor;

        // set the popup to be touchable and auto dismiss
        popup.setTouchable(true);
        // Not focusable, so focus and key input stay with the window underneath, while outside
        // touches still close the popup.
        popup.setFocusable(false);
        popup.setOutsideTouchable(true);

        popup.getContentView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });
    }

    @Override
    protected int getPopupResource() {
        return R.layout.view_use_code_message_popup;
    }

    public void show() {
        final int[] location = calculatePopupPosition();

        popup.setAnimationStyle(R.style.Animations_PopUpWindow_ArrowUp);
        popup.showAtLocation(anchor, Gravity.NO_GRAVITY, location[0], location[1]);
    }

    private int[] calculatePopupPosition() {
        final int popupWidth, popupHeight;
        final View contentView = popup.getContentView();
        if (contentView != null) {
            // Measuring with zero specs (UNSPECIFIED) gives the content's natural width before it
            // is shown.
            contentView.measure(0, 0);
            popupWidth = contentView.getMeasuredWidth();
        } else {
            popupWidth = 0;
        }
        popupHeight = anchor.getMeasuredHeight();

        Rect anchorRect = new Rect();
        anchor.getWindowVisibleDisplayFrame(anchorRect);

        final int[] anchorPos = new int[2];
        anchor.getLocationInWindow(anchorPos);
        anchorRect.offset(anchorPos[0], anchorPos[1]);

        int offsetY = DisplayUtil.dpToPx(anchor.getContext(), 10);

        // Centres the popup under half the anchor rectangle's right edge: a right edge of 1080 and
        // a width of 600 give x = 540 − 300 = 240. y is half the anchor's height above its top,
        // moved 10 dp down, and abs keeps both values non-negative.
        int x = Math.abs(anchorRect.right / 2 - popupWidth / 2);
        int y = Math.abs(anchorRect.top - (popupHeight / 2) + offsetY);

        return new int[]{x, y};
    }

}
