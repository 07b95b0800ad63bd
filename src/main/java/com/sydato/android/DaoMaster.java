/*
 * Defines the app's SQLite schema of fifteen tables, one per DAO class, at schema version 1. The
 * static createAllTables and dropAllTables call each DAO's createTable or dropTable. OpenHelper
 * creates the tables when a database is first created, and DevOpenHelper rebuilds them on upgrade.
 * Constructing DaoMaster with an open database registers every DAO class, so that newSession can
 * build a DaoSession from the resulting config map.
 */
package com.sydato.android;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.AbstractDaoMaster;

public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to SQLiteOpenHelper and AbstractDaoMaster; raising it makes Android call onUpgrade on
     * databases created with a lower number.
     */
    public static final int SCHEMA_VERSION = 1;

    /**
     * Each call runs its own CREATE TABLE statement. With ifNotExists false, a table that already
     * exists makes that call throw, and the remaining tables are not created.
     */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        MessageDao.createTable(db, ifNotExists);
        TaskDao.createTable(db, ifNotExists);
        MysTaskDao.createTable(db, ifNotExists);
        AlertDao.createTable(db, ifNotExists);
        MysAlertDao.createTable(db, ifNotExists);
        GuideMenuStateDao.createTable(db, ifNotExists);
        TodoListDao.createTable(db, ifNotExists);
        TodoListDetailsDao.createTable(db, ifNotExists);
        TodoItemDao.createTable(db, ifNotExists);
        TodoItemContentDao.createTable(db, ifNotExists);
        TodoItemRankDao.createTable(db, ifNotExists);
        MyScheduleItemDao.createTable(db, ifNotExists);
        NoteDao.createTable(db, ifNotExists);
        EventConnectionDao.createTable(db, ifNotExists);
        AdHocScheduleItemDao.createTable(db, ifNotExists);
    }
    
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        MessageDao.dropTable(db, ifExists);
        TaskDao.dropTable(db, ifExists);
        MysTaskDao.dropTable(db, ifExists);
        AlertDao.dropTable(db, ifExists);
        MysAlertDao.dropTable(db, ifExists);
        GuideMenuStateDao.dropTable(db, ifExists);
        TodoListDao.dropTable(db, ifExists);
        TodoListDetailsDao.dropTable(db, ifExists);
        TodoItemDao.dropTable(db, ifExists);
        TodoItemContentDao.dropTable(db, ifExists);
        TodoItemRankDao.dropTable(db, ifExists);
        MyScheduleItemDao.dropTable(db, ifExists);
        NoteDao.dropTable(db, ifExists);
        EventConnectionDao.dropTable(db, ifExists);
        AdHocScheduleItemDao.dropTable(db, ifExists);
    }
    
    /**
     * onUpgrade is left abstract, so each concrete helper must decide what happens when
     * SCHEMA_VERSION grows.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            createAllTables(db, false);
        }
    }
    
    public static class DevOpenHelper extends OpenHelper {

        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // IF EXISTS keeps a missing table from aborting the sequence. The tables are then
            // recreated empty, so every stored row is lost.
            dropAllTables(db, true);
    		onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        // Each registration adds an entry to daoConfigMap. DaoSession looks each class up in that
        // map and clones it, so a DAO class not registered here makes the DaoSession constructor
        // fail.
        registerDaoClass(MessageDao.class);
        registerDaoClass(TaskDao.class);
        registerDaoClass(MysTaskDao.class);
        registerDaoClass(AlertDao.class);
        registerDaoClass(MysAlertDao.class);
        registerDaoClass(GuideMenuStateDao.class);
        registerDaoClass(TodoListDao.class);
        registerDaoClass(TodoListDetailsDao.class);
        registerDaoClass(TodoItemDao.class);
        registerDaoClass(TodoItemContentDao.class);
        registerDaoClass(TodoItemRankDao.class);
        registerDaoClass(MyScheduleItemDao.class);
        registerDaoClass(NoteDao.class);
        registerDaoClass(EventConnectionDao.class);
        registerDaoClass(AdHocScheduleItemDao.class);
    }
    
    /**
     * Every session built here shares this master's database and config map; sessions differ only
     * in the cloned configs they make.
     */
    public DaoSession newSession() {
        // The no-argument form uses IdentityScopeType.Session as the type.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
