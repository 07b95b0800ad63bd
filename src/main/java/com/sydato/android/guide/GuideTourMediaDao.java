/*
 * Maps GuideTourMedia objects to rows of guidebook_tour_media for the greenDAO base class, which
 * invokes these hooks on insert, update, load and refresh. The columns run id, tour_stop_id, url,
 * rank. That single order governs the Properties ordinals, the cursor offsets offset to offset +
 * 3, and the statement indexes 1 to 4. The key is SQLite's row id, assigned on insert when id is
 * null and copied back by updateKeyAfterInsert. attachEntity hands each entity this DAO's session.
 */
package com.sydato.android.guide;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "guidebook_tour_media".
*/
public class GuideTourMediaDao extends AbstractDao<GuideTourMedia, Long> {

    public static final String TABLENAME = "guidebook_tour_media";

    /**
     * Properties of entity GuideTourMedia.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "id");
        /**
         * Query conditions on a tour stop use this property, which names the tour_stop_id column.
         */
        public final static Property TourStopId = new Property(1, Long.class, "tourStopId", false, "tour_stop_id");
        public final static Property Url = new Property(2, String.class, "url", false, "url");
        public final static Property Rank = new Property(3, Integer.class, "rank", false, "rank");
    };

    /**
     * Session set on each attached entity; null when built with the one-argument constructor.
     */
    private DaoSession daoSession;


    public GuideTourMediaDao(DaoConfig config) {
        super(config);
    }
    
    public GuideTourMediaDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only id is constrained, as the row-id primary key, so the other three columns allow
        // NULL. With ifNotExists false, an existing table makes execSQL throw.
        db.execSQL("CREATE TABLE " + constraint + "\"guidebook_tour_media\" (" +
                "\"id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"tour_stop_id\" INTEGER," + // 1: tourStopId
                "\"url\" TEXT," + // 2: url
                "\"rank\" INTEGER);"); // 3: rank
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, GuideTourMedia entity) {
        // Null fields are skipped below. Clearing first makes those skipped slots NULL instead of
        // the previous media row's values on a reused statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Left unbound for a new entity with a null id, so SQLite assigns the row id.
            stmt.bindLong(1, id);
        }
 
        Long tourStopId = entity.getTourStopId();
        if (tourStopId != null) {
            stmt.bindLong(2, tourStopId);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(3, url);
        }
 
        Integer rank = entity.getRank();
        if (rank != null) {
            // Integer rank unboxes and widens to long for binding.
            stmt.bindLong(4, rank);
        }
    }

    @Override
    protected void attachEntity(GuideTourMedia entity) {
        super.attachEntity(entity);
        // Gives every entity the base class attaches this DAO's session.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset marks this entity's first column; for example, offset 0 reads the key from column
        // 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public GuideTourMedia readEntity(Cursor cursor, int offset) {
        // url uses getString and rank uses getInt, each behind isNull, so NULL columns become null
        // fields.
        GuideTourMedia entity = new GuideTourMedia(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // tourStopId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // url
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3) // rank
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, GuideTourMedia entity, int offset) {
        // Overwrites an existing instance in the same column order as the constructing readEntity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTourStopId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setRank(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(GuideTourMedia entity, long rowId) {
        // Stores the new row id on the entity so it can be updated or deleted by key later, and
        // returns it.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(GuideTourMedia entity) {
        // A null entity gives a null key instead of a NullPointerException.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // true, consistent with the setters used by the in-place readEntity.
        return true;
    }
    
}
