/*
 * Converts GuideTrack objects to and from rows of guidebook_track for greenDAO's AbstractDao.
 * There are five columns: id, guide_id, name, color and rank. Their order is shared by Properties,
 * the CREATE TABLE text, the bind positions 1 to 5 and the cursor offsets 0 to 4. The hexValue
 * field is the one place where the Java name and the column name differ.
 */
package com.sydato.android.guide;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "guidebook_track".
*/
public class GuideTrackDao extends AbstractDao<GuideTrack, Long> {

    public static final String TABLENAME = "guidebook_track";

    /**
     * Properties of entity GuideTrack.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "id");
        public final static Property GuideId = new Property(1, Integer.class, "guideId", false, "guide_id");
        public final static Property Name = new Property(2, String.class, "name", false, "name");
        /**
         * The property name is hexValue but the column is color. Queries built through this
         * Property use color, while raw SQL must name color itself.
         */
        public final static Property HexValue = new Property(3, String.class, "hexValue", false, "color");
        public final static Property Rank = new Property(4, Integer.class, "rank", false, "rank");
    };

    private DaoSession daoSession;


    public GuideTrackDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Keeps the session so that attachEntity can hand it to each track; the one-argument
     * constructor leaves it null.
     */
    public GuideTrackDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The track colour is created as a TEXT column named color, the fourth column, at cursor
        // offset 3.
        db.execSQL("CREATE TABLE " + constraint + "\"guidebook_track\" (" +
                "\"id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"guide_id\" INTEGER," + // 1: guideId
                "\"name\" TEXT," + // 2: name
                "\"color\" TEXT," + // 3: hexValue
                "\"rank\" INTEGER);"); // 4: rank
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, GuideTrack entity) {
        // Clears the previous entity's values, so each null field skipped below is bound as NULL.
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
 
        String hexValue = entity.getHexValue();
        if (hexValue != null) {
            // hexValue goes to position 4, which is the color column.
            stmt.bindString(4, hexValue);
        }
 
        Integer rank = entity.getRank();
        if (rank != null) {
            // Worked example: a track with a null id, guideId 2, name "A", a null hexValue and
            // rank 1 binds positions 2, 3 and 5 only. The row therefore gets a NULL color and a
            // SQLite-assigned id.
            stmt.bindLong(5, rank);
        }
    }

    @Override
    protected void attachEntity(GuideTrack entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the id column at offset, returning null when it is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public GuideTrack readEntity(Cursor cursor, int offset) {
        // Worked example: at offset 0, a row (9, 2, "A", NULL, 1) gives a track with id 9, guideId
        // 2, name "A", a null hexValue and rank 1.
        GuideTrack entity = new GuideTrack(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // guideId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // hexValue
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4) // rank
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, GuideTrack entity, int offset) {
        // Overwrites all five fields of an existing instance, setting each NULL column's field
        // back to null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setGuideId(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setHexValue(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setRank(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(GuideTrack entity, long rowId) {
        // Writes SQLite's assigned row id into the track and returns it as the key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(GuideTrack entity) {
        // A null entity yields a null key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // true allows existing track rows to be updated as well as inserted.
        return true;
    }
    
}
