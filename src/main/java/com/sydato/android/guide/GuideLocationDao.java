/*
 * Stores GuideLocation objects in the six-column guidebook_location table for the greenDAO base
 * class. The base class calls bindValues before writing, updateKeyAfterInsert after an insert, and
 * readEntity or readKey when reading cursor rows. Position matters everywhere: column k in
 * createTable is Property ordinal k, cursor offset plus k, and bind index k plus 1. Inserting or
 * reordering a column therefore means editing all four places.
 */
package com.sydato.android.guide;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "guidebook_location".
*/
public class GuideLocationDao extends AbstractDao<GuideLocation, Long> {

    public static final String TABLENAME = "guidebook_location";

    /**
     * Properties of entity GuideLocation.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "id");
        public final static Property GuideId = new Property(1, Integer.class, "guideId", false, "guide_id");
        public final static Property Name = new Property(2, String.class, "name", false, "name");
        /**
         * The Java name and the column name differ here; queries built with this Property use
         * locType, which must match createTable.
         */
        public final static Property LocationType = new Property(3, String.class, "locationType", false, "locType");
        public final static Property Latitude = new Property(4, Double.class, "latitude", false, "latitude");
        public final static Property Longitude = new Property(5, Double.class, "longitude", false, "longitude");
    };

    private DaoSession daoSession;


    public GuideLocationDao(DaoConfig config) {
        super(config);
    }
    
    public GuideLocationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // latitude and longitude are REAL, matching the Double fields and the bindDouble and
        // getDouble calls.
        db.execSQL("CREATE TABLE " + constraint + "\"guidebook_location\" (" +
                "\"id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"guide_id\" INTEGER," + // 1: guideId
                "\"name\" TEXT," + // 2: name
                "\"locType\" TEXT," + // 3: locationType
                "\"latitude\" REAL," + // 4: latitude
                "\"longitude\" REAL);"); // 5: longitude
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, GuideLocation entity) {
        // Needed because the statement is reused: without it, a location with null latitude would
        // keep the previous entity's latitude at index 5 instead of storing NULL.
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
 
        String locationType = entity.getLocationType();
        if (locationType != null) {
            stmt.bindString(4, locationType);
        }
 
        Double latitude = entity.getLatitude();
        if (latitude != null) {
            // Unboxes the Double; a value such as 52.37 is stored as a REAL and comes back through
            // getDouble at offset plus 4.
            stmt.bindDouble(5, latitude);
        }
 
        Double longitude = entity.getLongitude();
        if (longitude != null) {
            stmt.bindDouble(6, longitude);
        }
    }

    @Override
    protected void attachEntity(GuideLocation entity) {
        super.attachEntity(entity);
        // Gives each attached entity the session received by the two-argument constructor; it is
        // null if this DAO was built with the config alone.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the id column, which sits first among this table's columns in the row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public GuideLocation readEntity(Cursor cursor, int offset) {
        // Builds a new instance in column order; with offset 6, as when this table's columns
        // follow six others in a joined row, name is read from cursor column 8.
        GuideLocation entity = new GuideLocation(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // guideId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // locationType
            cursor.isNull(offset + 4) ? null : cursor.getDouble(offset + 4), // latitude
            cursor.isNull(offset + 5) ? null : cursor.getDouble(offset + 5) // longitude
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, GuideLocation entity, int offset) {
        // Overwrites every field of an existing instance, including setting a field back to null
        // when its column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setGuideId(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLocationType(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLatitude(cursor.isNull(offset + 4) ? null : cursor.getDouble(offset + 4));
        entity.setLongitude(cursor.isNull(offset + 5) ? null : cursor.getDouble(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(GuideLocation entity, long rowId) {
        // Stores the row id SQLite assigned, so after inserting a location with a null id the same
        // object can be updated or deleted by key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(GuideLocation entity) {
        // A null entity and an entity whose id is still null both yield null.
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
