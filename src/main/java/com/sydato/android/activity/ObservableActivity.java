package com.sydato.android.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.sydato.android.activity.menu.MenuDelegate;
import com.sydato.android.app.ActivityLifecycleCallbacksCompat;
import com.sydato.android.util.AnalyticsTrackerUtil;

/**
 * Base activity whose lifecycle, results and menu can be observed: views and helpers register an
 * ActivityDelegate on activityObservable or a MenuDelegate on menuObservable. Resume and pause are
 * also reported to an application that tracks them (only while analytics is on, as the
 * application's trackers exist only then).
 */
public class ObservableActivity extends AppCompatActivity {

    public final ActivityDelegate.Observable activityObservable = new ActivityDelegate.Observable();
    public final MenuDelegate.Observable menuObservable = new MenuDelegate.Observable(this);

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        activityObservable.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityLifecycleCallbacksCompat callbacks = getLifecycleCallbacks();
        if (callbacks != null) {
            callbacks.onActivityResumed(this);
        }
        activityObservable.onResume();
    }

    @Override
    protected void onPause() {
        activityObservable.onPause();
        ActivityLifecycleCallbacksCompat callbacks = getLifecycleCallbacks();
        if (callbacks != null) {
            callbacks.onActivityPaused(this);
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        activityObservable.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        activityObservable.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        activityObservable.onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        activityObservable.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        activityObservable.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        activityObservable.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        if (!activityObservable.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        menuObservable.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return menuObservable.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menuObservable.onCreateContextMenu(menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        menuObservable.onContextItemSelected(item);
        return super.onContextItemSelected(item);
    }

    private ActivityLifecycleCallbacksCompat getLifecycleCallbacks() {
        if (getApplication() instanceof ActivityLifecycleCallbacksCompat
                && AnalyticsTrackerUtil.isAnalyticsTrackerEnabled(this)) {
            return (ActivityLifecycleCallbacksCompat) getApplication();
        }
        return null;
    }
}
