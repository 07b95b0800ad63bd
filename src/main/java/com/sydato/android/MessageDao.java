/*
 * Maps Message objects to the message SQLite table through greenDAO's AbstractDao: bindValues
 * writes the three fields into a reused statement, the two readEntity methods build or refill a
 * Message from three cursor columns at a given offset, and updateKeyAfterInsert stores the new row
 * id in the entity. Column positions in Properties, CREATE TABLE, bind indexes and cursor offsets
 * must stay aligned.
 */
package com.sydato.android;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "message".
*/
public class MessageDao extends AbstractDao<Message, Long> {

    public static final String TABLENAME = "message";

    /**
     * Properties of entity Message.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "id");
        public final static Property InboxId = new Property(1, Long.class, "inboxId", false, "inbox_id");
        /**
         * hasRead is a Boolean property kept in an INTEGER column, since SQLite has no boolean
         * type.
         */
        public final static Property HasRead = new Property(2, Boolean.class, "hasRead", false, "has_read");
    };

    private DaoSession daoSession;


    public MessageDao(DaoConfig config) {
        super(config);
    }
    
    public MessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // An empty constraint gives a plain CREATE TABLE, which fails if the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"message\" (" +
                "\"id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"inbox_id\" INTEGER," + // 1: inboxId
                "\"has_read\" INTEGER);"); // 2: hasRead
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"message\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Message entity) {
        // Needed because null fields are skipped below, so stale values from the previous bind
        // would otherwise stay on the reused statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long inboxId = entity.getInboxId();
        if (inboxId != null) {
            stmt.bindLong(2, inboxId);
        }
 
        Boolean hasRead = entity.getHasRead();
        if (hasRead != null) {
            // true is written as 1 and false as 0; null leaves the column NULL.
            stmt.bindLong(3, hasRead ? 1L: 0L);
        }
    }

    @Override
    protected void attachEntity(Message entity) {
        super.attachEntity(entity);
        // Gives each attached Message this DAO's session.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Message readEntity(Cursor cursor, int offset) {
        // Builds the entity in constructor order; for hasRead any nonzero stored value reads back
        // as true, e.g. 2 gives true, 0 gives false and NULL gives null.
        Message entity = new Message(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // inboxId
            cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0 // hasRead
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Message entity, int offset) {
        // Refills an existing instance in place, so references held elsewhere see the reloaded
        // values.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setInboxId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setHasRead(cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Message entity, long rowId) {
        // rowId comes from the insert; storing it here makes getKey return it afterwards.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Message entity) {
        // No entity means no key, rather than a NullPointerException.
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
