/*
 * Static helpers that set icons, tints and height on support action bars and toolbars, and turn
 * AppBarLayout offset changes into collapsed and expanded events. Most resource-id overloads load,
 * and optionally tint, a drawable and then hand it to the matching Drawable overload, which does
 * the actual setting. addAppBarLayoutListener returns the listener it registers; keep that object
 * and pass it to removeAppBarLayoutListener to detach it.
 */
package com.sydato.android.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.sydato.android.R;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.ui.view.CurrentUserView;

public class ActionBarUtil {

    public static void setBackButtonIcon(AppCompatActivity activity, int resourceId) {
        setBackButtonIcon(activity, activity.getApplicationContext().getResources().getDrawable(resourceId));
    }

    /**
     * Both the drawable and the tint color are resolved from application resources, then tinted
     * through DrawableUtil.
     */
    public static void setBackButtonIcon(AppCompatActivity activity, int resourceId, int tintColor) {
        Drawable drawable = activity.getApplicationContext().getResources().getDrawable(resourceId);
        drawable = DrawableUtil.tint(drawable, activity.getApplicationContext().getResources().getColor(tintColor));
        setBackButtonIcon(activity, drawable);
    }

    /**
     * The tint argument is a color resource id, not a color value.
     */
    public static void setBackButtonIcon(AppCompatActivity activity, Drawable backButtonIconDrawable, int tintColor) {
        // This overload resolves the tint through ContextCompat.getColor with the activity, unlike
        // the int overloads, which use the application resources.
        backButtonIconDrawable = DrawableUtil.tint(backButtonIconDrawable, ContextCompat.getColor(activity, tintColor));
        setBackButtonIcon(activity, backButtonIconDrawable);
    }

    public static void setBackButtonIcon(AppCompatActivity activity, Drawable backButtonIconDrawable) {
        if (activity != null && activity.getSupportActionBar() != null) {
            // setDisplayHomeAsUpEnabled(true) shows the home-as-up button before its icon is replaced.
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            activity.getSupportActionBar().setHomeAsUpIndicator(backButtonIconDrawable);
        }
    }

    public static void setBackButtonIcon(Toolbar toolbar, int resourceId) {
        setBackButtonIcon(toolbar, toolbar.getResources().getDrawable(resourceId));
    }

    /**
     * A null toolbar does nothing. Otherwise the resource is tinted with a color from the
     * toolbar's own context and set as the navigation icon.
     */
    public static void setBackButtonIcon(Toolbar toolbar, int resourceId, int tintColor) {
        if (toolbar != null) {
            Drawable drawable = toolbar.getContext().getResources().getDrawable(resourceId);
            drawable =
                    DrawableUtil.tint(drawable, toolbar.getContext().getResources().getColor(tintColor));
            setBackButtonIcon(toolbar, drawable);
        }
    }

    /**
     * A null toolbar or drawable leaves the current navigation icon in place.
     */
    public static void setBackButtonIcon(Toolbar toolbar, Drawable backButtonIconDrawable) {
        if (toolbar != null && backButtonIconDrawable != null) {
            toolbar.setNavigationIcon(backButtonIconDrawable);
        }
    }

    /**
     * DrawableUtil.tint loads and tints the resource in one call, using the toolbar's context.
     */
    public static void setOverflowIcon(Toolbar toolbar, int resourceId, int tintColor) {
        if (toolbar != null) {
            Drawable overflowIconDrawable =
                    DrawableUtil.tint(toolbar.getContext(), resourceId, tintColor);
            setOverflowIcon(toolbar, overflowIconDrawable);
        }
    }

    public static void setOverflowIcon(Toolbar toolbar, int resourceId) {
        if (toolbar != null) {
            Drawable overflowIconDrawable = toolbar.getContext().getResources().getDrawable(resourceId);
            toolbar.setOverflowIcon(overflowIconDrawable);
        }
    }

    public static void setOverflowIcon(Toolbar toolbar, Drawable overflowIconDrawable) {
        if (toolbar != null && overflowIconDrawable != null) {
            toolbar.setOverflowIcon(overflowIconDrawable);
        }
    }

    /**
     * The height goes straight into LayoutParams, so it is in pixels or one of the LayoutParams
     * size constants. requestLayout makes the new size take effect.
     */
    public static void setToolbarHeight(Toolbar toolbar, int height) {
        if (toolbar != null) {
            ViewGroup.LayoutParams layoutParams = toolbar.getLayoutParams();
            layoutParams.height = height;
            toolbar.setLayoutParams(layoutParams);
            toolbar.requestLayout();
        }
    }

