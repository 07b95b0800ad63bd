/*
 * Converts GuideTourStopImage objects to and from rows of guidebook_tour_stop_image for greenDAO's
 * AbstractDao. The base class calls bindValues for writes, the readEntity forms for loads, and
 * updateKeyAfterInsert after an insert. The order id, tour_stop_id, image, rank must stay
 * identical across Properties, the CREATE TABLE text, the 1-based binds and the 0-based cursor
 * offsets.
 */
package com.sydato.android.guide;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "guidebook_tour_stop_image".
*/
public class GuideTourStopImageDao extends AbstractDao<GuideTourStopImage, Long> {

    public static final String TABLENAME = "guidebook_tour_stop_image";

    /**
     * Properties of entity GuideTourStopImage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "id");
        /**
         * The Java name tourStopId and the column tour_stop_id differ, so queries that build SQL
         * by hand need the column name.
         */
        public final static Property TourStopId = new Property(1, Long.class, "tourStopId", false, "tour_stop_id");
        public final static Property Image = new Property(2, String.class, "image", false, "image");
        public final static Property Rank = new Property(3, Integer.class, "rank", false, "rank");
    };

    private DaoSession daoSession;


    public GuideTourStopImageDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Keeps the session so that attachEntity can pass it to each image entity; the one-argument
     * form leaves it null.
     */
    public GuideTourStopImageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // A true ifNotExists lets this run against a database that already holds the table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"guidebook_tour_stop_image\" (" +
                "\"id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"tour_stop_id\" INTEGER," + // 1: tourStopId
                "\"image\" TEXT," + // 2: image
                "\"rank\" INTEGER);"); // 3: rank
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, GuideTourStopImage entity) {
        // Worked example: an image with a null id, tourStopId 5, an image string and a null rank
        // binds only positions 2 and 3. Because of this clear, id and rank go in as NULL, and
        // SQLite then assigns the id.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long tourStopId = entity.getTourStopId();
        if (tourStopId != null) {
            stmt.bindLong(2, tourStopId);
        }
 
        String image = entity.getImage();
        if (image != null) {
            stmt.bindString(3, image);
        }
 
        Integer rank = entity.getRank();
        if (rank != null) {
            // The Integer rank is widened to long; readEntity narrows it back with getInt.
            stmt.bindLong(4, rank);
        }
    }

    /**
     * The base class attaches the entity first; the session is set afterwards.
     */
    @Override
    protected void attachEntity(GuideTourStopImage entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset marks where this table's columns start, so the key is read at offset itself.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public GuideTourStopImage readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull before it is read, so a NULL column maps to a null
        // field.
        GuideTourStopImage entity = new GuideTourStopImage(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // tourStopId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // image
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3) // rank
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, GuideTourStopImage entity, int offset) {
        // Overwrites all four fields of the given instance rather than creating a new one.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTourStopId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setImage(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setRank(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(GuideTourStopImage entity, long rowId) {
        // The rowId returned by the insert becomes the entity's id and is also the key the base
        // class records.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(GuideTourStopImage entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // true allows rows to be updated in place as well as inserted.
        return true;
    }
    
}
