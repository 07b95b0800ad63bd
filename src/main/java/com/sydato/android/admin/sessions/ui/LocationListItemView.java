/*
 * Shows one location as a list row, reusing SessionLocationView's layout with its chevron hidden.
 * Binding sets the location and redraws the name, the address line and a clear button that appears
 * only on the selected row. Tapping the row posts a LocationSelectedEvent, and clearing posts a
 * SelectedLocationClearedEvent, both on the default EventBus, so the screen subscribed to them
 * decides what happens next.
 */
package com.sydato.android.admin.sessions.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import butterknife.OnClick;

import com.sydato.android.admin.sessions.util.Location;
import com.sydato.android.admin.sessions.util.LocationSelectedEvent;
import com.sydato.android.admin.sessions.util.SelectedLocationClearedEvent;
import com.sydato.android.ui.recyclerview.Bindable;

import de.greenrobot.event.EventBus;

public class LocationListItemView extends SessionLocationView implements Bindable<Location> {

    /**
     * This flag only controls whether the clear button is visible.
     */
    private boolean isSelectedItem = false;

    public LocationListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        chevron.setVisibility(View.GONE);
    }

    @Override
    public void bindObject(Location location) {
        // update runs after every bind, so recycled rows never show a previous location.
        selectedLocation = location;
        update();
    }

    public void setIsSelectedItem(boolean isSelected) {
        isSelectedItem = isSelected;
        update();
    }

    @Override
    @OnClick
    public void onClick() {
        // Posts the bound location, which may be null if the row was clicked before any bind.
        EventBus.getDefault().post(new LocationSelectedEvent(selectedLocation));
    }

    @Override
    public void clear() {
        // Posts a clear event instead of clearing locally, so the subscriber decides what
        // selection remains.
        EventBus.getDefault().post(new SelectedLocationClearedEvent());
    }

    @Override
    protected void update() {
        // With no location bound, the row keeps whatever it last showed.
        if (selectedLocation != null) {
            name.setText(selectedLocation.getName().getWithDefaultLocale());

            // The address line is shown only when the address object exists and its text is
            // non-empty. Otherwise it is hidden and set to an empty string.
            boolean hasAddress = selectedLocation.getAddress() != null && !TextUtils.isEmpty(selectedLocation.getAddress().getAddress());
            description.setVisibility(hasAddress ? VISIBLE : GONE);
            description.setText(hasAddress ? selectedLocation.getAddress().getAddress() : "");

            clear.setVisibility(isSelectedItem ? View.VISIBLE : View.GONE);
        }
    }
}