    /**
     * Does nothing when the item id is not in the toolbar's menu. The color resource is resolved
     * through ContextCompat with the toolbar's context.
     */
    public static void tintIcon(Toolbar toolbar, int itemId, int colorId) {
        MenuItem menuItem = toolbar.getMenu().findItem(itemId);
        if (menuItem != null) {
            Drawable icon = menuItem.getIcon();
            icon = DrawableUtil.tint(icon, ContextCompat.getColor(toolbar.getContext(), colorId));
            menuItem.setIcon(icon);
        }
    }

    /**
     * Callbacks for addAppBarLayoutListener: onCollapsed and onExpanded fire only on transitions,
     * while onOffsetChanged fires on every offset report.
     */
    public interface AppBarLayoutListener {
        void onCollapsed();

        void onExpanded();

        void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset);
    }

    public static AppBarLayout.OnOffsetChangedListener addAppBarLayoutListener(AppBarLayout appBarLayout,
                                                          final AppBarLayoutListener appBarLayoutListener) {
        AppBarLayout.OnOffsetChangedListener offsetChangedListener = null;
        if(appBarLayout != null) {
            offsetChangedListener = new AppBarLayout.OnOffsetChangedListener() {
                // Per-listener state kept across calls: the collapsed flag, the lazily read scroll
                // range and the last offset seen.
                boolean mIsCollapsed = false;
                // -1 marks the range as not read yet. It is read on the first changed offset and
                // kept from then on.
                int mScrollRange = -1;
                int mPreviousVerticalOffset = 0;

                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                    // A repeated report of the same offset skips the transition logic.
                    if(mPreviousVerticalOffset != verticalOffset) {
                        if (mScrollRange == -1) {
                            mScrollRange = appBarLayout.getTotalScrollRange();
                        }

                        // Offsets run from 0 down to minus the scroll range, so a sum of 0 means
                        // fully collapsed. With a range of 200: offset -200 calls onCollapsed,
                        // then -150 calls onExpanded once, and -100 calls neither because the flag
                        // is already false.
                        if (mScrollRange + verticalOffset == 0) {
                            mIsCollapsed = true;
                            if (appBarLayoutListener != null) {
                                appBarLayoutListener.onCollapsed();
                            }
                        }
                        else if (mIsCollapsed) {
                            mIsCollapsed = false;
                            if (appBarLayoutListener != null) {
                                appBarLayoutListener.onExpanded();
                            }
                        }
                    }
                    // Updated on every call, including calls whose offset did not change.
                    mPreviousVerticalOffset = verticalOffset;

                    if (appBarLayoutListener != null) {
                        appBarLayoutListener.onOffsetChanged(appBarLayout, verticalOffset);
                    }
                }
            };
            appBarLayout.addOnOffsetChangedListener(offsetChangedListener);
        }
        return offsetChangedListener;
    }

    public static void removeAppBarLayoutListener(AppBarLayout appBarLayout, AppBarLayout.OnOffsetChangedListener offsetChangedListener) {
        if(appBarLayout != null && offsetChangedListener != null) {
            appBarLayout.removeOnOffsetChangedListener(offsetChangedListener);
        }
    }

    /**
     * The home button is enabled unless Util1.isLargeTabletLandscapeMode returns true.
     */
    public static void setHomeButton(Context context, ActionBar actionBar) {
        if (actionBar != null && context != null) {
            actionBar.setHomeButtonEnabled(!Util1.isLargeTabletLandscapeMode(context));
        }
    }

    /**
     * Acts only while the user is not logged in, and the item's action view must be a
     * CurrentUserView. A colorActive of -1 selects the light profile icon with no tint; any other
     * value is used to tint ic_nav_profile.
     */
    public static void setMenuItemAvatarIcon(MenuItem menuItem, int colorActive, Context context) {
        if (menuItem != null && !SessionState.getInstance(context).isUserLoggedIn()) {
            CurrentUserView currentUserView = (CurrentUserView) menuItem.getActionView();

            if (colorActive != -1) {
                currentUserView.setImageDrawable(DrawableUtil.createVectorDrawable(context,
                        R.drawable.ic_nav_profile, colorActive));
            }
            else {
                currentUserView.setImageDrawable(DrawableUtil.createVectorDrawable(context,
                        R.drawable.ic_nav_profile_light));
            }
        }
    }
}
