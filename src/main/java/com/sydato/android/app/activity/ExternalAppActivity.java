/*
 * Launch screen that looks up a GuideExternalApp by the id in the "i" extra, then tries to start
 * the activity named by its component path and falls back to an in-app WebActivity on the app's
 * URL. In both cases the screen finishes right after starting the next one, so it shows nothing of
 * its own. The DAO is fetched before getExternalApp because the query runs through it.
 */
package com.sydato.android.app.activity;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.sydato.android.guide.GuideExternalApp;
import com.sydato.android.guide.GuideExternalAppDao;

import de.greenrobot.dao.query.WhereCondition;

public class ExternalAppActivity extends ModuleActivity {
    /**
     * Holds the external-app DAO, not a whole session.
     */
    private GuideExternalAppDao daoSession;
    private GuideExternalApp externalApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        daoSession = getGuide().getDatabase(this).getSession().getGuideExternalAppDao();
        externalApp = getExternalApp();

        navigateToExternalApp();
    }

    private void navigateToExternalApp() {
        Intent launchIntent = getLaunchIntent();

        // Launches only when the package manager resolves at least one activity. An
        // ActivityNotFoundException at start time still gets the same web fallback.
        if (externalAppExists(launchIntent)) {
            try {
                launchExternalApp(launchIntent);
            }
            catch(ActivityNotFoundException ex) {
                // handle activity not found activity when launching a third-party app.
                launchWebView(externalApp.getUrl());
            }
        }
        else {
            launchWebView(externalApp.getUrl());
        }
    }

    private void launchWebView(String url) {
        Intent i = new Intent(this, WebActivity.class);
        i.putExtra("dataSource", url);
        i.putExtra("guideId", getGuide().getGuideId());
        startActivity(i);
        finish();
    }

    private void launchExternalApp(Intent i) {
        startActivity(i);
        finish();
    }

    private Intent getLaunchIntent() {
        // Expects "package/class" form; a string without '/' gives null here, which leads to a
        // null intent and the web fallback.
        ComponentName componentName = ComponentName.unflattenFromString(externalApp.getAndroidIntentActivityPath());
        Intent intent = null;

        if (componentName != null) {
            intent = new Intent(Intent.ACTION_MAIN);
            intent.setComponent(componentName);
            intent.setPackage(componentName.getPackageName());
            // MAIN with LAUNCHER matches how the target app's entry activity is declared, and
            // NEW_TASK runs it in its own task.
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    private boolean externalAppExists(Intent launchIntent) {
        PackageManager pm = getPackageManager();
        return pm != null && launchIntent != null &&
            pm.queryIntentActivities(launchIntent, 0).size() > 0;
    }

    /**
     * Safely gets the Long ID out of the bundle by returning -1 if it is missing or a parse error happens.
     */
    private long getIdFromBundle(Bundle bundle, String key) {
        // Accepts a Long or a numeric String. Anything else, including an Integer, leaves -1; for
        // example "42" gives 42 and "abc" gives -1.
        long id = -1;

        if (bundle != null && bundle.containsKey(key)) {
            Object idObject = bundle.get(key);
            if (idObject != null && idObject instanceof Long) {
                id = (Long)idObject;
            } else if (idObject != null && idObject instanceof String) {
                try {
                    String idString = (String) idObject;
                    id = idString == null ? -1 : Long.parseLong(idString);
                } catch (NumberFormatException e) {
                    // unparsable id, keep -1
                }
            }
        }
        return id;
    }

    private GuideExternalApp getExternalApp() {
        // The id is matched against the primary key, and unique() expects at most one matching
        // row.
        long externalAppId = getIdFromBundle(getIntent().getExtras(), "i");
        GuideExternalAppDao guideExternalAppDao = daoSession;
        return guideExternalAppDao.queryBuilder()
                .where(GuideExternalAppDao.Properties.Id.eq(externalAppId), new WhereCondition[0])
                .unique();
    }
}
