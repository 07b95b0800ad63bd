/*
 * Builds the drop-down menu shown under a guide header button and attaches it to that button. The
 * constructor makes the anchor open the popup; bind must then be called once, because it stores
 * the guide, activity and push preferences that the menu rows and the removal handler read. Each
 * row is a header_popup_row inflated into the popup container: an optional sync row driven by the
 * stored setup state, then a checkbox row that toggles push messages for this guide. When a
 * removal event for this guide's product arrives, the popup unregisters itself from the default
 * EventBus and finishes the host activity.
 */
package com.sydato.android.app.activity.container;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.controller.MysSyncer;
import com.sydato.android.messaging.event.GuideSetUpdated;
import com.sydato.android.persistence.MysSessionState;
import com.sydato.android.persistence.Persistence;
import com.sydato.android.persistence.PushPreferences;
import com.sydato.android.ui.view.PopupView;
import com.sydato.android.util.DisplayUtil;
import com.sydato.android.util.Guide;

import de.greenrobot.event.EventBus;

public class GuideHeaderMenuPopup extends PopupView {
    private final LayoutInflater inflater;
    private final ViewGroup container;
    private Guide guide;
    private Activity activity;
    private PushPreferences pushPref;


    /**
     * Runs on the main thread for every removal event, so events for other guides are ignored by
     * comparing product identifiers; it reads guide, so it depends on bind having run first.
     */
    public void onEventMainThread(GuideSetUpdated.Removed removedPackage) {
        if (!removedPackage.productIdentifier.equals(guide.getProductIdentifier())) {
            return;
        }

        EventBus.getDefault().unregister(this);

        activity.finish();
    }

    /**
     * The anchor's click listener is this popup, so onClick below receives the anchor; the local
     * container field is the superclass container cast to ViewGroup so rows can be added to it.
     */
    public GuideHeaderMenuPopup(View anchor) {
        super(anchor);
        anchor.setOnClickListener(this);

        container = (ViewGroup) super.container;
        inflater = LayoutInflater.from(container.getContext());
    }

    @Override
    protected int getPopupResource() {
        return R.layout.guide_header_popup_container;
    }

    private Context getContext() {
        return container.getContext();
    }

    /**
     * Each call appends new rows to the container, so calling bind twice would duplicate the menu;
     * rows appear in call order, sync first and push toggle second.
     */
    public void bind(Guide guide, Activity activity) {
        this.activity = activity;
        this.guide = guide;
        this.pushPref = new PushPreferences(activity);
        popup.setAnimationStyle(R.style.Animations_DropDownDown);

        addSyncGuideMenuItem();
        addGuidePushNotificationToggleMenuItem();
    }

    @Override
    public void onClick(View anchor) {
        int[] popupPosition = calculatePopupPosition(anchor);

        popup.showAtLocation(this.anchor, Gravity.NO_GRAVITY, popupPosition[0], popupPosition[1]);
        popup.showAsDropDown(this.anchor);
    }

    /**
     * Places the popup's right edge near the anchor's right edge, using the button dimension as
     * the anchor's width and height rather than the view's measured size.
     */
    private int[] calculatePopupPosition(View button) {
        // attach to top left of anchor
        int[] location = new int[2];
        anchor.getLocationInWindow(location);

        Context context = button.getContext();
        int menuButtonSizePx = context.getResources().getDimensionPixelOffset(R.dimen.header_menu_button_dimen);

        // don't yet know dimensions of the container so we have to measure it
        popup.getContentView().measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // The content view is measured with UNSPECIFIED specs so its natural width is known before
        // the popup is first laid out.
        int menuWidthPx = popup.getContentView().getMeasuredWidth();

        // attach to left, shifted left by 20% of the button size
        int anchorWidth = menuButtonSizePx;
        // Example: anchor at x 500, button 48px, menu 300px wide gives 500 + 48 - 300 - 9 = 239,
        // since 48 * 0.2 = 9.6 truncates to 9.
        int x = location[0] + anchorWidth - menuWidthPx - (int)(menuButtonSizePx * 0.2);

        // attach below, pulled up 2dp
        int anchorHeight = menuButtonSizePx;
        int topOverlapPx = DisplayUtil.dpToPx(getContext(), 2);
        // Example: anchor at y 100, button 48px, and 2dp as 4px on a density of 2 gives 100 + 48 -
        // 4 = 144.
        int y = location[1] + anchorHeight - topOverlapPx;

        return new int[] {x, y};
    }

