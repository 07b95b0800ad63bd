/*
 * Maps GuideOption key/value records to the guidebook_options table through greenDAO's
 * AbstractDao, keyed by the Long id. The base class calls bindValues to fill insert and update
 * statements, readKey and readEntity to turn cursor rows into objects, and updateKeyAfterInsert to
 * store the new row id. The three columns appear in the same order in Properties, createTable,
 * bindValues and readEntity. attachEntity passes the session given to the constructor on to each
 * entity.
 */
package com.sydato.android.guide;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "guidebook_options".
*/
public class GuideOptionDao extends AbstractDao<GuideOption, Long> {

    public static final String TABLENAME = "guidebook_options";

    /**
     * Properties of entity GuideOption.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 to 2 are cursor positions relative to offset and must follow the CREATE TABLE
         * order.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "id");
        public final static Property Key = new Property(1, String.class, "key", false, "key");
        public final static Property Value = new Property(2, String.class, "value", false, "value");
    };

    /**
     * Null when the single-argument constructor was used; attachEntity then gives entities a null
     * session.
     */
    private DaoSession daoSession;


    public GuideOptionDao(DaoConfig config) {
        super(config);
    }
    
    public GuideOptionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // key has no UNIQUE constraint, so two rows can hold the same key and a lookup by key may
        // return several options.
        db.execSQL("CREATE TABLE " + constraint + "\"guidebook_options\" (" +
                "\"id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"key\" TEXT," + // 1: key
                "\"value\" TEXT);"); // 2: value
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, GuideOption entity) {
        // Resets the reused statement so a null key or value is written as NULL instead of the
        // previous entity's string.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Parameter indexes are 1-based: ordinal 0 binds at 1, key at 2, value at 3.
            stmt.bindLong(1, id);
        }
 
        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(2, key);
        }
 
        String value = entity.getValue();
        if (value != null) {
            stmt.bindString(3, value);
        }
    }

    @Override
    protected void attachEntity(GuideOption entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Checking isNull keeps an absent id as null rather than the 0 that getLong would give.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public GuideOption readEntity(Cursor cursor, int offset) {
        // Reads id, key and value from offset, offset+1 and offset+2, keeping SQL NULL as Java
        // null.
        GuideOption entity = new GuideOption(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // key
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // value
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, GuideOption entity, int offset) {
        // Refills an existing instance from the same three columns, overwriting every field.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setKey(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setValue(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(GuideOption entity, long rowId) {
        // id is an INTEGER PRIMARY KEY, so the insert's row id is the entity's key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(GuideOption entity) {
        // Yields null for a null entity or one not yet inserted.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Allows the base class to write keys back into managed entities.
        return true;
    }
    
}
