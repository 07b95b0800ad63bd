package com.sydato.android.persistence;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.sydato.android.DaoMaster;
import com.sydato.android.DaoSession;

import de.greenrobot.dao.identityscope.IdentityScopeType;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class GuidebookDatabase {
    /**
     * Static so every instance shares one connection; the first constructor to run decides which
     * file is open until resetDb.
     */
    private static SQLiteDatabase db;
    private final static Object ATTACHED_DB_LOCK = new Object();
    private final DaoMaster appMaster;

    private static final String DATABASE_NAME = "data";
    private static final String OLD_DATABASE_NAME = "guidebookdata";
    private static final String ATTACHED_DATABASE_NAME = "ATTACHED_DB";

    public interface SqlRunnable<T> {
        T run();
    }

    public static void resetDb() {
        db = null;
    }

    /**
     * The context is not used; this throws if no instance has opened the database yet.
     */
    public static String getPath(Context context) {
        return db.getPath();
    }

    public static void initialize(Context context) {
        renameOldDbIfExists(context);
    }

    /**
     * An existing file under the new name is deleted first because moveFile fails when the
     * destination exists. A failed move is only logged, so startup goes on.
     */
    private static void renameOldDbIfExists(Context context) {
        File file = context.getDatabasePath(OLD_DATABASE_NAME);
        File newFile = context.getDatabasePath(DATABASE_NAME);
        if (file.exists()) {
            try {
                if(newFile.exists())
                    FileUtils.forceDelete(newFile);
                FileUtils.moveFile(file, newFile);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Attach the database at {path} to the guidebook db connection, then run {runnable},
     * then detach the db.
     *
     */
    public <T> T runWithAttachedDb(SqlRunnable<T> runnable, String path) {
        // The attach alias is a single fixed name, so attach, run and detach must not interleave
        // across threads.
        synchronized (ATTACHED_DB_LOCK) {
            try {
                attachDatabase(path);
                return runnable.run();
            }
            finally {
                // Detach runs even when the runnable throws, so the alias is free for the next
                // call. Attach failures are only logged, so the runnable may run without the
                // attached database.
                detachDatabase();
            }
        }
    }

    public SQLiteDatabase getDatabase() {
        return db;
    }

    public DaoSession newAppSession() {
        return appMaster.newSession(IdentityScopeType.None);
    }

    public GuidebookDatabase(Context context) {
        db = (db != null) ? db :
                new GuidebookDatabaseOpenHelperBuilder()
                        .setContext(context)
                        .setLocation(context.getDatabasePath(DATABASE_NAME).getAbsolutePath())
                        .build()
                        .getWritableDatabase();


        appMaster = new DaoMaster(db);
    }

    /**
     * When a connection is already open the path is ignored and tables are created on the existing
     * one; true means existing tables are kept.
     */
    public GuidebookDatabase(String path) {
        db = (db != null) ? db :
                SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.CREATE_IF_NECESSARY);

        DaoMaster.createAllTables(db, true);
        appMaster = new DaoMaster(db);
    }

    private void attachDatabase(String bundlePath) {
        try {
            String path = new File(bundlePath).getAbsolutePath();
            // quotes in the path are doubled so they stay inside the SQL string literal
            db.execSQL("attach database '" + path.replace("'", "''") + "' as " + ATTACHED_DATABASE_NAME + ";");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void detachDatabase() {
        try {
            db.execSQL("detach database " + ATTACHED_DATABASE_NAME);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
