/*
 * Maps GuideRegion objects to rows of guidebook_region for the greenDAO base class, which calls
 * these hooks on insert, update, load and refresh. The column order is id, map_id, location_id. It
 * fixes the Properties ordinals, the cursor offsets (0 to 2 past offset) and the statement indexes
 * (1 to 3), which must stay in step. The two reference columns use Integer on the Java side while
 * SQLite stores them as INTEGER.
 */
package com.sydato.android.guide;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "guidebook_region".
*/
public class GuideRegionDao extends AbstractDao<GuideRegion, Long> {

    public static final String TABLENAME = "guidebook_region";

    /**
     * Properties of entity GuideRegion.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "id");
        /**
         * Declared as Integer.class to match the entity field, so query conditions compare against
         * int values.
         */
        public final static Property MapId = new Property(1, Integer.class, "mapId", false, "map_id");
        public final static Property LocationId = new Property(2, Integer.class, "locationId", false, "location_id");
    };

    /**
     * Passed to each attached GuideRegion; null when the one-argument constructor is used.
     */
    private DaoSession daoSession;


    public GuideRegionDao(DaoConfig config) {
        super(config);
    }
    
    public GuideRegionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only id is constrained, as the row-id key, so map_id and location_id accept NULL.
        // ifNotExists true makes repeated creation a no-op instead of an error.
        db.execSQL("CREATE TABLE " + constraint + "\"guidebook_region\" (" +
                "\"id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"map_id\" INTEGER," + // 1: mapId
                "\"location_id\" INTEGER);"); // 2: locationId
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, GuideRegion entity) {
        // Clearing is needed because a null field leaves its index unbound; otherwise a reused
        // statement would keep the previous row's value there.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Integer mapId = entity.getMapId();
        if (mapId != null) {
            // The Integer is unboxed and widened to long, since SQLiteStatement binds integers
            // only as long.
            stmt.bindLong(2, mapId);
        }
 
        Integer locationId = entity.getLocationId();
        if (locationId != null) {
            stmt.bindLong(3, locationId);
        }
    }

    @Override
    protected void attachEntity(GuideRegion entity) {
        super.attachEntity(entity);
        // Hands the session to each entity the base class attaches after a load or insert.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key at offset, the first of this entity's three columns; a NULL id gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public GuideRegion readEntity(Cursor cursor, int offset) {
        // map_id and location_id are read with getInt to fit the Integer fields, each behind an
        // isNull check so NULL stays null.
        GuideRegion entity = new GuideRegion(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // mapId
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2) // locationId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, GuideRegion entity, int offset) {
        // Same column order as the constructing readEntity, but it overwrites an existing instance
        // instead of creating one.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMapId(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setLocationId(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(GuideRegion entity, long rowId) {
        // SQLite's new row id becomes the entity's id, so a later update or delete finds the row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(GuideRegion entity) {
        // A null entity has no key, so null is returned instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // true, in line with the setters the in-place readEntity calls.
        return true;
    }
    
}
