package com.sydato.android;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "todo_item".
*/
public class TodoItemDao extends AbstractDao<TodoItem, Long> {

    public static final String TABLENAME = "todo_item";

    /**
     * Properties of entity TodoItem.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "id");
        public final static Property Guid = new Property(1, String.class, "guid", false, "guid");
        /**
         * Declared as a plain INTEGER column; the table below puts no foreign key constraint on
         * it.
         */
        public final static Property TodoListId = new Property(2, Long.class, "todoListId", false, "todo_list_id");
        public final static Property Hidden = new Property(3, Boolean.class, "hidden", false, "hidden");
        public final static Property Edited = new Property(4, Long.class, "edited", false, "edited");
        public final static Property Received = new Property(5, Long.class, "received", false, "received");
    };

    private DaoSession daoSession;


    /**
     * Without a session, attachEntity passes null to each entity.
     */
    public TodoItemDao(DaoConfig config) {
        super(config);
    }
    
    public TodoItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // guid is an ordinary TEXT column here with no UNIQUE or NOT NULL rule, so duplicate and
        // NULL values are accepted.
        db.execSQL("CREATE TABLE " + constraint + "\"todo_item\" (" +
                "\"id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"guid\" TEXT," + // 1: guid
                "\"todo_list_id\" INTEGER," + // 2: todoListId
                "\"hidden\" INTEGER," + // 3: hidden
                "\"edited\" INTEGER," + // 4: edited
                "\"received\" INTEGER);"); // 5: received
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"todo_item\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, TodoItem entity) {
        // Clears values left from the previous entity bound to this reused statement; each null
        // field below is skipped and so stays NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Skipping a null id lets SQLite assign the row id on insert.
            stmt.bindLong(1, id);
        }
 
        String guid = entity.getGuid();
        if (guid != null) {
            stmt.bindString(2, guid);
        }
 
        Long todoListId = entity.getTodoListId();
        if (todoListId != null) {
            stmt.bindLong(3, todoListId);
        }
 
        Boolean hidden = entity.getHidden();
        if (hidden != null) {
            // Booleans go in as 1 or 0; readEntity treats any nonzero value as true.
            stmt.bindLong(4, hidden ? 1L: 0L);
        }
 
        Long edited = entity.getEdited();
        if (edited != null) {
            stmt.bindLong(5, edited);
        }
 
        Long received = entity.getReceived();
        if (received != null) {
            stmt.bindLong(6, received);
        }
    }

    @Override
    protected void attachEntity(TodoItem entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public TodoItem readEntity(Cursor cursor, int offset) {
        TodoItem entity = new TodoItem(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // guid
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // todoListId
            cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0, // hidden
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // edited
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5) // received
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, TodoItem entity, int offset) {
        // Same column mapping as above, applied to an instance that already exists.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setGuid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTodoListId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setHidden(cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0);
        entity.setEdited(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setReceived(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(TodoItem entity, long rowId) {
        // Stores the SQLite row id as the entity's id and returns it as the key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(TodoItem entity) {
        // A null entity has a null key.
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
