/*
 * Lets any number of listeners receive an activity's lifecycle, result, permission, back-press and
 * configuration callbacks. Observable, whose dispatch methods are package-private so only code in
 * this package can call them, passes each callback to every registered delegate in registration
 * order; for the two boolean callbacks the first delegate that returns true ends the dispatch and
 * that true is returned. Observer is a do-nothing base to extend.
 */
package com.sydato.android.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Callbacks of an ObservableActivity that views and helpers can receive by registering on its
 * activityObservable.
 */
public interface ActivityDelegate {

    /** True when the result was handled; later delegates are then not asked. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onPostCreate(Bundle savedInstanceState);

    /** True when the back press was handled; the activity's default handling then does not run. */
    boolean onBackPressed();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onSaveInstanceState(Bundle outState);

    void onConfigurationChanged(Configuration newConfig);

    /**
     * Does nothing; subclasses override only the callbacks they need.
     */
    class Observer implements ActivityDelegate {
        /**
         * Returning false lets Observable go on to the next delegate, so a subclass that does not
         * override this never swallows a result.
         */
        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            return false;
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        }

        @Override
        public void onPostCreate(Bundle savedInstanceState) {
        }

        /**
         * Returns false so the back press passes on to later delegates.
         */
        @Override
        public boolean onBackPressed() {
            return false;
        }

        @Override
        public void onResume() {
        }

        @Override
        public void onPause() {
        }

        @Override
        public void onStop() {
        }

        @Override
        public void onDestroy() {
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
        }

        @Override
        public void onConfigurationChanged(Configuration newConfig) {
        }
    }

    /**
     * The delegates registered on one activity. Each callback goes to a copy of the list, so a
     * delegate may unregister itself (or register another) while it is called.
     */
    class Observable {
        /**
         * The order of this list is the order delegates are called in; the earliest registered one
         * gets the first chance to consume a result or back press.
         */
        private final List<ActivityDelegate> delegates = new ArrayList<>();

        /**
         * Registering the same delegate twice (by equals) is ignored, so it never receives one
         * callback twice.
         */
        public void register(ActivityDelegate delegate) {
            if (!delegates.contains(delegate)) {
                delegates.add(delegate);
            }
        }

        public void unregister(ActivityDelegate delegate) {
            // Does nothing if the delegate was never registered.
            delegates.remove(delegate);
        }

        /**
         * Because dispatch walks this copy, a delegate removed during a callback still receives
         * that callback, and one added during it first receives the next.
         */
        private List<ActivityDelegate> snapshot() {
            return new ArrayList<>(delegates);
        }

        /**
         * Example: with delegates A, B, C registered in that order and B returning true, A and B
         * are called, C is skipped, and true is returned; an empty list returns false.
         */
        boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            for (ActivityDelegate delegate : snapshot()) {
                if (delegate.onActivityResult(requestCode, resultCode, data)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Every delegate is called regardless of the others; the same arrays are passed to each,
         * so a delegate that changes them affects later ones.
         */
        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            for (ActivityDelegate delegate : snapshot()) {
                delegate.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }

        void onPostCreate(Bundle savedInstanceState) {
            for (ActivityDelegate delegate : snapshot()) {
                delegate.onPostCreate(savedInstanceState);
            }
        }

        /**
         * Same first-true-wins rule as onActivityResult.
         */
        boolean onBackPressed() {
            for (ActivityDelegate delegate : snapshot()) {
                if (delegate.onBackPressed()) {
                    return true;
                }
            }
            return false;
        }

        void onResume() {
            for (ActivityDelegate delegate : snapshot()) {
                delegate.onResume();
            }
        }

        void onPause() {
            for (ActivityDelegate delegate : snapshot()) {
                delegate.onPause();
            }
        }

        void onStop() {
            for (ActivityDelegate delegate : snapshot()) {
                delegate.onStop();
            }
        }

        void onDestroy() {
            for (ActivityDelegate delegate : snapshot()) {
                delegate.onDestroy();
            }
        }

        /**
         * All delegates write into the same Bundle, so the keys they use must not collide.
         */
        void onSaveInstanceState(Bundle outState) {
            for (ActivityDelegate delegate : snapshot()) {
                delegate.onSaveInstanceState(outState);
            }
        }

        void onConfigurationChanged(Configuration newConfig) {
            for (ActivityDelegate delegate : snapshot()) {
                delegate.onConfigurationChanged(newConfig);
            }
        }
    }
}
