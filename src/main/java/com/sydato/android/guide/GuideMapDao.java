/*
 * Persists GuideMap objects in guidebook_map for greenDAO's base class. The base class calls
 * bindValues before an insert or update, updateKeyAfterInsert with the new row id, and readEntity
 * or readKey when loading. The five columns keep one order everywhere: column k is Property
 * ordinal k, cursor offset plus k and bind position k plus 1. Adding a column therefore means
 * changing createTable, Properties, bindValues and both readEntity methods together.
 */
package com.sydato.android.guide;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "guidebook_map".
*/
public class GuideMapDao extends AbstractDao<GuideMap, Long> {

    public static final String TABLENAME = "guidebook_map";

    /**
     * Properties of entity GuideMap.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "id");
        public final static Property GuideId = new Property(1, Integer.class, "guideId", false, "guide_id");
        public final static Property Name = new Property(2, String.class, "name", false, "name");
        public final static Property MapType = new Property(3, String.class, "mapType", false, "map_type");
        /**
         * Ordinal 4 is the last column, read at offset plus 4 and bound at position 5.
         */
        public final static Property Rank = new Property(4, Integer.class, "rank", false, "rank");
    };

    private DaoSession daoSession;


    public GuideMapDao(DaoConfig config) {
        super(config);
    }
    
    public GuideMapDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // With ifNotExists true the statement does nothing if guidebook_map already exists; with
        // false, SQLite reports an error in that case.
        db.execSQL("CREATE TABLE " + constraint + "\"guidebook_map\" (" +
                "\"id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"guide_id\" INTEGER," + // 1: guideId
                "\"name\" TEXT," + // 2: name
                "\"map_type\" TEXT," + // 3: mapType
                "\"rank\" INTEGER);"); // 4: rank
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, GuideMap entity) {
        // Clears old bindings because the statement is reused; a map with a null rank would
        // otherwise be saved with the previous map's rank.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Integer guideId = entity.getGuideId();
        if (guideId != null) {
            stmt.bindLong(2, guideId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String mapType = entity.getMapType();
        if (mapType != null) {
            stmt.bindString(4, mapType);
        }
 
        Integer rank = entity.getRank();
        if (rank != null) {
            // Integer values are widened and bound with bindLong, so rank 3 becomes 3L.
            stmt.bindLong(5, rank);
        }
    }

    @Override
    protected void attachEntity(GuideMap entity) {
        super.attachEntity(entity);
        // Hands the entity the session from the two-argument constructor; with the one-argument
        // constructor this is null.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public GuideMap readEntity(Cursor cursor, int offset) {
        // This table's columns start at offset in the cursor; getInt narrows guide_id and rank
        // back to Integer.
        GuideMap entity = new GuideMap(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // guideId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // mapType
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4) // rank
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, GuideMap entity, int offset) {
        // Updates an existing object in place, overwriting every field and writing null for NULL
        // columns.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setGuideId(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMapType(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setRank(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(GuideMap entity, long rowId) {
        // Copies SQLite's row id into the object, so an inserted map with no id that SQLite
        // numbers 8 then returns 8 from getId().
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(GuideMap entity) {
        // A null entity or a null id both give a null key.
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
