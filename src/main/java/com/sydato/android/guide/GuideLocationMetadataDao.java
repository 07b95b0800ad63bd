/*
 * Reads and writes GuideLocationMetadata rows in guidebook_location_metadata through greenDAO's
 * base class. Writes go through bindValues, which fills bind positions 1 to 4, then through
 * updateKeyAfterInsert with the row id SQLite returned. Reads go through readEntity or readKey,
 * starting at a cursor offset. createTable, Properties, the bind positions and the offsets all
 * share the column order id, obj_type, obj_id, loc_id.
 */
package com.sydato.android.guide;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "guidebook_location_metadata".
*/
public class GuideLocationMetadataDao extends AbstractDao<GuideLocationMetadata, Long> {

    public static final String TABLENAME = "guidebook_location_metadata";

    /**
     * Properties of entity GuideLocationMetadata.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "id");
        /**
         * Ordinal 1 matches cursor offset plus 1 and bind position 2; the Property's column name
         * obj_type must match the one in createTable.
         */
        public final static Property ObjType = new Property(1, String.class, "objType", false, "obj_type");
        public final static Property ObjId = new Property(2, Long.class, "objId", false, "obj_id");
        public final static Property LocId = new Property(3, Long.class, "locId", false, "loc_id");
    };

    private DaoSession daoSession;


    public GuideLocationMetadataDao(DaoConfig config) {
        super(config);
    }
    
    public GuideLocationMetadataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // id is INTEGER PRIMARY KEY, so it doubles as the SQLite row id and is filled in
        // automatically when an insert leaves it unbound.
        db.execSQL("CREATE TABLE " + constraint + "\"guidebook_location_metadata\" (" +
                "\"id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"obj_type\" TEXT," + // 1: objType
                "\"obj_id\" INTEGER," + // 2: objId
                "\"loc_id\" INTEGER);"); // 3: locId
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, GuideLocationMetadata entity) {
        // The statement is reused, so bindings are cleared first; otherwise an entity with a null
        // objType would be saved with the previous entity's objType.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String objType = entity.getObjType();
        if (objType != null) {
            stmt.bindString(2, objType);
        }
 
        Long objId = entity.getObjId();
        if (objId != null) {
            stmt.bindLong(3, objId);
        }
 
        Long locId = entity.getLocId();
        if (locId != null) {
            stmt.bindLong(4, locId);
        }
    }

    @Override
    protected void attachEntity(GuideLocationMetadata entity) {
        super.attachEntity(entity);
        // Passes on the session from the two-argument constructor, or null when only a config was
        // given.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public GuideLocationMetadata readEntity(Cursor cursor, int offset) {
        // Columns are read from offset to offset plus 3; a NULL column becomes a null field, never
        // 0 or an empty string.
        GuideLocationMetadata entity = new GuideLocationMetadata(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // objType
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // objId
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3) // locId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, GuideLocationMetadata entity, int offset) {
        // Fills an existing instance in place, setting fields back to null where columns are NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setObjType(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setObjId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setLocId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(GuideLocationMetadata entity, long rowId) {
        // Writes the assigned row id into the entity, for example 42 after SQLite numbers the new
        // row 42, and returns it as the key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(GuideLocationMetadata entity) {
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
