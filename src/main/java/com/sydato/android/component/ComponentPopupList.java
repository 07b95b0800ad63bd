package com.sydato.android.component;

import android.content.Context;
import android.support.v7.widget.ListPopupWindow;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;

import com.sydato.android.R;

import java.util.List;

/**
 * A ListPopupWindow that shows a list of text items.
 */
public class ComponentPopupList extends ListPopupWindow {

    public ComponentPopupList(Context context) {
        super(context);
    }

    public ComponentPopupList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param context the context on which the window will be shown
     * @param anchor view anchor of the window; may be null
     * @param items listed text items for the popuplist
     */
    public ComponentPopupList(Context context, View anchor, List<String> items) {
        // Only this constructor configures the popup; the other two leave it with no adapter or
        // anchor.
        super(context);

        initialize(context, anchor, items);
    }


    private void initialize(Context context, View anchor, List<String> items) {
        // Non-modal, so touches outside the popup still reach the views underneath.
        setModal(false);

        // Size the popup height to its content.
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        if (anchor != null) {
            setAnchorView(anchor);

            // Dismissing when the anchor detaches keeps the popup from outliving its anchor's
            // window.
            anchor.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    //not handling attach
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    //dismiss the menu when the anchored view goes away
                    dismiss();
                }
            });
        }

        ArrayAdapter<String> menuAdapter = new ArrayAdapter<>(context,
                R.layout.component_popuplist_item,
                items);

        // When there are no items the width is left at ListPopupWindow's default.
        if(items != null && !items.isEmpty()) {
            setWidth(measureContentWidth(context, new ArrayAdapter<>(context,
                    R.layout.component_popuplist_item,
                    items)));
        }

        setAdapter(menuAdapter);
    }

    /**
     * Measure the popup menu content width as the widest item view.
     */
    private int measureContentWidth(Context context, ArrayAdapter<String> menuAdapter) {
        // Returns 0 for a null context, a null adapter or an empty adapter.
        if(context == null || menuAdapter == null || menuAdapter.isEmpty()) {
            return 0;
        }

        int maxWidth = 0;
        View itemView = null;
        int itemType = 0;

        final int widthMeasureSpec =
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        final int heightMeasureSpec =
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        final int count = menuAdapter.getCount();
        FrameLayout mMeasureParent = null;
        for (int i = 0; i < count; i++) {
            final int positionType = menuAdapter.getItemViewType(i);
            // A recycled view can only be reused for the same view type, so it is discarded when
            // the type changes.
            if (positionType != itemType) {
                itemType = positionType;
                itemView = null;
            }

            // Created lazily, and used only as the parent for inflation so that item layout params
            // are resolved.
            if (mMeasureParent == null) {
                mMeasureParent = new FrameLayout(context);
            }

            itemView = menuAdapter.getView(i, itemView, mMeasureParent);
            // Measuring with UNSPECIFIED gives each item its natural, unclipped width.
            itemView.measure(widthMeasureSpec, heightMeasureSpec);

            final int itemWidth = itemView.getMeasuredWidth();

            if (itemWidth > maxWidth) {
                maxWidth = itemWidth;
            }
        }

        return maxWidth;
    }

}
