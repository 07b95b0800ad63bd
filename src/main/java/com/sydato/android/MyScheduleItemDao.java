/*
 * Maps MyScheduleItem objects to the my_schedule_item SQLite table for greenDAO's AbstractDao.
 * bindValues turns the eight fields into statement parameters, the two readEntity methods turn
 * eight cursor columns back into fields, and updateKeyAfterInsert copies the generated row id into
 * the entity. attachEntity passes the session on, which lets the entity cache this DAO for its own
 * update(). Properties ordinals, CREATE TABLE order, bind indexes and cursor offsets all follow
 * one column order.
 */
package com.sydato.android;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "my_schedule_item".
*/
public class MyScheduleItemDao extends AbstractDao<MyScheduleItem, Long> {

    public static final String TABLENAME = "my_schedule_item";

    /**
     * Properties of entity MyScheduleItem.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 to 7 are the cursor offsets used in readEntity; bind indexes are the ordinal
         * plus one, e.g. Status, ordinal 5, is bound at 6 and read from offset + 5.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "id");
        public final static Property GuideId = new Property(1, Integer.class, "guideId", false, "guide_id");
        public final static Property ProductIdentifier = new Property(2, String.class, "productIdentifier", false, "product_identifier");
        public final static Property Hidden = new Property(3, Boolean.class, "hidden", false, "hidden");
        public final static Property Prior = new Property(4, Long.class, "prior", false, "prior");
        public final static Property Status = new Property(5, Integer.class, "status", false, "status");
        public final static Property Edited = new Property(6, Long.class, "edited", false, "edited");
        public final static Property Received = new Property(7, Long.class, "received", false, "received");
    };

    /**
     * Passed to every attached entity, which takes its MyScheduleItemDao from it.
     */
    private DaoSession daoSession;


    /**
     * Without a session, attachEntity hands entities null, so their update() throws.
     */
    public MyScheduleItemDao(DaoConfig config) {
        super(config);
    }
    
    public MyScheduleItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // ifNotExists true makes creation a no-op on an existing table; false makes SQLite report
        // an error instead.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The Boolean hidden goes to an INTEGER column and productIdentifier to TEXT; the column
        // order here is the bind and cursor order below.
        db.execSQL("CREATE TABLE " + constraint + "\"my_schedule_item\" (" +
                "\"id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"guide_id\" INTEGER," + // 1: guideId
                "\"product_identifier\" TEXT," + // 2: productIdentifier
                "\"hidden\" INTEGER," + // 3: hidden
                "\"prior\" INTEGER," + // 4: prior
                "\"status\" INTEGER," + // 5: status
                "\"edited\" INTEGER," + // 6: edited
                "\"received\" INTEGER);"); // 7: received
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // ifExists true avoids the error SQLite would otherwise raise for a missing table.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"my_schedule_item\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, MyScheduleItem entity) {
        // Required because each null field below is skipped rather than bound: clearing makes
        // those parameters NULL instead of leaving the previous entity's values on the reused
        // statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // With a null id nothing is bound to parameter 1, and SQLite assigns the INTEGER PRIMARY
        // KEY itself.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Integer guideId = entity.getGuideId();
        if (guideId != null) {
            stmt.bindLong(2, guideId);
        }
 
        String productIdentifier = entity.getProductIdentifier();
        if (productIdentifier != null) {
            stmt.bindString(3, productIdentifier);
        }
 
        Boolean hidden = entity.getHidden();
        if (hidden != null) {
            // hidden is written as 1 or 0.
            stmt.bindLong(4, hidden ? 1L: 0L);
        }
 
        Long prior = entity.getPrior();
        if (prior != null) {
            stmt.bindLong(5, prior);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(6, status);
        }
 
        Long edited = entity.getEdited();
        if (edited != null) {
            stmt.bindLong(7, edited);
        }
 
        Long received = entity.getReceived();
        if (received != null) {
            stmt.bindLong(8, received);
        }
    }

    @Override
    protected void attachEntity(MyScheduleItem entity) {
        super.attachEntity(entity);
        // Runs after super.attachEntity and gives the entity the session, from which it caches
        // myDao for update().
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public MyScheduleItem readEntity(Cursor cursor, int offset) {
        // Each column is tested with isNull first because the primitive getters cannot return
        // null; hidden becomes true for any nonzero value, e.g. 1 or 2, and false for 0.
        MyScheduleItem entity = new MyScheduleItem(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // guideId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // productIdentifier
            cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0, // hidden
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // prior
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // status
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // edited
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7) // received
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MyScheduleItem entity, int offset) {
        // Refills an existing instance in place with all eight columns, setting null where a
        // column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setGuideId(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setProductIdentifier(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setHidden(cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0);
        entity.setPrior(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setStatus(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setEdited(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setReceived(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(MyScheduleItem entity, long rowId) {
        // Stores the id SQLite generated, so getKey and the entity's own update() now refer to the
        // inserted row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(MyScheduleItem entity) {
        // Returns null rather than throwing for a null entity.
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
