/*
 * Builds the action bar contents for a guide screen in three states: no drawer, drawer open and
 * drawer closed. With the drawer open it shows the guide's theme image from the downloaded bundle,
 * or clears the icon when there is none. With the drawer closed, and with no drawer, it shows the
 * current menu item's name and chooses list navigation for schedule modules with My Schedule
 * enabled. The constructor resolves the guide's product identifier once, and bundle images are
 * located by it.
 */
package com.sydato.android.app.activity.guide.details;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.app.ActionBar;

import com.sydato.android.controller.urilauncher.GuideUri;
import com.sydato.android.controller.urilauncher.GuideUriParser;
import com.sydato.android.guide.GuideMenuItem;
import com.sydato.android.model.TitleViewItem;
import com.sydato.android.persistence.BundlePersistence;
import com.sydato.android.persistence.MenuItemsPersistence;
import com.sydato.android.persistence.Persistence;
import com.sydato.android.ui.picasso.ActionBarIconTarget;
import com.sydato.android.ui.picasso.PicassoImageSourceFactory;
import com.sydato.android.ui.view.ImageSource;
import com.sydato.android.util.ScheduleUtil;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;

public class TitleViewPresenter {

    private static final String GUIDE_ICON = "logo.png";
    private static final String GUIDE_THEME = "guide-theme.png";

    private final Context context;
    private final BundlePersistence bundlePersistence;
    private final MenuItemsPersistence menuItemsPersistence;
    private final Picasso picasso;
    private final String productIdentifier;

    /**
     * Fallback icon source that clears any action bar icon instead of loading one.
     */
    private final ImageSource<ActionBar> appIcon = new ImageSource<ActionBar>() {
        @Override
        public void set(ActionBar actionBar) {
            actionBar.setIcon((Drawable) null);
        }
    };


    public TitleViewItem getItemNoDrawer() {
        // Without a drawer the action bar looks the same as with a closed drawer.
        return getItemDrawerClosed();
    }

    public TitleViewItem getItemDrawerOpen() {
        final ImageSource<ActionBar> guideTheme = getBundleIcon(GUIDE_THEME);
        final ImageSource<ActionBar> bestAvailableIcon = guideTheme == null ? appIcon : guideTheme;
        // No title and navigation mode 0 while the drawer is open.
        return new TitleViewItem(bestAvailableIcon, null, 0);
    }

    public TitleViewItem getItemDrawerClosed() {
        final GuideMenuItem currentItem = menuItemsPersistence.getCurrentItem();
        // With no current menu item the title is null and getActionBarNavMode returns 0.
        final String moduleName = currentItem == null ? null : currentItem.getName();
        final int modeDropDown = getActionBarNavMode(currentItem);
        return new TitleViewItem(null, moduleName, modeDropDown);
    }


    public TitleViewPresenter(Context context, BundlePersistence persistence, MenuItemsPersistence menuItemsPersistence, Picasso picasso, long guideId) {
        this.context = context;
        this.bundlePersistence = persistence;
        this.menuItemsPersistence = menuItemsPersistence;
        this.picasso = picasso;

        // Looked up once here; every bundle icon lookup depends on it.
        this.productIdentifier = Persistence.GUIDE_PERSISTENCE.get(guideId).getProductIdentifier(guideId);
    }

    private ImageSource<ActionBar> getBundleIcon(String iconFilename) {
        // A missing bundle file gives null, which makes getItemDrawerOpen fall back to appIcon.
        final File iconFile = bundlePersistence.getImageAsFile(productIdentifier, iconFilename);
        if (iconFile != null) {
            return new PicassoImageSourceFactory<ActionBar>(picasso, PicassoImageSourceFactory.FILE_LOADER, new PicassoImageSourceFactory.Into<ActionBar>() {
                @Override
                public void into(RequestCreator picassoRequest, ActionBar actionBar) {
                    // Picasso loads the file asynchronously into a target that sets the image as
                    // the action bar icon.
                    final ActionBarIconTarget target = new ActionBarIconTarget(actionBar);
                    picassoRequest.into(target);
                }
            }, null).build(iconFile);
        }
        return null;
    }

    // List navigation (1) only for schedule modules whose My Schedule toggle is enabled, otherwise 0
    private int getActionBarNavMode(GuideMenuItem currentItem) {
        try {
            boolean navModeListNav = false;
            if (currentItem != null) {
                // Only these three purposes go on to the URL check.
                boolean isSchedule = "Schedule".equals(currentItem.getPurpose()) || "Schedule Track".equals(currentItem.getPurpose()) || "My Schedule".equals(currentItem.getPurpose());
                if (isSchedule) {
                    GuideUri uri = new GuideUriParser(currentItem.getUrl(), context).parse();
                    // The URL's last module must be named schedule; a My Schedule item whose URL
                    // ends in another module gives 0.
                    isSchedule = "schedule".equals(uri.modules[uri.modules.length - 1].getName());

                    boolean enableMySchedule;
                    // An explicit toggle parameter takes precedence, and any value other than
                    // false enables it; without the parameter, ScheduleUtil decides from the item
                    // and all current menu items.
                    if (uri.parameters.hasKey("enableMyScheduleToggle")) {
                        enableMySchedule = !"false".equals(uri.parameters.get("enableMyScheduleToggle"));
                    } else {
                        enableMySchedule = menuItemsPersistence != null && ScheduleUtil.shouldEnableScheduleToggle(currentItem, menuItemsPersistence.getCurrentItems());
                    }
                    navModeListNav = isSchedule && enableMySchedule;
                }
            }
            return navModeListNav ? 1 : 0;
        } catch (GuideUriParser.ParseException | NullPointerException e) {
            return 0;
        }
    }

}
