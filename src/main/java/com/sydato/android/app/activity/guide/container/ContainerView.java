/*
 * A drawer layout that hosts the guide's menu and swaps the content fragment to match the selected
 * menu item. The constructor registers with its ContainerActivity's activity and menu observables.
 * On attach it loads the guide's menu-item persistence, wires the title, menu, sponsor and toolbar
 * views, shows the current item's fragment if the container is empty, and subscribes to sticky bus
 * events. Clicking a selectable item updates the persisted current item and posts a delayed
 * fragment replace. Clicking any other item launches its URL outside the container, and both paths
 * report the launch to analytics. Detaching undoes the registrations and cancels the most recently
 * posted commit.
 */
package com.sydato.android.app.activity.guide.container;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.sydato.android.R;
import com.sydato.android.activity.ActivityDelegate;
import com.sydato.android.activity.menu.MenuDelegate;
import com.sydato.android.app.activity.guide.container.menu.MenuItemsView;
import com.sydato.android.app.activity.guide.container.menu.MenuView;
import com.sydato.android.app.activity.guide.details.session.LoadingEvent;
import com.sydato.android.app.fragment.PlaceholderFragment;
import com.sydato.android.controller.DiagnosticsLauncherHelper;
import com.sydato.android.controller.analytics.TrackerEventBuilder;
import com.sydato.android.controller.urilauncher.FragmentResolver;
import com.sydato.android.controller.urilauncher.GuideUri;
import com.sydato.android.controller.urilauncher.GuideUriParser;
import com.sydato.android.controller.urilauncher.UriLauncher;
import com.sydato.android.guide.GuideMenuItem;
import com.sydato.android.messaging.event.CurrentUserUpdatedEvent;
import com.sydato.android.messaging.event.MenuEvent;
import com.sydato.android.persistence.MenuItemsPersistence;
import com.sydato.android.persistence.Persistence;
import com.sydato.android.ui.view.HackyDrawerLayout;
import com.sydato.android.ui.view.TitleView;
import com.sydato.android.util.ActionBarUtil;
import com.sydato.android.util.AnalyticsTrackerUtil;
import com.sydato.android.util.ColorUtil;
import com.sydato.android.util.GlobalsUtil;
import com.sydato.android.util.IntentUtils;
import com.sydato.android.util.Util1;

import java.util.ArrayList;
import java.util.List;

public class ContainerView extends HackyDrawerLayout implements MenuItemsView.ItemListener {
    private static final int CONTENT_RESOURCE = R.id.content;
    /**
     * Static, so one bounded log is shared by every instance; its contents are attached to the
     * crash report when a fragment commit throws.
     */
    private static final TransactionDebug DEBUG = new TransactionDebug();
    /**
     * Request code matched in onActivityResult to recognise the tutorial's result.
     */
    private static final int TUTORIAL = 1;

    private final ContainerActivity activity;
    private final InternalListener internalListener;
    /**
     * Only options-item selection is forwarded, to the drawer toggle so the home button can open
     * and close the drawer; the other menu callbacks do nothing.
     */
    private final MenuDelegate menuDelegate = new MenuDelegate() {
        public void onCreateOptionsMenu(Menu menu) {}
        public void onCreateContextMenu(ContextMenu menu) {}
        public void onContextItemSelected(MenuItem item) {}
        public boolean onOptionsItemSelected(MenuItem item) {
            return internalListener.onOptionsItemSelected(item);
        }
    };

