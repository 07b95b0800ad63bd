/*
 * Maps GuideScheduleTrackLookup objects to rows of guidebook_event_scheduletrack for the greenDAO
 * base class. The base class drives these hooks: bindValues on insert and update, readKey and
 * readEntity on load, and updateKeyAfterInsert and attachEntity after an insert. The column order
 * id, event_id, schedule_id is shared by the Properties ordinals, the cursor offsets and the
 * 1-based bind indexes, so all three move together if a column is added or reordered.
 */
package com.sydato.android.guide;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "guidebook_event_scheduletrack".
*/
public class GuideScheduleTrackLookupDao extends AbstractDao<GuideScheduleTrackLookup, Long> {

    public static final String TABLENAME = "guidebook_event_scheduletrack";

    /**
     * Properties of entity GuideScheduleTrackLookup.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The single key property, at ordinal 0, which readKey reads.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "id");
        public final static Property EventId = new Property(1, Long.class, "eventId", false, "event_id");
        /**
         * Column name schedule_id; property name scheduleId is what QueryBuilder conditions refer
         * to.
         */
        public final static Property ScheduleId = new Property(2, Long.class, "scheduleId", false, "schedule_id");
    };

    /**
     * Session forwarded to every attached entity; null when built through the one-argument
     * constructor.
     */
    private DaoSession daoSession;


    public GuideScheduleTrackLookupDao(DaoConfig config) {
        super(config);
    }
    
    public GuideScheduleTrackLookupDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // event_id and schedule_id carry no constraint, so one row may lack either id and
        // duplicate pairs are allowed. The id column doubles as SQLite's row id and is assigned on
        // insert when left unbound.
        db.execSQL("CREATE TABLE " + constraint + "\"guidebook_event_scheduletrack\" (" +
                "\"id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"event_id\" INTEGER," + // 1: eventId
                "\"schedule_id\" INTEGER);"); // 2: scheduleId
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, GuideScheduleTrackLookup entity) {
        // Unbound indexes must read as NULL. Clearing first stops a null field from inheriting the
        // previous entity's bound value on a reused statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Left unbound when id is null, so the insert takes a fresh row id from SQLite.
            stmt.bindLong(1, id);
        }
 
        Long eventId = entity.getEventId();
        if (eventId != null) {
            stmt.bindLong(2, eventId);
        }
 
        Long scheduleId = entity.getScheduleId();
        if (scheduleId != null) {
            stmt.bindLong(3, scheduleId);
        }
    }

    @Override
    protected void attachEntity(GuideScheduleTrackLookup entity) {
        super.attachEntity(entity);
        // Gives each entity the base class attaches, after a load or insert, a reference to this
        // DAO's session.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Key column is the first at offset. For example, offset 0 reads column 0, and offset 4
        // reads column 4 when four other columns precede it.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public GuideScheduleTrackLookup readEntity(Cursor cursor, int offset) {
        // Each Long column is read only if not NULL, so missing ids arrive as null rather than a
        // number.
        GuideScheduleTrackLookup entity = new GuideScheduleTrackLookup(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // eventId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2) // scheduleId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, GuideScheduleTrackLookup entity, int offset) {
        // In-place variant: same offsets and order as above, writing through the setters of an
        // existing instance.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setEventId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setScheduleId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(GuideScheduleTrackLookup entity, long rowId) {
        // Copies the row id SQLite assigned into the entity and returns it as the key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(GuideScheduleTrackLookup entity) {
        // Null-tolerant: no entity, no key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // true, consistent with the in-place readEntity that sets all fields.
        return true;
    }
    
}
