/*
 * Rebuilds all rows from a list of folder items: setItems replaces every row, and setSelectedId
 * marks one by the id stored in each row's tag. Clicks go to the listener by item id.
 */
package com.sydato.android.app.activity.guide.container.menu;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.model.DefaultFolderItem;
import com.sydato.android.ui.view.ImageSource;

import java.util.List;

/**
 * The rows of the guide menu in the drawer, one view_menu_item row per item; the selected item's
 * row is shown selected.
 */
public class MenuItemsView extends LinearLayout {

    public interface ItemListener {
        void onItemClicked(long itemId);
    }

    private final LayoutInflater inflater;
    /**
     * May be null; clicks are then ignored. It is read when a click happens, so a listener set
     * after setItems still applies.
     */
    private ItemListener listener;

    public MenuItemsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflater = LayoutInflater.from(context);
    }

    public void setListener(ItemListener listener) {
        this.listener = listener;
    }

    public void setItems(List<DefaultFolderItem<ImageView, Long>> items) {
        // Old rows are dropped, so rows built from an earlier list never remain.
        removeAllViews();
        for (final DefaultFolderItem<ImageView, Long> item : items) {
            // Inflated unattached, so addView below is the only place the row joins this layout.
            View row = inflater.inflate(R.layout.view_menu_item, this, false);

            ((TextView) row.findViewById(R.id.name)).setText(item.getText());
            // A null image source hides the icon or right indicator instead of leaving an old
            // image.
            setImage((ImageView) row.findViewById(R.id.icon), item.getIconResource());
            setImage((ImageView) row.findViewById(R.id.rightIndicator), item.getRightIndicator());

            ImageView leftIndicator = (ImageView) row.findViewById(R.id.leftIndicator);
            // A resource of 0 means no left indicator: nothing is set, and the view is GONE.
            if (item.getLeftIndicatorResource() != 0) {
                leftIndicator.setImageResource(item.getLeftIndicatorResource());
            }
            leftIndicator.setVisibility(item.getLeftIndicatorResource() != 0 ? VISIBLE : GONE);

            TextView badge = (TextView) row.findViewById(R.id.badge);
            badge.setText(item.getBadgeText());
            // A null or empty badge text hides the badge.
            badge.setVisibility(TextUtils.isEmpty(item.getBadgeText()) ? GONE : VISIBLE);

            // 0 keeps the layout's own background.
            if (item.getBackgroundResource() != 0) {
                row.setBackgroundResource(item.getBackgroundResource());
            }

            // The tag holds the item id so setSelectedId can match rows without keeping the item
            // list.
            row.setTag(item.getId());
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClicked(item.getId());
                    }
                }
            });
            addView(row);
        }
    }

    public void setSelectedId(Long itemId) {
        for (int i = 0; i < getChildCount(); i++) {
            View row = getChildAt(i);
            // A null id deselects every row. Example: ids 3, 7, 9 with itemId 7 select only the
            // middle row, because Long.equals compares the boxed values.
            row.setSelected(itemId != null && itemId.equals(row.getTag()));
        }
    }

    /**
     * Hiding the view when the source is null keeps absent images from taking space.
     */
    private static void setImage(ImageView view, ImageSource<ImageView> source) {
        if (source != null) {
            source.set(view);
        }
        view.setVisibility(source != null ? VISIBLE : GONE);
    }
}
