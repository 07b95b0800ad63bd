package com.sydato.android;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "todo_item_content".
*/
public class TodoItemContentDao extends AbstractDao<TodoItemContent, Long> {

    public static final String TABLENAME = "todo_item_content";

    /**
     * Properties of entity TodoItemContent.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the column index used throughout this class; the last is the SQL
         * column name, which for the attachment columns is snake_case unlike the field name.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "id");
        public final static Property Title = new Property(1, String.class, "title", false, "title");
        public final static Property AttachmentName = new Property(2, String.class, "attachmentName", false, "attachment_name");
        public final static Property AttachmentUrl = new Property(3, String.class, "attachmentUrl", false, "attachment_url");
        public final static Property Completed = new Property(4, Boolean.class, "completed", false, "completed");
        public final static Property Edited = new Property(5, Long.class, "edited", false, "edited");
        public final static Property Received = new Property(6, Long.class, "received", false, "received");
    };

    private DaoSession daoSession;


    /**
     * Leaves daoSession null, so attached entities are given a null session.
     */
    public TodoItemContentDao(DaoConfig config) {
        super(config);
    }
    
    public TodoItemContentDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists false, calling this when the table already exists fails with an SQL
        // error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"todo_item_content\" (" +
                "\"id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"title\" TEXT," + // 1: title
                "\"attachment_name\" TEXT," + // 2: attachmentName
                "\"attachment_url\" TEXT," + // 3: attachmentUrl
                "\"completed\" INTEGER," + // 4: completed
                "\"edited\" INTEGER," + // 5: edited
                "\"received\" INTEGER);"); // 6: received
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"todo_item_content\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, TodoItemContent entity) {
        // The compiled statement is reused across entities, so earlier values must go; a parameter
        // left unbound is NULL, which is how every null field below is stored.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves the INTEGER PRIMARY KEY unbound, so SQLite picks a new row id on
            // insert.
            stmt.bindLong(1, id);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String attachmentName = entity.getAttachmentName();
        if (attachmentName != null) {
            stmt.bindString(3, attachmentName);
        }
 
        String attachmentUrl = entity.getAttachmentUrl();
        if (attachmentUrl != null) {
            stmt.bindString(4, attachmentUrl);
        }
 
        Boolean completed = entity.getCompleted();
        if (completed != null) {
            // true is stored as 1 and false as 0.
            stmt.bindLong(5, completed ? 1L: 0L);
        }
 
        Long edited = entity.getEdited();
        if (edited != null) {
            stmt.bindLong(6, edited);
        }
 
        Long received = entity.getReceived();
        if (received != null) {
            stmt.bindLong(7, received);
        }
    }

    @Override
    protected void attachEntity(TodoItemContent entity) {
        super.attachEntity(entity);
        // Hands the entity the session kept by this DAO once the base class has done its own
        // attach step.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor index of this entity's first column, so the key sits at offset plus
        // 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public TodoItemContent readEntity(Cursor cursor, int offset) {
        // Reads seven consecutive columns from offset into a new entity; a NULL column becomes
        // null, and completed is true for any nonzero value, so 1 reads as true and 0 as false.
        TodoItemContent entity = new TodoItemContent(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // attachmentName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // attachmentUrl
            cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0, // completed
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // edited
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6) // received
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, TodoItemContent entity, int offset) {
        // Refills an existing instance in place, field by field, using the same offsets as the
        // constructor call above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAttachmentName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAttachmentUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCompleted(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
        entity.setEdited(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setReceived(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(TodoItemContent entity, long rowId) {
        // Writes the assigned row id back, so an entity inserted with a null id now carries its
        // real key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(TodoItemContent entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Tells the base class these entities have setters, so it may write into existing
        // instances as the two methods above do.
        return true;
    }
    
}
