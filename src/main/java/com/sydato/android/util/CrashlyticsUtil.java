/*
 * Sets identifying custom keys on Crashlytics and reports database-related exceptions with
 * diagnostic context. The key setters can be called at any time. sendDatabaseDebugReportForEvent
 * first records the database version and the integrity check output, then the guide and event ids,
 * and only then logs the exception so those values go with it.
 */
package com.sydato.android.util;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.sydato.android.controller.Build;

public class CrashlyticsUtil {
    public static final String KEY_GUIDE_ID = "KEY_GUIDE_ID";
    public static final String KEY_COMMIT_HASH = "KEY_COMMIT_HASH";
    public static final String KEY_EVENT_ID = "KEY_EVENT_ID";
    public static final String KEY_OBJECT_ID = "KEY_OBJECT_ID";
    public static final String KEY_OBJECT_TYPE = "KEY_OBJECT_TYPE";
    public static final String KEY_GUIDE_DATABASE_VERSION = "KEY_GUIDE_DATABASE_VERSION";

    public static void setKeyCommitHash(Context context) {
        if (context != null) {
            // Skipped when context is null, which leaves any earlier commit hash value in place.
            Crashlytics.setString(KEY_COMMIT_HASH, Build.getCommitHash(context));
        }
    }

    public static void setKeyGuideId(int guideId) {
        Crashlytics.setInt(KEY_GUIDE_ID, guideId);
    }

    public static void setKeyGuideId(String guideId) {
        if (!TextUtils.isEmpty(guideId)) {
            // A non-numeric id such as "abc" only prints a stack trace and leaves the key
            // unchanged. Null or empty strings are ignored before parsing.
            try {
                setKeyGuideId(Integer.parseInt(guideId));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    public static void setKeyEventId(long eventId) {
        Crashlytics.setLong(KEY_EVENT_ID, eventId);
    }

    public static void setKeyObjectIdAndType(long objectId, int objectType) {
        Crashlytics.setLong(KEY_OBJECT_ID, objectId);
        Crashlytics.setInt(KEY_OBJECT_TYPE, objectType);
    }

    public static void setKeyGuideDatabaseVersion(int databaseVersion) {
        Crashlytics.setInt(KEY_GUIDE_DATABASE_VERSION, databaseVersion);
    }

    public static void sendDatabaseDebugReportForEvent(SQLiteDatabase database, Exception exception, long guideId, long eventId) {

        try {
            if (database != null && database.isOpen()) {
                setKeyGuideDatabaseVersion(database.getVersion());

                String SQLITE_CHECK_DATABASE_INTEGRITY = "PRAGMA integrity_check";
                Cursor cursor = database.rawQuery(SQLITE_CHECK_DATABASE_INTEGRITY, null);
                StringBuilder dumpCursor = new StringBuilder();
                DatabaseUtils.dumpCursor(cursor, dumpCursor);

                Crashlytics.setString("DATABASE_ROW", dumpCursor.toString());
            }
        } catch (SQLiteException ex) {
            // If the diagnostic query fails, its error is stored under DATABASE_EX and goes no
            // further, so it cannot replace the exception being reported.
            Crashlytics.setString("DATABASE_EX", Log.getStackTraceString(ex));
        } catch (IllegalStateException ex) {
            Crashlytics.setString("DATABASE_EX", Log.getStackTraceString(ex));
        } finally {
            // The finally block runs on every path, so the ids and the original exception are sent
            // even when the database is closed or the diagnostic step fails. Ids of zero or below
            // are not set.
            if (guideId > 0) {
                setKeyGuideId((int) guideId);
            }

            if (eventId > 0) {
                setKeyEventId(eventId);
            }

            Crashlytics.logException(exception);
            exception.printStackTrace();
        }
    }
}
