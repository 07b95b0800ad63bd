/*
 * Converts GuideTourStop objects to and from rows of guidebook_tour_stop for greenDAO's
 * AbstractDao, which drives the insert, update and load hooks below. The columns id, tour_id, name
 * and rank keep the same order in Properties, the CREATE TABLE text, the bind positions 1 to 4 and
 * the cursor offsets 0 to 3. Changing one of these places without the others shifts values into
 * the wrong fields.
 */
package com.sydato.android.guide;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "guidebook_tour_stop".
*/
public class GuideTourStopDao extends AbstractDao<GuideTourStop, Long> {

    public static final String TABLENAME = "guidebook_tour_stop";

    /**
     * Properties of entity GuideTourStop.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "id");
        public final static Property TourId = new Property(1, Long.class, "tourId", false, "tour_id");
        public final static Property Name = new Property(2, String.class, "name", false, "name");
        public final static Property Rank = new Property(3, Integer.class, "rank", false, "rank");
    };

    private DaoSession daoSession;


    public GuideTourStopDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The session passed here is the one attachEntity later gives to each GuideTourStop. The
     * one-argument constructor leaves it null.
     */
    public GuideTourStopDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // An empty prefix makes the CREATE TABLE fail if the table already exists. "IF NOT EXISTS
        // " turns that case into a no-op.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"guidebook_tour_stop\" (" +
                "\"id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"tour_id\" INTEGER," + // 1: tourId
                "\"name\" TEXT," + // 2: name
                "\"rank\" INTEGER);"); // 3: rank
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, GuideTourStop entity) {
        // Unbinds the values left from the previous entity, so each null field skipped below is
        // written as NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long tourId = entity.getTourId();
        if (tourId != null) {
            stmt.bindLong(2, tourId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        Integer rank = entity.getRank();
        if (rank != null) {
            // The Integer rank is widened to long for bindLong, since SQLite keeps a single
            // integer storage class. The read side narrows it again with getInt.
            stmt.bindLong(4, rank);
        }
    }

    @Override
    protected void attachEntity(GuideTourStop entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column, at offset plus 0, and returns null when that column is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public GuideTourStop readEntity(Cursor cursor, int offset) {
        // Worked example: a row (7, 3, NULL, 2) at offset 0 yields a stop with id 7, tourId 3,
        // name null and rank 2.
        GuideTourStop entity = new GuideTourStop(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // tourId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3) // rank
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, GuideTourStop entity, int offset) {
        // Same column mapping as the constructor form, but written into an existing instance, with
        // each NULL column resetting its field to null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTourId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setRank(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(GuideTourStop entity, long rowId) {
        // Copies the row id SQLite assigned into the entity, so a stop inserted without an id
        // leaves with one.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(GuideTourStop entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // true allows rows of this table to be updated as well as inserted.
        return true;
    }
    
}
