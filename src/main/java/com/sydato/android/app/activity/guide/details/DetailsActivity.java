/*
 * Base screen for a details page, where each subclass fixes the kind of item through the
 * constructor's type. On create it builds a DetailsContext from the guide and item ids in the
 * intent extras. Whether that item has a cover image then decides the theme, toolbar, title and
 * icon colours. It inflates the details layout through that context and adds notes and share menu
 * items. While attached to a window it listens on the event bus, so the parallax scroll can switch
 * the action bar icons between a light set (over the image) and a tinted set (over the opaque
 * bar).
 */
package com.sydato.android.app.activity.guide.details;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.sydato.android.R;
import com.sydato.android.app.activity.guide.ModuleActivity;
import com.sydato.android.app.activity.guide.NotesMenuItem;
import com.sydato.android.controller.Build;
import com.sydato.android.controller.analytics.TrackerEvent;
import com.sydato.android.controller.analytics.TrackerEventBuilder;
import com.sydato.android.messaging.event.ActionBarChangeEvent;
import com.sydato.android.messaging.event.UpdateToolbarUserViewEvent;
import com.sydato.android.util.ActionBarUtil;
import com.sydato.android.util.AnalyticsTrackerUtil;
import com.sydato.android.util.GlobalsUtil;
import com.sydato.android.util.MenuUtil;

import de.greenrobot.event.EventBus;

public abstract class DetailsActivity extends ModuleActivity {
    /**
     * Item kind passed to DetailsLayout.getContext and used by trackPageView; the shown code
     * treats 1 as an event and 2 as a point of interest.
     */
    private final int type;
    private DetailsContext context;
    private Toolbar toolbar;
    /**
     * Kept from onCreateOptionsMenu so the event handlers and setMenuIcons can recolour items
     * later; it is null until the options menu is created.
     */
    private Menu menu;

    public void onEventMainThread(ActionBarChangeEvent event) {
        MenuItem avatarMenuItem = menu.findItem(R.id.avatarMenu);

        // VISIBLE means the scroll has passed the banner and the bar is now opaque, so tinted dark
        // icons replace the light ones.
        if (event.getVisibility() == View.VISIBLE) {
            ActionBarUtil.setBackButtonIcon(this, R.drawable.ic_actionbar_close, R.color.navbar_icon_primary);
            setMenuIcons(R.drawable.ic_actionbar_note, R.drawable.ic_actionbar_share, R.color.navbar_icon_primary);
            ActionBarUtil.setMenuItemAvatarIcon(avatarMenuItem, R.color.navbar_icon_primary, getApplicationContext());
        } else {
            ActionBarUtil.setBackButtonIcon(this, R.drawable.ic_actionbar_close_light);
            setMenuIcons(R.drawable.ic_actionbar_note_light, R.drawable.ic_actionbar_share_light);
            ActionBarUtil.setMenuItemAvatarIcon(avatarMenuItem, Color.WHITE, getApplicationContext());
        }
    }