    private void addGuidePushNotificationToggleMenuItem() {
        final MenuItem guidePushItem = addView(getContext().getString(R.string.GUIDE_PUSH_MESSAGES), true, isGuidePushMessageEnabled());
        guidePushItem.view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Flips the stored per-guide value, then reads it back so the checkbox shows what
                // the preferences now hold.
                pushPref.setPushEnabled(!isGuidePushMessageEnabled(), guide.getGuideId());
                guidePushItem.setCheckboxCheck(isGuidePushMessageEnabled());
            }
        });
    }

    private boolean isGuidePushMessageEnabled() {
        return pushPref.isPushEnabled(guide.getGuideId());
    }

    private void addSyncGuideMenuItem() {
        // The sync row exists only when the guide's stored options enable syncing; otherwise the
        // menu has just the push toggle.
        if (Persistence.GUIDE_OPTION_PERSISTENCE.get(Long.valueOf(guide.getGuideId())).mysSyncing()) {
            final MysSyncer mysSyncer = new MysSyncer(activity, guide.getGuideId());
            final int currentSetupState = new MysSessionState(activity).getSetupState();
            // The title is chosen once from the setup state at bind time and is not refreshed,
            // while the click below reads the state again.
            MenuItem menuItem = addView(getContext().getString(title(currentSetupState)), false, false);
            menuItem.view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    int setupState = new MysSessionState(activity).getSetupState();
                    if (enabled(setupState)) {
                        mysSyncer.sync();
                    }
                }
            });
        }
    }

    /**
     * States 0 and 2 allow a sync; state 1 and any other value do nothing on click.
     */
    private boolean enabled(int setupState) {
        switch (setupState) {
            case 2:
            case 0:
                return true;
            case 1:
            default:
                return false;
        }
    }

    /**
     * Example: state 2 gives SYNC_MY_PLANNER, state 0 gives SETUP_SCHEDULE_SYNC, and any value
     * outside 0 to 2 falls to SETTING_UP.
     */
    private int title(int setupState) {
        switch (setupState) {
            case 2:
                return R.string.SYNC_MY_PLANNER;
            case 1:
                return R.string.MYS_SYNCING;
            case 0:
                return R.string.SETUP_SCHEDULE_SYNC;
            default:
                return R.string.SETTING_UP;
        }
    }

    /**
     * Inflates with attachToRoot false so the row gets the container's layout params, then adds it
     * explicitly; rows stack in the order this method is called.
     */
    private MenuItem addView(String title, boolean checkbox, boolean checked) {
        View view = inflater.inflate(R.layout.guide_header_popup_row, container, false);

        MenuItem menuItem = new MenuItem(view);
        menuItem.title.setText(title);
        menuItem.setCheckboxCheck(checked);
        menuItem.setCheckboxVisibility(checkbox);

        container.addView(view);

        return menuItem;
    }

    /**
     * Holds one inflated row and its title and checkbox views, looked up once by id.
     */
    private class MenuItem {
        private final View view;
        private final TextView title;
        private final AppCompatCheckBox checkbox;

        private MenuItem(View view) {
            this.view = view;
            this.title = (TextView) view.findViewById(R.id.menuTitle);
            this.checkbox = (AppCompatCheckBox) view.findViewById(R.id.checkbox);
        }

        private void setCheckboxCheck(boolean enable) {
            checkbox.setChecked(enable);
        }

        private void setCheckboxVisibility(boolean enable) {
            checkbox.setVisibility(enable ? View.VISIBLE : View.GONE);
        }
    }
}
