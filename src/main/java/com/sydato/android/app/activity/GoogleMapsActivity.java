/*
 * Shows the map fragment for a guide module, passes this activity's extras on to it, and sets the
 * action-bar title to the module's name. The name comes from the guide's menu item whose purpose
 * is "Google Maps", or from the "title" extra when there is no such item.
 */
package com.sydato.android.app.activity;

import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;

import com.sydato.android.app.fragment.GoogleMapsFragment;
import com.sydato.android.guide.GuideMenuItem;
import com.sydato.android.guide.GuideMenuItemDao;
import com.sydato.android.util.Util1;

import de.greenrobot.dao.query.WhereCondition;

public class GoogleMapsActivity extends SingleFragmentModuleActivity {
    @Override
    protected Fragment makeFragment() {
        final GoogleMapsFragment googleMapsFragment = new GoogleMapsFragment();

        Util1.transferExtras(this, googleMapsFragment);

        final ActionBar actionBar = getSupportActionBar();

        // The title is set here, while the fragment is being made, so it shows together with the
        // map.
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(getModuleName());

        return googleMapsFragment;
    }

    private String getModuleName() {
        final GuideMenuItemDao guideMenuItemDao = getGuide().getDatabase(this).getSession().getGuideMenuItemDao();
        // unique() expects the guide to have at most one menu item with this purpose.
        final GuideMenuItem googleMapMenuItem = guideMenuItemDao.queryBuilder().
            where(GuideMenuItemDao.Properties.Purpose.eq("Google Maps"), new WhereCondition[0]).
            unique();

        return googleMapMenuItem == null ?
                getIntent().getStringExtra("title")
                :
                googleMapMenuItem.getName();
    }
}
