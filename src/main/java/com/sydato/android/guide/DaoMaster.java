package com.sydato.android.guide;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/** 
 * Master of DAO (schema version 1): knows all DAOs.
*/
public class DaoMaster extends AbstractDaoMaster {
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        GuideDao.createTable(db, ifNotExists);
        GuideSponsorDao.createTable(db, ifNotExists);
        GuidePoiDao.createTable(db, ifNotExists);
        GuideEventDao.createTable(db, ifNotExists);
        GuideLocationDao.createTable(db, ifNotExists);
        GuideRegionDao.createTable(db, ifNotExists);
        GuideMapDao.createTable(db, ifNotExists);
        GuideMenuItemDao.createTable(db, ifNotExists);
        GuidePoiLocationDao.createTable(db, ifNotExists);
        GuideEventLocationDao.createTable(db, ifNotExists);
        GuidePoiCategoryDao.createTable(db, ifNotExists);
        GuideVenueDao.createTable(db, ifNotExists);
        GuideLocationMetadataDao.createTable(db, ifNotExists);
        GuideTrackDao.createTable(db, ifNotExists);
        GuideEventTrackDao.createTable(db, ifNotExists);
        GuideOptionDao.createTable(db, ifNotExists);
        GuideExternalAppDao.createTable(db, ifNotExists);
        GuidePoiCategoryLookupDao.createTable(db, ifNotExists);
        GuideScheduleTrackLookupDao.createTable(db, ifNotExists);
        GuideTourDao.createTable(db, ifNotExists);
        GuideTourStopDao.createTable(db, ifNotExists);
        GuideTourStopPointDao.createTable(db, ifNotExists);
        GuideTourMediaDao.createTable(db, ifNotExists);
        GuideTourMediaTrackDao.createTable(db, ifNotExists);
        GuideTourStopImageDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        GuideDao.dropTable(db, ifExists);
        GuideSponsorDao.dropTable(db, ifExists);
        GuidePoiDao.dropTable(db, ifExists);
        GuideEventDao.dropTable(db, ifExists);
        GuideLocationDao.dropTable(db, ifExists);
        GuideRegionDao.dropTable(db, ifExists);
        GuideMapDao.dropTable(db, ifExists);
        GuideMenuItemDao.dropTable(db, ifExists);
        GuidePoiLocationDao.dropTable(db, ifExists);
        GuideEventLocationDao.dropTable(db, ifExists);
        GuidePoiCategoryDao.dropTable(db, ifExists);
        GuideVenueDao.dropTable(db, ifExists);
        GuideLocationMetadataDao.dropTable(db, ifExists);
        GuideTrackDao.dropTable(db, ifExists);
        GuideEventTrackDao.dropTable(db, ifExists);
        GuideOptionDao.dropTable(db, ifExists);
        GuideExternalAppDao.dropTable(db, ifExists);
        GuidePoiCategoryLookupDao.dropTable(db, ifExists);
        GuideScheduleTrackLookupDao.dropTable(db, ifExists);
        GuideTourDao.dropTable(db, ifExists);
        GuideTourStopDao.dropTable(db, ifExists);
        GuideTourStopPointDao.dropTable(db, ifExists);
        GuideTourMediaDao.dropTable(db, ifExists);
        GuideTourMediaTrackDao.dropTable(db, ifExists);
        GuideTourStopImageDao.dropTable(db, ifExists);
    }
    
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
    
    /** WARNING: Drops all table on Upgrade! Use only during development. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(GuideDao.class);
        registerDaoClass(GuideSponsorDao.class);
        registerDaoClass(GuidePoiDao.class);
        registerDaoClass(GuideEventDao.class);
        registerDaoClass(GuideLocationDao.class);
        registerDaoClass(GuideRegionDao.class);
        registerDaoClass(GuideMapDao.class);
        registerDaoClass(GuideMenuItemDao.class);
        registerDaoClass(GuidePoiLocationDao.class);
        registerDaoClass(GuideEventLocationDao.class);
        registerDaoClass(GuidePoiCategoryDao.class);
        registerDaoClass(GuideVenueDao.class);
        registerDaoClass(GuideLocationMetadataDao.class);
        registerDaoClass(GuideTrackDao.class);
        registerDaoClass(GuideEventTrackDao.class);
        registerDaoClass(GuideOptionDao.class);
        registerDaoClass(GuideExternalAppDao.class);
        registerDaoClass(GuidePoiCategoryLookupDao.class);
        registerDaoClass(GuideScheduleTrackLookupDao.class);
        registerDaoClass(GuideTourDao.class);
        registerDaoClass(GuideTourStopDao.class);
        registerDaoClass(GuideTourStopPointDao.class);
        registerDaoClass(GuideTourMediaDao.class);
        registerDaoClass(GuideTourMediaTrackDao.class);
        registerDaoClass(GuideTourStopImageDao.class);
    }
    
    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
