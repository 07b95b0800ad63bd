/*
 * Fluent base for builders that produce a SQLiteOpenHelper. Subclasses read the protected fields
 * in build(), so every setter that is needed must be called before it.
 */
package com.sydato.android.persistence;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Collects what an open helper needs: the context, the database file's full path and, from
 * HONEYCOMB on, an optional handler for corruption.
 */
public abstract class DatabaseOpenHelperBuilder {

    protected Context context;
    protected String location;
    protected DatabaseErrorHandler errorHandler;

    public DatabaseOpenHelperBuilder setContext(Context context) {
        this.context = context;
        return this;
    }

    public DatabaseOpenHelperBuilder setLocation(String location) {
        this.location = location;
        return this;
    }

    /**
     * The annotation silences lint's API-level check for DatabaseErrorHandler.
     */
    @SuppressLint("NewApi")
    public DatabaseOpenHelperBuilder setErrorHandler(DatabaseErrorHandler errorHandler) {
        this.errorHandler = errorHandler;
        return this;
    }

    public abstract SQLiteOpenHelper build();
}
