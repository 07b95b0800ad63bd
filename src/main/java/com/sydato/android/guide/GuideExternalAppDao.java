/*
 * Persists GuideExternalApp objects in the guidebook_externalapp table via the greenDAO base
 * class, which drives the calls here. It calls bindValues before each insert or update,
 * updateKeyAfterInsert once SQLite returns a row id, and readEntity or readKey when turning cursor
 * rows back into objects. The four columns keep one order across createTable, Properties, bind
 * positions 1 to 4 and cursor offsets 0 to 3.
 */
package com.sydato.android.guide;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "guidebook_externalapp".
*/
public class GuideExternalAppDao extends AbstractDao<GuideExternalApp, Long> {

    public static final String TABLENAME = "guidebook_externalapp";

    /**
     * Properties of entity GuideExternalApp.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "id");
        /**
         * Integer-typed property; bindValues widens it with bindLong, so guideId 12 is bound as
         * 12L, and readEntity narrows it back with getInt.
         */
        public final static Property GuideId = new Property(1, Integer.class, "guideId", false, "guide_id");
        public final static Property Url = new Property(2, String.class, "url", false, "url");
        public final static Property AndroidIntentActivityPath = new Property(3, String.class, "androidIntentActivityPath", false, "android_intent_activity_path");
    };

    private DaoSession daoSession;


    public GuideExternalAppDao(DaoConfig config) {
        super(config);
    }
    
    public GuideExternalAppDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // INTEGER PRIMARY KEY makes id the SQLite row id, so an insert that leaves position 1
        // unbound gets a key chosen by SQLite.
        db.execSQL("CREATE TABLE " + constraint + "\"guidebook_externalapp\" (" +
                "\"id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"guide_id\" INTEGER," + // 1: guideId
                "\"url\" TEXT," + // 2: url
                "\"android_intent_activity_path\" TEXT);"); // 3: androidIntentActivityPath
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, GuideExternalApp entity) {
        // Clearing first matters because the compiled statement is reused: a null url or path must
        // go in as NULL, not as the value bound for the previous entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Integer guideId = entity.getGuideId();
        if (guideId != null) {
            stmt.bindLong(2, guideId);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(3, url);
        }
 
        String androidIntentActivityPath = entity.getAndroidIntentActivityPath();
        if (androidIntentActivityPath != null) {
            stmt.bindString(4, androidIntentActivityPath);
        }
    }

    @Override
    protected void attachEntity(GuideExternalApp entity) {
        super.attachEntity(entity);
        // Runs after the base class registers the entity; hands over the session given to the
        // two-argument constructor, or null if the one-argument constructor was used.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public GuideExternalApp readEntity(Cursor cursor, int offset) {
        // offset is where this table's columns start in the cursor, 0 for a plain query; each NULL
        // column becomes a null field rather than 0 or an empty string.
        GuideExternalApp entity = new GuideExternalApp(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // guideId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // url
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // androidIntentActivityPath
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, GuideExternalApp entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setGuideId(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAndroidIntentActivityPath(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(GuideExternalApp entity, long rowId) {
        // Copies the new row id into the entity so it now has a key; with id unbound, an insert
        // that SQLite numbers 5 leaves getId() returning 5.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(GuideExternalApp entity) {
        // Returns null both for a null entity and for an entity whose id is still null.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
