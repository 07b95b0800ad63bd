/*
 * Builds an open helper for a database file shipped in a guide bundle. The helper is stamped with
 * the current DaoMaster schema version, but its create, upgrade and downgrade hooks are empty.
 */
package com.sydato.android.persistence;

import android.annotation.SuppressLint;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sydato.android.guide.DaoMaster;

/**
 * Opens a database that comes inside a guide bundle. Its tables are made with the bundle, so the
 * helper creates and migrates nothing, whatever version the file carries.
 */
public class GuideDatabaseOpenHelperBuilder extends DatabaseOpenHelperBuilder {

    @SuppressLint("NewApi")
    @Override
    public SQLiteOpenHelper build() {
        return new SQLiteOpenHelper(context, location, null, DaoMaster.SCHEMA_VERSION, errorHandler) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }

            // Overriding onDowngrade matters: SQLiteOpenHelper's default throws when the file's
            // version is higher than SCHEMA_VERSION, which would stop a bundle built with a newer
            // schema from opening.
            @Override
            public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }
}
