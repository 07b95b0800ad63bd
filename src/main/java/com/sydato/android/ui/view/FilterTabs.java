/*
 * Rebuilds a TabGroup row with one equal-width text tab for each filter name. Each tab's id equals
 * its position in the list, and the first tab is selected when there is at least one.
 */
package com.sydato.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydato.android.R;

import java.util.List;

public class FilterTabs extends TabGroup {
    public FilterTabs(Context context) {
        super(context);
    }

    public FilterTabs(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FilterTabs(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setFilters(List<String> filters) {
        // Old tabs are removed first, so a null or empty list leaves the row empty and selects
        // nothing.
        removeAllViews();
        if (filters != null) {
            for (int i = 0; i < filters.size(); i++) {
                String filterName = filters.get(i);

                TextView tab = (TextView) LayoutInflater.from(getContext())
                        .inflate(R.layout.item_filter, this, false);
                tab.setClickable(true);
                // A width of 0 with weight 1 splits the row evenly, so four filters each take a
                // quarter.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.weight = 1;
                tab.setLayoutParams(params);
                tab.setText(filterName);
                // Because the id equals the index, a selected tab id maps straight to a pager
                // position in FilterPager.
                tab.setId(i);
                tab.setTag("tab");
                addView(tab);

            }
            if (filters.size() > 0)
                setSelectedId(0);
        }
    }

}