    public void onEventMainThread(UpdateToolbarUserViewEvent event) {
        MenuItem avatarMenuItem = menu.findItem(R.id.avatarMenu);

        if (hasCoverImage()) {
            ActionBarUtil.setMenuItemAvatarIcon(avatarMenuItem, Color.WHITE, getApplicationContext());
        } else {
            ActionBarUtil.setMenuItemAvatarIcon(avatarMenuItem, R.color.navbar_icon_primary, getApplicationContext());
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        this.menu = menu;

        if (Build.isLoginEnabled(getApplicationContext())) {
            getMenuInflater().inflate(R.menu.avatar_menu, this.menu);
        }

        MenuItem avatarMenuItem = menu.findItem(R.id.avatarMenu);

        if (hasCoverImage()) {
            setMenuIcons(R.drawable.ic_actionbar_note_light, R.drawable.ic_actionbar_share_light);
            ActionBarUtil.setMenuItemAvatarIcon(avatarMenuItem, Color.WHITE, getApplicationContext());
        } else {
            setMenuIcons(R.drawable.ic_actionbar_note, R.drawable.ic_actionbar_share, R.color.navbar_icon_primary);
            ActionBarUtil.setMenuItemAvatarIcon(avatarMenuItem, R.color.navbar_icon_primary, getApplicationContext());
        }

        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built before setTheme because the choice of theme depends on whether this context has an
        // image.
        context = DetailsLayout.getContext(this, this.type, getGuideFromExtras().getGuideId(), getIdFromExtras());

        if (hasCoverImage()) {
            setTheme(R.style.GuidebookTheme_NoActionBar);
        } else {
            setTheme(R.style.GuidebookTheme_ActionBar);
        }

        // Inflated after setTheme so the chosen theme applies to the inflated views.
        View view = DetailsLayout.inflate(context , getLayoutInflater(), (ViewGroup) getWindow().getDecorView(), R.layout.activity_details);
        setContentView(view);

        toolbar = (Toolbar) view.findViewById(R.id.toolbar);

        // With a cover image, the layout's toolbar becomes the action bar so it can sit over the
        // banner; otherwise the toolbar is hidden and the theme's own action bar is used.
        if (hasCoverImage()) {
            setSupportActionBar(toolbar);
        } else {
            toolbar.setVisibility(View.GONE);
        }

        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        if (hasCoverImage()) {
            setTitle(context.getTitle());
        } else {
            setTitle(context.getString(R.string.DETAILS));
        }

        NotesMenuItem.addIfHasNotes(this, view, guideId, menuObservable, 0, R.drawable.ic_actionbar_note);
        DetailsLayout.addShareButton(this, view, guideId, menuObservable, 1);

        // Tracked only on first creation, not when the activity is recreated from saved state, so
        // a rotation does not count as another view.
        if (savedInstanceState == null) {
            trackPageView();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        if (hasCoverImage()) {
            ActionBarUtil.setBackButtonIcon(this, R.drawable.ic_actionbar_close_light);
        } else {
            ActionBarUtil.setBackButtonIcon(this, R.drawable.ic_actionbar_close, R.color.navbar_icon_primary);
        }
    }

    protected DetailsActivity(int type) {
        this.type = type;
    }

    private void trackPageView() {
        // Any type other than 1 is reported as a point-of-interest view; the category property is
        // added only for type 2, and only when the launching intent carries a non-empty category
        // extra.
        String eventName = type == 1 ? "EventView" : "POIView";
        String idFieldName = type == 1 ? "event_id" : "poi_id";

        TrackerEvent event = new TrackerEventBuilder()
                .setEvent(eventName)
                .addProperty(idFieldName, id)
                .addProperty("guide_id", guideId)
                .build();

        if (getIntent() != null && type == 2) {
            String category = getIntent().getStringExtra("category");
            if (!TextUtils.isEmpty(category)) {
                event.addProperty("poi_category_id", category);
            }
        }

        AnalyticsTrackerUtil.trackEvent(event, GlobalsUtil.GUIDE_OWNER_ID);
    }

    private boolean hasCoverImage() {
        return !TextUtils.isEmpty(context.getImage());
    }

    private void setMenuIcons(int iconRes1, int iconRes2) {
        // Passing Color.WHITE means no tint, because the three-argument overload tints only when
        // the colour differs from white.
        setMenuIcons(iconRes1, iconRes2, Color.WHITE);
    }

    private void setMenuIcons(int iconRes1, int iconRes2, int colorRes) {
        if (menu != null) {
            for (int i = 0; i < menu.size(); i++) {
                // Items are matched by title text, so only items titled exactly Notes or Share get
                // the new icons.
                if (menu.getItem(i).getTitle().equals("Notes")) {
                    MenuUtil.setIcon(context, menu.getItem(i), iconRes1);
                } else if (menu.getItem(i).getTitle().equals("Share")) {
                    MenuUtil.setIcon(context, menu.getItem(i), iconRes2);
                }
            }

            if (colorRes != Color.WHITE) {
                MenuUtil.tintAllIcons(context, menu, colorRes);
            }
        }
    }
}
