/*
 * Runs the sync-database migration with the app's real providers and offers two sqlite_master
 * queries: whether one table exists, and how many tables there are.
 */
package com.sydato.android.persistence.migration;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sydato.android.controller.sync.SystemTimestampProvider;
import com.sydato.android.controller.sync.UUIDGenerator;
import com.sydato.android.persistence.GuidebookDatabase;
import com.sydato.android.util.GuideSet;

public class Utils {

    public static void migrateToSyncDb(Context context) {
        // Wires the migrator to the app database, GuideSet, the system clock, UUIDs and DAO-backed
        // event lookups.
        SyncDbMigrator migrator = new SyncDbMigrator(
            context,
            new GuidebookDatabase(context).newAppSession().getDatabase(),
            GuideSet.get(),
            new SystemTimestampProvider(),
            new UUIDGenerator(),
            new DaoGuideEventProvider(context)
        );

        migrator.migrateToSyncDb();
    }

    public static boolean tableExists(SQLiteDatabase database, String tableName) {
        boolean exists = false;

        // A null name, a null database or a closed database gives false without querying.
        if (tableName != null && database != null && database.isOpen()) {
            // Name and type are bound as arguments. For example, an existing "tasks" table gives a
            // count of 1 and so true.
            Cursor cursor = database.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?",
                new String[] { "table", tableName });

            if (cursor.moveToFirst()) {
                int count = cursor.getInt(0);
                cursor.close();

                exists = count > 0;
            }
        }

        return exists;
    }

    public static int tableCount(SQLiteDatabase database) {
        int tableCount = 0;

        if (database != null && database.isOpen()) {
            // Counts every sqlite_master entry of type table. A null or closed database gives 0.
            Cursor cursor = database.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = ?", new String[] { "table" });

            if (cursor.moveToFirst()) {
                tableCount = cursor.getInt(0);
                cursor.close();
            }
        }

        return tableCount;
    }

}
