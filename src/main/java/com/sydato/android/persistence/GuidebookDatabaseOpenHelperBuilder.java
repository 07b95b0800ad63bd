/*
 * Builds the SQLite helper for the app's database from the context and location fields inherited
 * from the base builder, with the default cursor factory.
 */
package com.sydato.android.persistence;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sydato.android.DaoMaster;

/**
 * Opens the app's own database. A new file gets every table; on an upgrade the tables that are
 * missing are added and the rows kept.
 */
public class GuidebookDatabaseOpenHelperBuilder extends DatabaseOpenHelperBuilder {

    @Override
    public SQLiteOpenHelper build() {
        return new DaoMaster.OpenHelper(context, location, null) {
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // The true flag makes every create skip a table that already exists, so an upgrade
                // from any older version keeps existing tables as they are.
                DaoMaster.createAllTables(db, true);
            }
        };
    }
}
