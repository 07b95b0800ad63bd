/*
 * Converts GuideTourStopPoint objects to and from rows of guidebook_tour_stop_point for greenDAO's
 * AbstractDao. Coordinates live in REAL columns and pass through bindDouble and getDouble. The
 * other columns pass through bindLong and getLong. The order id, tour_stop_id, latitude, longitude
 * is shared by Properties, the CREATE TABLE text, the bind positions 1 to 4 and the cursor offsets
 * 0 to 3.
 */
package com.sydato.android.guide;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "guidebook_tour_stop_point".
*/
public class GuideTourStopPointDao extends AbstractDao<GuideTourStopPoint, Long> {

    public static final String TABLENAME = "guidebook_tour_stop_point";

    /**
     * Properties of entity GuideTourStopPoint.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "id");
        public final static Property TourStopId = new Property(1, Long.class, "tourStopId", false, "tour_stop_id");
        /**
         * Latitude is index 2 and Longitude is index 3, matching the column order of the CREATE
         * TABLE text and the cursor reads.
         */
        public final static Property Latitude = new Property(2, Double.class, "latitude", false, "latitude");
        public final static Property Longitude = new Property(3, Double.class, "longitude", false, "longitude");
    };

    private DaoSession daoSession;


    public GuideTourStopPointDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The stored session is what attachEntity gives to each point; with the one-argument
     * constructor it stays null.
     */
    public GuideTourStopPointDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Both coordinates are REAL, SQLite's floating-point storage class, matching the Double
        // fields.
        db.execSQL("CREATE TABLE " + constraint + "\"guidebook_tour_stop_point\" (" +
                "\"id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"tour_stop_id\" INTEGER," + // 1: tourStopId
                "\"latitude\" REAL," + // 2: latitude
                "\"longitude\" REAL);"); // 3: longitude
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, GuideTourStopPoint entity) {
        // Without this, a coordinate that is null would keep the value bound for the previous
        // point instead of becoming NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long tourStopId = entity.getTourStopId();
        if (tourStopId != null) {
            stmt.bindLong(2, tourStopId);
        }
 
        Double latitude = entity.getLatitude();
        if (latitude != null) {
            // Worked example: a point with latitude 52.5 and a null longitude binds 52.5 at
            // position 3 and leaves position 4 unbound, so the row stores longitude as NULL.
            stmt.bindDouble(3, latitude);
        }
 
        Double longitude = entity.getLongitude();
        if (longitude != null) {
            stmt.bindDouble(4, longitude);
        }
    }

    @Override
    protected void attachEntity(GuideTourStopPoint entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Returns null when the key column at offset is NULL, for example a row not yet keyed.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public GuideTourStopPoint readEntity(Cursor cursor, int offset) {
        // The cursor columns must hold latitude before longitude, because the constructor takes
        // them in that order.
        GuideTourStopPoint entity = new GuideTourStopPoint(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // tourStopId
            cursor.isNull(offset + 2) ? null : cursor.getDouble(offset + 2), // latitude
            cursor.isNull(offset + 3) ? null : cursor.getDouble(offset + 3) // longitude
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, GuideTourStopPoint entity, int offset) {
        // Refills an existing instance in place; a NULL coordinate sets the field to null rather
        // than 0.0.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTourStopId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setLatitude(cursor.isNull(offset + 2) ? null : cursor.getDouble(offset + 2));
        entity.setLongitude(cursor.isNull(offset + 3) ? null : cursor.getDouble(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(GuideTourStopPoint entity, long rowId) {
        // Stores the rowId that SQLite assigned into the point, so later updates and deletes can
        // find its row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(GuideTourStopPoint entity) {
        // A null entity gives a null key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // true allows existing point rows to be updated.
        return true;
    }
    
}
