/*
 * Keeps the session token under one key of a private preferences file and hands out one shared
 * instance per application context through getInstance. Writes go through setData or clearData,
 * which commit and then call every registered observer with the new value on the calling thread.
 * The observer list is static and guarded by its own lock, while getInstance is synchronized on
 * the class.
 */
package com.sydato.android.persistence;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.sydato.android.model.SmartObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user's session token, kept in preferences so it survives restarts. Observers are
 * told the new token (null after sign-out) whenever it changes.
 */
public class SessionState {

    private static final String PREFERENCES = "session_state";
    private static final String KEY_DATA = "data";

    /**
     * Static, so observers added through one instance hear changes made through any other.
     */
    private static final List<SmartObserver<String>> observers = new ArrayList<>();
    private static SessionState instance;

    private final Context context;
    private final SharedPreferences preferences;

    /**
     * One instance per application context; a new application (as in a fresh test run) gets its
     * own.
     */
    public static synchronized SessionState getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // Compared by identity; the instance is replaced when the application context object
        // differs from the one it was built with.
        if (instance == null || instance.context != appContext) {
            instance = new SessionState(appContext);
        }
        return instance;
    }

    private SessionState(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public String getData() {
        return preferences.getString(KEY_DATA, null);
    }

    public boolean isUserLoggedIn() {
        // A missing key and an empty string both count as signed out.
        return !TextUtils.isEmpty(getData());
    }

    public void setData(String data) {
        // Observers are told only after the commit, so one that calls getData reads the new token.
        preferences.edit().putString(KEY_DATA, data).commit();
        notifyObservers(data);
    }

    public void clearData() {
        preferences.edit().remove(KEY_DATA).commit();
        // Removes the key rather than storing an empty string, so getData returns null afterwards.
        notifyObservers(null);
    }

    public void addObserver(SmartObserver<String> observer) {
        synchronized (observers) {
            // An observer already in the list is not added twice, so it is told once per change.
            if (!observers.contains(observer)) {
                observers.add(observer);
            }
        }
    }

    public void deleteObserver(SmartObserver<String> observer) {
        synchronized (observers) {
            observers.remove(observer);
        }
    }

    /**
     * Works on a copy, so an observer may remove itself while being told.
     */
    private void notifyObservers(String data) {
        List<SmartObserver<String>> current;
        synchronized (observers) {
            // The callbacks run outside the lock, so an observer may add or delete observers
            // without blocking.
            current = new ArrayList<>(observers);
        }
        for (SmartObserver<String> observer : current) {
            observer.update(data);
        }
    }
}
