/*
 * Shows one event with a collapsing app bar, an optional cover image and a two-page pager of
 * details and discussion linked to tabs. onCreateView builds everything once per host activity: it
 * resolves the guide, loads the session context, then wires the pager, tabs, toolbar, app bar
 * listener, share item, initial page title and analytics. The app bar listener records whether the
 * bar is collapsed and swaps title, toolbar background, elevation and icon tint; tintToolbarIcons
 * reads the menu, that flag and hasCoverImage, which several callbacks share. While resumed, the
 * fragment publishes its session id in GlobalsUtil.CURRENT_SESSION_ID and is registered on the
 * event bus.
 */
package com.sydato.android.feature.schedule;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.activity.menu.MenuDelegate;
import com.sydato.android.activity.menu.MenuItems;
import com.sydato.android.app.activity.EditDetailsNoteActivity;
import com.sydato.android.app.activity.guide.Util;
import com.sydato.android.app.activity.guide.details.ModuleDetailsContext;
import com.sydato.android.app.activity.guide.details.ShareDetailsMenuItem;
import com.sydato.android.app.activity.guide.details.session.SessionDetailsContext;
import com.sydato.android.app.fragment.ModuleFragment;
import com.sydato.android.component.ComponentViewPager;
import com.sydato.android.controller.Build;
import com.sydato.android.controller.analytics.TrackerEvent;
import com.sydato.android.controller.analytics.TrackerEventBuilder;
import com.sydato.android.messaging.event.UpdateToolbarUserViewEvent;
import com.sydato.android.model.GuideParams;
import com.sydato.android.persistence.Persistence;
import com.sydato.android.util.ActionBarUtil;
import com.sydato.android.util.AnalyticsTrackerUtil;
import com.sydato.android.util.DimensionUtil;
import com.sydato.android.util.FeedUtil;
import com.sydato.android.util.GlobalsUtil;
import com.sydato.android.util.Guide;
import com.sydato.android.util.GuideSet;
import com.sydato.android.util.MenuUtil;
import com.sydato.android.util.ScheduleUtil;
import com.sydato.android.util.Util1;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.io.File;

public class EventDetailsFragment extends ModuleFragment {

    private View contentView;

    private ComponentViewPager viewPager;
    private EventDetailsPageAdapter pagerAdapter;
    private TabLayout.TabLayoutOnPageChangeListener tabLayoutOnPageChangeListener;
    private TabLayout tabLayout;
    private ImageView eventImage;
    private TextView eventName;
    private Toolbar toolbar;
    private AppBarLayout appBarLayout;
    private AppBarLayout.OnOffsetChangedListener onOffsetChangedListener;
    private CollapsingToolbarLayout collapsingToolbarLayout;
    /**
     * Captured in onCreateOptionsMenu; while it is null, tint calls skip the menu items and tint
     * only the back button.
     */
    private Menu menu;
    /**
     * Captured in a posted runnable before the toolbar background is replaced, and restored on
     * expand when a cover image is shown.
     */
    private Drawable toolbarOriginalBackground;
    /**
     * Mirrors the last collapse or expand callback so later re-tints from menu creation or
     * UpdateToolbarUserViewEvent match the bar's current state.
     */
    private boolean appBarIsCollapsed = false;
    private boolean isAdhoc;
    private SessionDetailsContext detailsContext;
    private ObservableActivity observableActivity;
    private Guide guide;
    /**
     * Stays -1 until onCreateView reads the arguments.
     */
    private long guideId = -1;
    private long sessionId;

    /**
     * Argument keys written by EventDetailsActivity.getIntent.
     */
    public static final String PAGE_SELECTION = "pageSelection";
    public static final String AD_HOC = "adHoc";

