/*
 * Converts GuideTourMediaTrack objects to and from rows of guidebook_tour_media_track for
 * greenDAO's AbstractDao, which calls these hooks when inserting, updating and loading. One column
 * order, id, tour_media_id, name, url, is repeated in four places: the Properties indices, the
 * CREATE TABLE text, the 1-based bind positions and the 0-based cursor offsets. A new or moved
 * column has to change all four together.
 */
package com.sydato.android.guide;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "guidebook_tour_media_track".
*/
public class GuideTourMediaTrackDao extends AbstractDao<GuideTourMediaTrack, Long> {

    public static final String TABLENAME = "guidebook_tour_media_track";

    /**
     * Properties of entity GuideTourMediaTrack.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "id");
        public final static Property TourMediaId = new Property(1, Long.class, "tourMediaId", false, "tour_media_id");
        public final static Property Name = new Property(2, String.class, "name", false, "name");
        public final static Property Url = new Property(3, String.class, "url", false, "url");
    };

    private DaoSession daoSession;


    /**
     * With this constructor daoSession stays null, so attachEntity hands every entity a null
     * session.
     */
    public GuideTourMediaTrackDao(DaoConfig config) {
        super(config);
    }
    
    public GuideTourMediaTrackDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // When ifNotExists is true, an existing table is left as it is instead of making execSQL
        // fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // INTEGER PRIMARY KEY makes id the alias of SQLite's rowid, so a row inserted with id NULL
        // receives a fresh key.
        db.execSQL("CREATE TABLE " + constraint + "\"guidebook_tour_media_track\" (" +
                "\"id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"tour_media_id\" INTEGER," + // 1: tourMediaId
                "\"name\" TEXT," + // 2: name
                "\"url\" TEXT);"); // 3: url
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, GuideTourMediaTrack entity) {
        // The statement is reused between entities. Clearing it means a field skipped below
        // because it is null goes in as NULL, rather than keeping the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long tourMediaId = entity.getTourMediaId();
        if (tourMediaId != null) {
            stmt.bindLong(2, tourMediaId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(4, url);
        }
    }

    @Override
    protected void attachEntity(GuideTourMediaTrack entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this table's columns begin in the cursor row. It is 0 for a plain query;
        // if another table's four columns came first it would be 4, and id would then be read from
        // column 4.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public GuideTourMediaTrack readEntity(Cursor cursor, int offset) {
        // Each column is tested with isNull first, so a NULL value becomes a Java null rather than
        // a number or text.
        GuideTourMediaTrack entity = new GuideTourMediaTrack(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // tourMediaId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // url
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, GuideTourMediaTrack entity, int offset) {
        // Refills an existing instance, overwriting every field, including setting a field back to
        // null where the column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTourMediaId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(GuideTourMediaTrack entity, long rowId) {
        // rowId comes from the insert. For example, a track inserted with a null id and stored as
        // row 42 afterwards returns 42 from getId().
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(GuideTourMediaTrack entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets the base class update existing rows of this table, not only insert
        // new ones.
        return true;
    }
    
}
