/*
 * Maps GuideVenue objects to rows of the guidebook_venue SQLite table for greenDAO's AbstractDao.
 * Four places must agree on the column order: the Property ordinals, the CREATE TABLE column list,
 * the bind indexes in bindValues and the cursor offsets in both readEntity methods. Bind indexes
 * are the ordinals plus one, because SQLite bind parameters start at 1. On insert, AbstractDao
 * binds the entity through bindValues and then writes the new row id back through
 * updateKeyAfterInsert. On load, it builds or refreshes the object from the cursor and hands it
 * the session in attachEntity.
 */
package com.sydato.android.guide;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "guidebook_venue".
*/
public class GuideVenueDao extends AbstractDao<GuideVenue, Long> {

    /**
     * Must equal the table name quoted in createTable, since queries use this constant and the
     * table is created from the literal.
     */
    public static final String TABLENAME = "guidebook_venue";

    /**
     * Properties of entity GuideVenue.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Property arguments are ordinal, Java type, entity field name, primary-key flag and
         * column name. Id is the only key, and its ordinal 0 is the cursor offset readKey uses.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "id");
        /**
         * The Java field name and the column name differ here (guideId against guide_id), so
         * queries must use the column name this Property carries.
         */
        public final static Property GuideId = new Property(1, Long.class, "guideId", false, "guide_id");
        public final static Property Name = new Property(2, String.class, "name", false, "name");
        public final static Property Description = new Property(3, String.class, "description", false, "description");
        public final static Property Image = new Property(4, String.class, "image", false, "image");
        public final static Property Street = new Property(5, String.class, "street", false, "street");
        public final static Property City = new Property(6, String.class, "city", false, "city");
        public final static Property State = new Property(7, String.class, "state", false, "state");
        public final static Property Zipcode = new Property(8, String.class, "zipcode", false, "zipcode");
        public final static Property Longitude = new Property(9, Double.class, "longitude", false, "longitude");
        public final static Property Latitude = new Property(10, Double.class, "latitude", false, "latitude");
        public final static Property Zoom = new Property(11, Integer.class, "zoom", false, "zoom");
        /**
         * The column is plain TEXT; this DAO stores and returns the string unparsed.
         */
        public final static Property LastUpdated = new Property(12, String.class, "lastUpdated", false, "last_updated");
    };

    /**
     * Stays null when the one-argument constructor is used, so attachEntity then passes null to
     * the entity.
     */
    private DaoSession daoSession;


    public GuideVenueDao(DaoConfig config) {
        super(config);
    }
    
    public GuideVenueDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, creating an existing table is a no-op; with false, execSQL throws
        // when the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"guidebook_venue\" (" +
                "\"id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"guide_id\" INTEGER," + // 1: guideId
                "\"name\" TEXT," + // 2: name
                "\"description\" TEXT," + // 3: description
                "\"image\" TEXT," + // 4: image
                "\"street\" TEXT," + // 5: street
                "\"city\" TEXT," + // 6: city
                "\"state\" TEXT," + // 7: state
                "\"zipcode\" TEXT," + // 8: zipcode
                "\"longitude\" REAL," + // 9: longitude
                "\"latitude\" REAL," + // 10: latitude
                "\"zoom\" INTEGER," + // 11: zoom
                "\"last_updated\" TEXT);"); // 12: lastUpdated
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, GuideVenue entity) {
        // Null fields below are skipped rather than bound, so the statement must be cleared first.
        // Otherwise it could keep the previous entity's value instead of NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id stays unbound, which inserts NULL, and SQLite then assigns the row id that
        // updateKeyAfterInsert stores.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long guideId = entity.getGuideId();
        if (guideId != null) {
            stmt.bindLong(2, guideId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(4, description);
        }
 
        String image = entity.getImage();
        if (image != null) {
            stmt.bindString(5, image);
        }
 
        String street = entity.getStreet();
        if (street != null) {
            stmt.bindString(6, street);
        }
 
        String city = entity.getCity();
        if (city != null) {
            stmt.bindString(7, city);
        }
 
        String state = entity.getState();
        if (state != null) {
            stmt.bindString(8, state);
        }
 
        String zipcode = entity.getZipcode();
        if (zipcode != null) {
            stmt.bindString(9, zipcode);
        }
 
        Double longitude = entity.getLongitude();
        if (longitude != null) {
            // Coordinates are stored as REAL and read back with getDouble, so their precision is
            // that of a Java double.
            stmt.bindDouble(10, longitude);
        }
 
        Double latitude = entity.getLatitude();
        if (latitude != null) {
            stmt.bindDouble(11, latitude);
        }
 
        Integer zoom = entity.getZoom();
        if (zoom != null) {
            // The Integer zoom is widened to long for binding and narrowed back with getInt when
            // read.
            stmt.bindLong(12, zoom);
        }
 
        String lastUpdated = entity.getLastUpdated();
        if (lastUpdated != null) {
            stmt.bindString(13, lastUpdated);
        }
    }

    @Override
    protected void attachEntity(GuideVenue entity) {
        super.attachEntity(entity);
        // Runs after the base attach so the entity is registered with the DAO before it gets the
        // session.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at offset, so a row's identity can be checked without building
        // the whole entity.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public GuideVenue readEntity(Cursor cursor, int offset) {
        // offset is where this entity's 13 columns start in the cursor row. With offset 0 it reads
        // columns 0 to 12; with offset 13, as in a row joined after another entity's 13 columns,
        // it reads 13 to 25.
        GuideVenue entity = new GuideVenue(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // guideId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // description
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // image
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // street
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // city
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // state
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // zipcode
            cursor.isNull(offset + 9) ? null : cursor.getDouble(offset + 9), // longitude
            cursor.isNull(offset + 10) ? null : cursor.getDouble(offset + 10), // latitude
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // zoom
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12) // lastUpdated
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, GuideVenue entity, int offset) {
        // Overwrites every field of an existing instance in place. A NULL column sets the field to
        // null rather than keeping the old value.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setGuideId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDescription(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setImage(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setStreet(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setCity(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setState(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setZipcode(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setLongitude(cursor.isNull(offset + 9) ? null : cursor.getDouble(offset + 9));
        entity.setLatitude(cursor.isNull(offset + 10) ? null : cursor.getDouble(offset + 10));
        entity.setZoom(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setLastUpdated(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(GuideVenue entity, long rowId) {
        // rowId comes from the SQLite insert; because id is the rowid alias it equals the stored
        // id, and the entity now carries it.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(GuideVenue entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true allows AbstractDao to write the generated key back into the entity
        // through updateKeyAfterInsert.
        return true;
    }
    
}
