package com.sydato.android.activity.menu;

import android.support.v7.app.AppCompatActivity;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Menu callbacks of an ObservableActivity that views and helpers can receive by registering on
 * its menuObservable.
 */
public interface MenuDelegate {

    void onCreateOptionsMenu(Menu menu);

    void onCreateContextMenu(ContextMenu menu);

    void onContextItemSelected(MenuItem item);

    /** True when the item was handled; later delegates are then not asked. */
    boolean onOptionsItemSelected(MenuItem item);

    /**
     * The menu delegates of one activity. Registering or unregistering after the options menu was
     * created rebuilds it, so the change shows.
     */
    class Observable {
        private final AppCompatActivity activity;
        private final List<MenuDelegate> delegates = new ArrayList<>();
        private boolean menuCreated;

        public Observable(AppCompatActivity activity) {
            this.activity = activity;
        }

        public void register(MenuDelegate delegate) {
            if (!delegates.contains(delegate)) {
                delegates.add(delegate);
                invalidateMenu();
            }
        }

        public void unregister(MenuDelegate delegate) {
            if (delegates.remove(delegate)) {
                invalidateMenu();
            }
        }

        private void invalidateMenu() {
            if (menuCreated) {
                activity.supportInvalidateOptionsMenu();
            }
        }

        private List<MenuDelegate> snapshot() {
            return new ArrayList<>(delegates);
        }

        public void onCreateOptionsMenu(Menu menu) {
            menuCreated = true;
            for (MenuDelegate delegate : snapshot()) {
                delegate.onCreateOptionsMenu(menu);
            }
        }

        public void onCreateContextMenu(ContextMenu menu) {
            for (MenuDelegate delegate : snapshot()) {
                delegate.onCreateContextMenu(menu);
            }
        }

        public void onContextItemSelected(MenuItem item) {
            for (MenuDelegate delegate : snapshot()) {
                delegate.onContextItemSelected(item);
            }
        }

        public boolean onOptionsItemSelected(MenuItem item) {
            for (MenuDelegate delegate : snapshot()) {
                if (delegate.onOptionsItemSelected(item)) {
                    return true;
                }
            }
            return false;
        }
    }
}