    private ActionBarUtil.AppBarLayoutListener appBarLayoutListener = new ActionBarUtil.AppBarLayoutListener() {
        // Holds the plain toolbar title from before the last collapse, used only when there is no
        // cover image, so expanding can put it back.
        String lastTitle;

        // With a cover, the collapsing layout shows the event title and the toolbar gets an opaque
        // background; without one, the toolbar title is swapped for the event title. In both cases
        // elevation is raised and icons switch to the dark tint.
        public void onCollapsed() {
            appBarIsCollapsed = true;

            if (collapsingToolbarLayout != null) {
                String title = "";
                if (detailsContext != null) {
                    title = detailsContext.getTitle();
                }
                collapsingToolbarLayout.setTitle(title);

                if (hasCoverImage()) {
                    toolbar.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.action_bar_bgd));
                } else {
                    lastTitle = toolbar.getTitle().toString();
                    toolbar.setTitle(title);
                }
                ViewCompat.setElevation((View) appBarLayout, (float) DimensionUtil.dpToPx(getContext(), getContext().getResources().getDimension(R.dimen.action_bar_elevation_material_low)));
                tintToolbarIcons(true);
            }
        }

        // Reverses onCollapsed: clears the collapsing title, drops elevation to zero, restores the
        // saved background or title, and switches to light icons when a cover is shown.
        public void onExpanded() {
            appBarIsCollapsed = false;

            if (collapsingToolbarLayout != null) {
                collapsingToolbarLayout.setTitle("");

                ViewCompat.setElevation(appBarLayout, (float) 0);
                if (hasCoverImage()) {
                    toolbar.setBackgroundDrawable(toolbarOriginalBackground);
                } else {
                    toolbar.setTitle(lastTitle);
                }
                tintToolbarIcons(false);
            }
        }

        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            // Need to readjust the footer button so it is always in full view above the tabs.
            View footerButton = contentView.findViewById(R.id.eventDetailsFooterButton);
            FrameLayout.LayoutParams fabLayoutParams = (FrameLayout.LayoutParams) footerButton.getLayoutParams();
            // verticalOffset runs from 0 when expanded to minus the total scroll range when
            // collapsed. With a range of 300px, the margin is 300 fully expanded, 100 at offset
            // -200, and 0 fully collapsed.
            fabLayoutParams.bottomMargin = appBarLayout.getTotalScrollRange() + verticalOffset;
            footerButton.setLayoutParams(fabLayoutParams);
            footerButton.requestLayout();

            View limitedFooterButton = contentView.findViewById(R.id.limitedEventDetailsFooterButton);
            FrameLayout.LayoutParams limitedfabLayoutParams = (FrameLayout.LayoutParams) limitedFooterButton.getLayoutParams();
            limitedfabLayoutParams.bottomMargin = appBarLayout.getTotalScrollRange() + verticalOffset;
            limitedFooterButton.setLayoutParams(limitedfabLayoutParams);
            limitedFooterButton.requestLayout();

            // Keep the post FAB above the bottom edge, with a 16dp gap, as the app bar scrolls.
            View fab = contentView.findViewById(R.id.createPostFabButton);
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) fab.getLayoutParams();
            // Same sum plus a 16dp gap; with a 300px range and 16dp equal to 48px, the margin is
            // 348 expanded and 48 collapsed.
            params.bottomMargin = appBarLayout.getTotalScrollRange() + verticalOffset + DimensionUtil.dpToPx(getContext(), 16.0F);
            fab.setLayoutParams(params);
            fab.requestLayout();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained so fields and the built view survive a configuration change. The host must be
        // an ObservableActivity or this cast throws.
        this.setRetainInstance(true);
        observableActivity = (ObservableActivity) getContext();
        // onResume checks isRegistered, so this registration is not repeated on the first resume.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is built once per activity and reused because the fragment is retained; a later
        // onCreateView for the same activity returns the same view.
        if (observableActivity != getContext()) {
            // A recreated host activity needs a fresh view bound to its own toolbar and fragment
            // manager, so the cached view is discarded.
            observableActivity = (ObservableActivity) getContext();
            contentView = null;
        }
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.activity_event_details, container, false);

            guideId = Util1.getInt("guideId", getArguments());

            // The globally cached guide is reused only when its id matches this guide; otherwise
            // it is loaded through GuideParams.
            if (GlobalsUtil.GUIDE != null && (GlobalsUtil.GUIDE != null && GlobalsUtil.GUIDE_ID == guideId)){
                guide = GlobalsUtil.GUIDE;
            } else {
                GuideParams guideParam = new GuideParams(guideId);
                guide = guideParam.getGuide();
            }

            sessionId = Util.getLong(getArguments(), "id");

            // Defaults to false when there are no arguments.
            isAdhoc = getArguments() != null ? getArguments().getBoolean(AD_HOC, false) : false;

            // The returned context supplies the title, cover image name and session that the
            // header, pager and share item depend on.
            detailsContext = SessionDetailsFragment.getSessionDetailsContext(observableActivity,
                    1, guideId, sessionId);

            // Configure the pager.
            viewPager = (ComponentViewPager) contentView.findViewById(R.id.eventViewPager);
            // The limited flag is computed from the loaded session and passed only to the details
            // page.
            pagerAdapter = new EventDetailsPageAdapter(observableActivity.getSupportFragmentManager(),
                    getContext(), guideId, sessionId, ScheduleUtil.isLimitedEvent(((SessionDetailsContext) detailsContext).session), isAdhoc);
            viewPager.setAdapter(pagerAdapter);


            // Add the tab layout.
            tabLayout = (TabLayout) contentView.findViewById(R.id.eventTabLayout);
            tabLayout.setupWithViewPager(viewPager);

            final TabLayout finalTabLayout = tabLayout;
            // Without a cover image, the toolbar title follows the page: position 0 shows DETAILS
            // and any other position shows DISCUSSION. The update is posted to the toolbar, so
            // hasCoverImage is checked when the runnable runs.
            tabLayoutOnPageChangeListener = new TabLayout.TabLayoutOnPageChangeListener(finalTabLayout) {
                @Override
                public void onPageSelected(final int position) {
                    if (toolbar != null) {
                        toolbar.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!hasCoverImage()) {
                                    if (position == 0) {
                                        toolbar.setTitle(getString(R.string.DETAILS));
                                    } else {
                                        toolbar.setTitle(getString(R.string.DISCUSSION));
                                    }
                                }
                            }
                        });
                    }

                }
            };
            viewPager.addOnPageChangeListener(tabLayoutOnPageChangeListener);

            eventImage = (ImageView) contentView.findViewById(R.id.eventImage);

            eventName = (TextView) contentView.findViewById(R.id.eventName);
            eventName.setText(detailsContext.getTitle());

            toolbar = (Toolbar) contentView.findViewById(R.id.eventToolbar);
            // Posted so it runs after the toolbar is attached. The original background is read
            // before it is replaced; with a cover, elevation is set to zero instead so the toolbar
            // sits flat over the image.
            toolbar.post(new Runnable() {
                @Override
                public void run() {
                    toolbarOriginalBackground = toolbar.getBackground();

                    if (!hasCoverImage()) {
                        toolbar.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.action_bar_bgd));
                    } else {
                        ViewCompat.setElevation((View) toolbar, 0.0F);
                    }
                }
            });

            // The action bar title is shown only without a cover, since the collapsing layout
            // shows it otherwise.
            observableActivity.setSupportActionBar(toolbar);
            if (observableActivity.getSupportActionBar() != null) {
                observableActivity.getSupportActionBar().setDisplayShowTitleEnabled(!hasCoverImage());
                observableActivity.getSupportActionBar().setHomeButtonEnabled(true);
            }

            if (hasCoverImage()) {
                // getCoverImage returns null if the persistence bundle or guide is missing; the
                // placeholder is shown while loading.
                Picasso.with(getContext()).load(getCoverImage()).placeholder(R.drawable.cover_overlay).into(eventImage);
            } else {
                // Without a cover, the image container is hidden and the title block is pushed
                // down by the toolbar's height. The margin is posted because that height is known
                // only after layout.
                contentView.findViewById(R.id.eventImageContainer).setVisibility(View.GONE);
                final LinearLayout linearLayout = (LinearLayout) contentView.findViewById(R.id.eventImageAndTitleToolbarContainer);

                toolbar.post(new Runnable() {
                    @Override
                    public void run() {
                        CollapsingToolbarLayout.LayoutParams layoutParams = (CollapsingToolbarLayout.LayoutParams) linearLayout.getLayoutParams();
                        layoutParams.setMargins(0, toolbar.getHeight(), 0, 0);
                        linearLayout.setLayoutParams(layoutParams);
                        linearLayout.requestLayout();
                    }
                });
            }

            collapsingToolbarLayout = (CollapsingToolbarLayout) contentView.findViewById(R.id.eventDetailsCollapsingToolbar);
            collapsingToolbarLayout.setTitleEnabled(hasCoverImage());

            appBarLayout = (AppBarLayout) contentView.findViewById(R.id.eventAppBar);
            // The returned listener is kept so onDestroy can remove it.
            onOffsetChangedListener = ActionBarUtil.addAppBarLayoutListener(appBarLayout, appBarLayoutListener);

            addShareButton(observableActivity, detailsContext, guideId, observableActivity.menuObservable, 1);

            // Must come after tabLayoutOnPageChangeListener is assigned, since it calls that
            // listener directly.
            setInitialPage();

            // hide the tabs and disable paging when the feed or posting is unavailable, or for ad hoc events
            if (!FeedUtil.isFeedEnabled(getContext()) || FeedUtil.isUserPostingDisabled() || isAdhoc) {
                contentView.findViewById(R.id.eventTabLayoutKeyline).setVisibility(View.GONE);
                tabLayout.setVisibility(View.GONE);
                // Disabling the pager together with hiding the tabs leaves only the details page
                // reachable.
                viewPager.setEnabled(false);
            }

            // Runs once per built view, so a view rebuilt for a new host activity is tracked
            // again.
            trackPageView();
        }

        return contentView;
    }

    @Override
    public void onDestroy() {
        // Unregistering here as well as in onPause is harmless.
        ActionBarUtil.removeAppBarLayoutListener(appBarLayout, onOffsetChangedListener);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // The notes item is added only when the guide summary allows notes, with the light icon
        // when a cover is shown.
        boolean allowNotes = guide != null && guide.getSummary() != null && guide.getSummary().allowNotes;
        if (allowNotes) {
            MenuItem item = menu.add(0, R.id.add_new_note, 0, R.string.NOTES)
                    .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
            int icon = hasCoverImage() ? R.drawable.ic_actionbar_note_light : R.drawable.ic_actionbar_note;
            MenuUtil.setIcon(observableActivity, item, icon);
        }

        this.menu = menu;
        if (Build.isLoginEnabled(getContext())) {
            inflater.inflate(R.menu.avatar_menu, this.menu);
        }
        // Earlier tint calls ran before the menu existed, so the icons are tinted again now that
        // it does.
        tintToolbarIcons(appBarIsCollapsed);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Defaults to true; only the fallback branch can report false.
        boolean handled = true;

        final int id = item.getItemId();

        if (id == android.R.id.home) {
            observableActivity.finish();
        }
        else if (id == R.id.add_new_note) {
            // Opens the note editor with the same type value 1 used elsewhere here, the session id
            // as a string and the guide id narrowed to int.
            EditDetailsNoteActivity.start(observableActivity, 1, String.valueOf(sessionId), (int) guideId);
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public void onResume() {
        // Reset to -1 in onPause, so the value names a session only while this screen is in the
        // foreground.
        GlobalsUtil.CURRENT_SESSION_ID = sessionId;
        // Registration from onCreate may still be active on the first resume, so it is checked
        // before registering again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        GlobalsUtil.CURRENT_SESSION_ID = -1;

        // Registered again in onResume.
        EventBus.getDefault().unregister(this);

        super.onPause();
    }

    /**
     * The avatar item may have changed, so the current collapse state is reapplied to all icons.
     */
    public void onEventMainThread(UpdateToolbarUserViewEvent event) {
        tintToolbarIcons(appBarIsCollapsed);
    }

    private void setInitialPage() {
        Bundle arguments = getArguments();
        // A missing key falls back to page 0.
        if (arguments != null && arguments.containsKey(PAGE_SELECTION)) {
            tabLayoutOnPageChangeListener.onPageSelected(arguments.getInt(PAGE_SELECTION));
        } else {
            tabLayoutOnPageChangeListener.onPageSelected(0);
        }
    }

    private boolean hasCoverImage() {
        // False when the session context is missing or its image name is empty.
        return detailsContext != null && !TextUtils.isEmpty(detailsContext.getImage());
    }

    private File getCoverImage() {
        // Resolves the file only when a cover name, a persistence bundle for this guide and the
        // guide itself all exist; otherwise returns null.
        return (hasCoverImage()
                && Persistence.BUNDLE_PERSISTENCE != null
                && Persistence.BUNDLE_PERSISTENCE.get(guideId) != null
                && guide != null)
                ? Persistence.BUNDLE_PERSISTENCE.get(guideId).getImageAsFile(guide.getProductIdentifier(), detailsContext.getImage())
                : null;
    }

    /**
     * The parameters shadow the fields of the same name, so only the passed values are used.
     */
    private void addShareButton(Activity context,
                                ModuleDetailsContext detailsContext,
                                long guideId,
                                MenuDelegate.Observable menuObservable, int library) {

        // add the share menu item only if the guide allows sharing
        com.sydato.android.guide.Guide roboguide = Persistence.GUIDE_SESSION.get(guideId)
                .getGuideDao()
                .load(guideId);

        // The guide row loaded from the session DAO is matched to a downloaded Guide by id, and
        // that guide's summary decides whether sharing is allowed.
        Guide guide = GuideSet.get().getDownloadedWithId(roboguide.getId().intValue());
        if (guide.getSummary().sharing) {
            ShareDetailsMenuItem shareMenuItem =
                    new ShareDetailsMenuItem(context, roboguide, detailsContext.module);

            // The share item goes through the menu observable under the given library value rather
            // than being added to the menu directly.
            MenuItems.add(menuObservable, shareMenuItem, library);
        }
    }

    private void tintToolbarIcons(boolean appBarIsCollapsed) {
        MenuItem avatarMenu = menu != null ? menu.findItem(R.id.avatarMenu) : null;
        // Light icons are used only when a cover image is shown and the bar is expanded; every
        // other case uses the primary navbar colour.
        if (hasCoverImage() && !appBarIsCollapsed) {
            ActionBarUtil.setBackButtonIcon(toolbar, R.drawable.ic_actionbar_back_light);
            setMenuIcons(R.drawable.ic_actionbar_note_light, R.drawable.ic_actionbar_share_light);
            ActionBarUtil.setMenuItemAvatarIcon(avatarMenu, Color.WHITE, getContext());
        } else {
            ActionBarUtil.setBackButtonIcon(toolbar, R.drawable.ic_actionbar_back, R.color.navbar_icon_primary);
            setMenuIcons(R.drawable.ic_actionbar_note, R.drawable.ic_actionbar_share, R.color.navbar_icon_primary);
            ActionBarUtil.setMenuItemAvatarIcon(avatarMenu, R.color.navbar_icon_primary, getContext());
        }
    }

    /**
     * Passing Color.WHITE as the third argument means the later tint-all step is skipped.
     */
    private void setMenuIcons(int notesColor, int shareColor) {
        setMenuIcons(notesColor, shareColor, Color.WHITE);
    }

    private void setMenuIcons(int notesColor, int shareColor, int avatarIconColor) {
        if (menu != null) {
            for (int i = 0; i < menu.size(); i++) {
                // Items are matched by title against the NOTES and SHARE strings, so untitled
                // items are ignored.
                if (!TextUtils.isEmpty(menu.getItem(i).getTitle())) {
                    if (menu.getItem(i).getTitle().equals(getString(R.string.NOTES))) {
                        MenuUtil.setIcon(getContext(), menu.getItem(i), notesColor);
                    } else if (menu.getItem(i).getTitle().equals(getString(R.string.SHARE))) {
                        MenuUtil.setIcon(getContext(), menu.getItem(i), shareColor);
                    }
                }
            }
            // Any colour other than white tints every icon, including the avatar item.
            if (avatarIconColor != Color.WHITE) {
                MenuUtil.tintAllIcons(getContext(), menu, avatarIconColor);
            }
        }
    }

    private void trackPageView() {
        TrackerEvent event = new TrackerEventBuilder()
                .setEvent(isAdhoc ? "AdHocEventDetailsView" : "EventView")
                .addProperty("guide_id", guideId)
                .build();
        if (!isAdhoc) {
            event.addProperty("event_id", sessionId);
        }
        AnalyticsTrackerUtil.trackEvent(event, guide != null ? guide.getOwnerId() : -1);
    }
}
