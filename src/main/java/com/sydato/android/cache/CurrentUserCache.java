/*
 * Keeps the signed-in user in a cache database. Every object is written under the same fixed key,
 * so reading gives at most that one entry.
 */
package com.sydato.android.cache;

import android.content.Context;

import com.sydato.android.rest.model.User;

import java.util.List;

/**
 * Cache holding the signed-in user.
 */
public class CurrentUserCache extends Cache {

    private static final String DB_NAME = "current_user";

    public CurrentUserCache(Context context) {
        super(context, DB_NAME);
    }

    public User getCurrentUser() {
        List<User> users = readAll(User.class);
        // Returns null before any user has been written; otherwise the first object readAll gives.
        return users.isEmpty() ? null : users.get(0);
    }

    @Override
    protected String generateKey(Object obj) {
        return "user";
    }
}
