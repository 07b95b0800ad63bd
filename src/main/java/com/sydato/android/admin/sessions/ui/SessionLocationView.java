/*
 * Shows the location picked for a session and lets the user change or clear it. A tap registers an
 * observer with the host activity and opens the location picker. When the picker returns OK, the
 * observer reads the chosen location from the result, unregisters itself and redraws. update()
 * derives every visible part from selectedLocation, so each change to it is followed by update().
 */
package com.sydato.android.admin.sessions.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sydato.android.R;
import com.sydato.android.activity.ActivityDelegate;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.admin.sessions.activity.LocationSelectionActivity;
import com.sydato.android.admin.sessions.util.Location;

public class SessionLocationView extends FrameLayout {

    @BindView(R.id.clear)
    ImageView clear;

    @BindView(R.id.chevron)
    ImageView chevron;

    @BindView(R.id.name)
    TextView name;

    @BindView(R.id.description)
    TextView description;

    private ObservableActivity activity;

    protected Location selectedLocation;

    public SessionLocationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Location getSelectedLocation() {
        return selectedLocation;
    }

    public void setSelectedLocation(Location selectedLocation) {
        this.selectedLocation = selectedLocation;
        update();
    }

    /**
     * Without an activity, taps do nothing, since there is nowhere to receive the result.
     */
    public void setObservableActivity(ObservableActivity activity) {
        this.activity = activity;
    }

    @OnClick
    public void onClick() {
        if (activity != null) {
            // The observer is registered before launching, so it is in place when the result comes
            // back.
            this.activity.activityObservable.register(activityDelegate);
            LocationSelectionActivity.startForResult(activity, selectedLocation);
        }
    }

    @OnClick
    public void clear() {
        selectedLocation = null;
        update();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
    }

    private ActivityDelegate.Observer activityDelegate = new ActivityDelegate.Observer() {

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            boolean consumed = false;

            // 949 is the request code used for location selection
            if ((requestCode == 949) && (resultCode == Activity.RESULT_OK)) {
                // The observer unregisters only on a successful result; any other result returns
                // false and leaves it unconsumed.
                SessionLocationView.this.activity.activityObservable.unregister(this);
                // The picker returns the choice as a parcelable under the key "location".
                SessionLocationView.this.selectedLocation = data.getParcelableExtra("location");
                update();

                consumed = true;
            }

            return consumed;
        }
    };

    /**
     * Must run after onFinishInflate, because it writes to the bound views. With nothing selected,
     * the clear icon hides, the chevron shows and the name falls back to the LOCATION string.
     */
    protected void update() {
        clear.setVisibility((selectedLocation == null) ? GONE : VISIBLE);
        chevron.setVisibility((selectedLocation == null) ? VISIBLE : GONE);

        name.setText((selectedLocation == null) ? getResources().getString(R.string.LOCATION) : selectedLocation.getName().getWithDefaultLocale());

        // The address line shows only when a selected location has address text that is not empty.
        boolean hasAddress = ((selectedLocation != null) && (selectedLocation.getAddress() != null) && !TextUtils.isEmpty(selectedLocation.getAddress().getAddress()));

        description.setVisibility(hasAddress ? VISIBLE : GONE);
        description.setText(hasAddress ? selectedLocation.getAddress().getAddress() : "");
    }
}