    private final ActivityDelegate activityListener = new ActivityDelegate.Observer() {

        @Override
        public boolean onBackPressed() {
            // The history step runs only when the subclass allows it and persistence actually
            // moved back; then the folder, fragment and title are refreshed in that order, and
            // true stops further back handling.
            if (shouldHandleBackPress() && menuItemsPersistence.previousItem()) {
                menuView.refreshFolder();
                showCurrentFragment();
                titleView.refresh();
                return true;
            } else {
                return super.onBackPressed();
            }
        }

        @Override
        public void onPostCreate(Bundle savedInstanceState) {
            internalListener.syncState();
        }

        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            internalListener.onConfigurationChanged(newConfig);
        }

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            // A successful tutorial result opens the drawer to reveal the menu, except in
            // large-tablet landscape mode, where the home button is also hidden on attach.
            if (requestCode == TUTORIAL && resultCode == Activity.RESULT_OK
                    && !Util1.isLargeTabletLandscapeMode(getContext())) {
                openDrawer(Gravity.START);
                return true;
            } else {
                return false;
            }
        }
    };

    /**
     * This field and those below are assigned in onAttachedToWindow, so they are null until the
     * view is attached.
     */
    private DiagnosticsLauncherHelper diagnosticsLauncherHelper;
    private TitleView titleView;
    private MenuView menuView;
    private SponsorView sponsorView;
    private View loadingOverlay;

    private long guideId;
    private MenuItemsPersistence menuItemsPersistence;
    /**
     * Holds only the latest posted commit, so cancel on detach reaches that one alone.
     */
    private CommitTransaction transactionRunnable;
    private Toolbar toolbar;

    @SuppressWarnings("UnusedDeclaration")
    public void onEventMainThread(CurrentUserUpdatedEvent event) {
        // Any sticky copy of the user event is removed before the fragment is rebuilt.
        de.greenrobot.event.EventBus.getDefault().removeStickyEvent(event);
        showCurrentFragment();
    }

    @SuppressWarnings("UnusedDeclaration")
    public void onEventMainThread(LoadingEvent event) {
        // The overlay is shown while a LoadingEvent reports loading and removed from layout (GONE)
        // otherwise.
        loadingOverlay.setVisibility(event.isLoading() ? View.VISIBLE : View.GONE);
    }

    @SuppressWarnings("UnusedDeclaration")
    public void onEventMainThread(ContainerActivity.GoHome event) {
        // A home id of 0 means there is no home item; nothing happens either then or when home is
        // already current, otherwise it is handled like a drawer click.
        final long homeId = menuItemsPersistence.getHomeId();
        if (homeId != 0) {
            final GuideMenuItem current = menuItemsPersistence.getCurrentItem();
            if (current == null || current.getId() != homeId) {
                onItemClicked(homeId);
            }
        }
    }

    @SuppressWarnings("UnusedDeclaration")
    public void onEventMainThread(MenuEvent event) {
        // Any MenuEvent closes the start drawer, with animation.
        closeDrawer(Gravity.START, true);
    }

    /**
     * Subclasses may return false so back presses skip the menu-item history and go straight to
     * the default handling.
     */
    protected boolean shouldHandleBackPress() {
        return true;
    }

    public ContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The inflating context must be the ContainerActivity itself, otherwise this cast throws
        // ClassCastException.
        this.activity = (ContainerActivity) context;
        this.internalListener = new InternalListener(activity);

        // These registrations are paired with the unregister calls in onDetachedFromWindow.
        super.setListener(internalListener);
        activity.activityObservable.register(activityListener);
        activity.menuObservable.register(menuDelegate);

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // In the layout editor nothing below runs, so no persistence, views or bus are touched.
        if (isInEditMode()) {
            return;
        }

        DEBUG.log(this, "ATTACHED TO WINDOW");
        setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

        // The scrim is the app background colour with its alpha set from the overlay_mask_alpha
        // dimension, read as a float.
        int colorScrim = android.support.v4.content.ContextCompat.getColor(getContext(), R.color.app_bgd);
        TypedValue value = new TypedValue();
        getResources().getValue(R.dimen.overlay_mask_alpha, value, true);
        int alpha = ColorUtil.adjustAlpha(colorScrim, value.getFloat());
        setScrimColor(alpha);

        guideId = activity.guideId;
        // Menu state is kept per guide, so the id copied from the activity selects which persisted
        // menu this view drives.
        menuItemsPersistence = Persistence.MENU_ITEMS_PERSISTENCE.get(guideId);

        titleView = TitleView.create(activity);
        titleView.refresh();

        loadingOverlay = findViewById(R.id.loadingOverlay);
        menuView = (MenuView) findViewById(R.id.scroll_view);
        menuView.setItemListener(this);

        sponsorView = (SponsorView) findViewById(R.id.sponsors);
        // Seeded with the drawer's current state; afterwards InternalListener updates it on every
        // open and close.
        sponsorView.setDrawerOpen(isDrawerOpen(Gravity.START));

        diagnosticsLauncherHelper = new DiagnosticsLauncherHelper(activity.getSupportActionBar());

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        if (toolbar != null) {
            activity.setSupportActionBar(toolbar);
        }

        if (activity.getSupportActionBar() != null) {
            // Only outside large-tablet landscape mode does the action bar get a home button,
            // shown with the hamburger icon.
            if(!Util1.isLargeTabletLandscapeMode(getContext())) {
                activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

                ActionBarUtil.setBackButtonIcon(
                        activity,
                        R.drawable.ic_hamburger_menu,
                        R.color.navbar_icon_primary);
            }
            else {
                // for tablets, don't display a back/hamburger menu button
                activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            }
        }


        // A fragment already in the content container is kept; only an empty container gets the
        // current item's fragment.
        if (!fragmentSet()) {
            showCurrentFragment();
        }

        // Sticky registration delivers any already-posted sticky events at once, so for example a
        // pending CurrentUserUpdatedEvent rebuilds the fragment right after attach.
        de.greenrobot.event.EventBus.getDefault().registerSticky(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        DEBUG.log(this, "DETACHED FROM WINDOW");
        super.onDetachedFromWindow();
        activity.activityObservable.unregister(activityListener);
        activity.menuObservable.unregister(menuDelegate);

        if (transactionRunnable != null) {
            transactionRunnable.cancel();
        }

        de.greenrobot.event.EventBus.getDefault().unregister(this);
    }

    private boolean fragmentSet() {
        return activity.getSupportFragmentManager().findFragmentById(CONTENT_RESOURCE) != null;
    }

    /**
     * Persistence decides from the item whether it opens inside the container or is launched
     * externally.
     */
    @Override
    public void onItemClicked(long itemId) {
        GuideMenuItem item = menuItemsPersistence.getItem(itemId);
        if (menuItemsPersistence.isSelectable(getContext(), item)) {
            handleSelectableItem(itemId);
        } else {
            handleNonSelectableItem(itemId);
        }
    }

    protected void handleSelectableItem(long itemId) {
        GuideMenuItem menuItem = menuItemsPersistence.getCurrentItem();
        // Re-clicking the current item does nothing; otherwise the new id is persisted before the
        // menu refresh so the menu reflects the selection.
        if (menuItem == null || menuItem.getId() != itemId) {
            menuItemsPersistence.setCurrentItem(itemId);
            menuView.refreshItems();
            setFragment(itemId);
        }
    }

    private void handleNonSelectableItem(long itemId) {
        GuideMenuItem item = menuItemsPersistence.getItem(itemId);
        // Tracked here because this path never reaches setFragment, which tracks selectable items.
        trackEvent(itemId);

        if (item != null) {
            String url = item.getUrl();

            // The YouTube launch is attempted only when it applies; if it does not apply or
            // returns false, the Google+ check follows, and the generic URI launcher is the final
            // fallback.
            if (!IntentUtils.shouldLaunchWithYoutubeApp(getContext(), item)
                    || !IntentUtils.launchWithYoutubeApp(getContext(), item)) {
                if (IntentUtils.shouldLaunchWithGooglePlusApp(item)) {
                    IntentUtils.launchWithGooglePlusApp(getContext(), item);
                } else {
                    launchDefaultBehavior(url);
                }
            }
        }
    }

    private void launchDefaultBehavior(String url) {
        // Any exception from the launcher is turned into a long toast with the not-supported
        // message.
        try {
            UriLauncher.launch(url, getContext());
        } catch(Exception e) {
            Toast.makeText(getContext(), com.sydato.android.controller.Build.getStringModNotSupported(getContext()), Toast.LENGTH_LONG).show();
        }
    }

    private void showCurrentFragment() {
        GuideMenuItem item = menuItemsPersistence.getCurrentItem();
        // With no current item the id 0 is used; the commit shows the placeholder whenever an id
        // maps to no item.
        setFragment((item == null) ? 0 : item.getId());
    }

    private void setFragment(long itemId) {
        DEBUG.log(this, "SET FRAGMENT: " + itemId);
        // The replace runs after 250 ms and the title refresh at 251 ms, so on the same handler
        // the title is refreshed only after the commit.
        transactionRunnable = new CommitTransaction(itemId);
        postDelayed(transactionRunnable, 250);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                titleView.refresh();
            }
        }, 251);
        trackEvent(itemId);
    }

    private void trackEvent(long itemId) {
        GuideMenuItem item = menuItemsPersistence.getItem(itemId);
        // Empty strings are reported when the item is missing or its URL fails to parse.
        String name = "";
        String purpose = "";

        if (item != null) {
            purpose = item.getPurpose();
            try {
                GuideUri guideUri = new GuideUriParser(item.getUrl(), getContext()).parse();
                // The type reported is the name of the last module in the parsed guide URI.
                name = guideUri.modules[guideUri.modules.length - 1].getName();
            } catch (GuideUriParser.ParseException e) {
                e.printStackTrace();
            }
        }

        AnalyticsTrackerUtil.trackEvent(new TrackerEventBuilder()
                .setEvent("GuideMenuItemLaunch")
                .addProperty("menuitem_id", itemId)
                .addProperty("menuitem_type", name)
                .addProperty("menuitem_purpose", purpose)
                .addProperty("guide_id", guideId)
                .addProperty("context", "drawer")
                .build(), GlobalsUtil.GUIDE_OWNER_ID);
    }

    /**
     * A posted commit that checks its cancel flag when it runs, so a view detached before the
     * delay ends does not touch the fragment manager.
     */
    private class CommitTransaction implements Runnable {
        private boolean cancelled = false;
        private final long itemId;

        private CommitTransaction(long itemId) {
            this.itemId = itemId;
        }

        public void cancel() {
            cancelled = true;
        }

        @Override
        public void run() {
            DEBUG.log(ContainerView.this, "COMMIT FRAGMENT: " + itemId + ", CANCELLED: " + cancelled);
            if (!cancelled) {
                Fragment fragment = null;
                GuideMenuItem item = menuItemsPersistence.getItem(itemId);

                // Missing item gives the placeholder; a resolvable URL gives the resolved
                // fragment; an unresolvable URL, or a resolver returning null, also ends with the
                // placeholder below.
                if (item == null) {
                    fragment = PlaceholderFragment.create((int) guideId);
                } else if (FragmentResolver.canResolve(item.getUrl(), getContext())) {
                    fragment = FragmentResolver.resolve(item.getUrl(), getContext(), (int) guideId, item.getName());
                }

                fragment = (fragment == null) ? PlaceholderFragment.create((int) guideId) : fragment;
                // A commit after the activity has saved its state throws IllegalStateException;
                // here it is caught and reported with the recent log instead of crashing.
                try {
                    activity.getSupportFragmentManager().beginTransaction()
                            .setCustomAnimations(R.anim.fade_in_fast, R.anim.fade_out_fast)
                            .replace(CONTENT_RESOURCE, fragment).commit();
                } catch (java.lang.IllegalStateException ex) {
                    Crashlytics.setString("TRANSACTION DEBUG", DEBUG.toString());
                    Crashlytics.logException(ex);
                }
            }
        }
    }

    /**
     * Keeps only the newest LOG_LIMIT entries, each prefixed with the view's toString.
     */
    private static class TransactionDebug {
        private static final int LOG_LIMIT = 20;
        private final List<String> cache = new ArrayList<>();

        void log(ContainerView origin, String action) {
            cache.add(origin + ": " + action);
            // Adding a 21st entry drops the oldest, leaving 20.
            while (cache.size() > LOG_LIMIT) {
                cache.remove(0);
            }
        }

        @Override
        public String toString() {
            return cache.toString();
        }
    }

    /**
     * Serves as both the ActionBarDrawerToggle and the drawer layout's listener, so back presses
     * and drawer transitions reach the same object.
     */
    private class InternalListener extends android.support.v7.app.ActionBarDrawerToggle implements HackyDrawerLayout.Listener {

        @Override
        public boolean onBackPressed(HackyDrawerLayout drawerLayout) {
            // With the drawer open, back first moves the menu up one folder; false when the drawer
            // is closed or the menu could not go up.
            return isDrawerOpen(Gravity.START) && menuView.up();
        }

        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
            super.onDrawerSlide(drawerView, slideOffset);
        }

        @Override
        public void onDrawerOpened(View drawerView) {
            super.onDrawerOpened(drawerView);
            titleView.refresh();
            sponsorView.setDrawerOpen(true);
            // The diagnostics listener is active only while the drawer is open and is removed
            // again in onDrawerClosed.
            diagnosticsLauncherHelper.addLauncherListener();
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            super.onDrawerClosed(drawerView);
            titleView.refresh();
            sponsorView.setDrawerOpen(false);
            diagnosticsLauncherHelper.removeLauncherListener();
        }

        @Override
        public void onDrawerStateChanged(int newState) {
            super.onDrawerStateChanged(newState);
        }

        InternalListener(AppCompatActivity activity) {
            // The two strings are the toggle's accessibility descriptions for opening and closing.
            super(activity, ContainerView.this, toolbar, R.string.OPEN_BUTTON, R.string.CLOSE);
        }

    }

}
