/*
 * Keeps an activity's action bar in step with its navigation drawer. refresh posts work to the
 * main thread. refreshImmediate then asks the presenter for a TitleViewItem for one of three
 * cases: no drawer, drawer open, or drawer closed. It applies that item's icon, navigation mode
 * and title. create builds the presenter from the guide's stored bundle and menu items.
 */
package com.sydato.android.ui.view;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;

import com.sydato.android.R;
import com.sydato.android.app.activity.guide.container.ContainerActivity;
import com.sydato.android.app.activity.guide.details.TitleViewPresenter;
import com.sydato.android.model.TitleViewItem;
import com.sydato.android.persistence.Persistence;
import com.squareup.picasso.Picasso;

public class TitleView {

    /**
     * A Handler on the main looper, shared by all instances, so refresh can be called from any
     * thread while the action bar is touched only on the main thread.
     */
    private static final Handler UI_HANDLER = new Handler(Looper.getMainLooper());

    public static TitleView create(ContainerActivity activity) {
        long guideKey = activity.guideId;
        Picasso picasso = Picasso.with(activity);
        TitleViewPresenter presenter = new TitleViewPresenter(activity, Persistence.BUNDLE_PERSISTENCE.get(guideKey), Persistence.MENU_ITEMS_PERSISTENCE.get(guideKey), picasso, guideKey);
        ActionBar actionBar = activity.getSupportActionBar();
        DrawerLayout drawerLayout = (DrawerLayout) activity.findViewById(R.id.folder);
        return new TitleView(presenter, actionBar, drawerLayout);
    }

    private final TitleViewPresenter presenter;
    private final ActionBar actionBar;
    private final DrawerLayout drawerLayout;
    /**
     * A single Runnable, reused for every post.
     */
    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            refreshImmediate();
        }
    };

    public void refresh() {
        UI_HANDLER.post(refresh);
    }

    public TitleView(TitleViewPresenter presenter, ActionBar actionBar, DrawerLayout drawerLayout) {
        this.presenter = presenter;
        this.actionBar = actionBar;
        this.drawerLayout = drawerLayout;
    }

    private void refreshImmediate() {

        TitleViewItem item;

        // drawerLayout is null when the activity's layout has no R.id.folder view.
        if (drawerLayout == null) {
            item = presenter.getItemNoDrawer();
        } else if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            item = presenter.getItemDrawerOpen();
        } else {
            item = presenter.getItemDrawerClosed();
        }

        // A null icon hides the home area. Otherwise the icon applies itself to the action bar.
        if (item.icon == null) {
            actionBar.setDisplayShowHomeEnabled(false);
        } else {
            actionBar.setDisplayShowHomeEnabled(true);
            item.icon.set(actionBar);
        }

        actionBar.setNavigationMode(item.actionBarNavMode);

        if (item.title == null) {
            actionBar.setDisplayShowTitleEnabled(false);
        } else if (item.actionBarNavMode != ActionBar.NAVIGATION_MODE_LIST) {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle(item.title);
        }

    }

}
