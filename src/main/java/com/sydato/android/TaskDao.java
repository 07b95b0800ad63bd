/*
 * Persists Task objects in the tasks SQLite table by supplying the per-column callbacks that
 * greenDAO's AbstractDao invokes for inserts, updates, loads and keys. Ordinal n of each property
 * is column n in createTable, bind index n+1 and cursor offset+n. The column layout and
 * conversions match MysTaskDao, but only the table name is shared in shape, so a change to one
 * layout does not carry over to the other.
 */
package com.sydato.android;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "tasks".
*/
public class TaskDao extends AbstractDao<Task, Long> {

    /**
     * The SQL strings in createTable and dropTable write "tasks" out themselves, so renaming the
     * table means editing them too.
     */
    public static final String TABLENAME = "tasks";

    /**
     * Properties of entity Task.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ProductIdentifier = new Property(1, String.class, "productIdentifier", false, "prodident");
        public final static Property Title = new Property(2, String.class, "title", false, "title");
        public final static Property AttachmentName = new Property(3, String.class, "attachmentName", false, "attachmentname");
        public final static Property AttachmentUrl = new Property(4, String.class, "attachmentUrl", false, "attachmenturl");
        /**
         * Boolean field over an INTEGER column; the DAO converts true/false to 1/0 and back.
         */
        public final static Property Completed = new Property(5, Boolean.class, "completed", false, "completed");
    };

    private DaoSession daoSession;


    public TaskDao(DaoConfig config) {
        super(config);
    }
    
    public TaskDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // ifNotExists true makes creation a no-op when tasks already exists; false makes it fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"tasks\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"prodident\" TEXT," + // 1: productIdentifier
                "\"title\" TEXT," + // 2: title
                "\"attachmentname\" TEXT," + // 3: attachmentName
                "\"attachmenturl\" TEXT," + // 4: attachmentUrl
                "\"completed\" INTEGER);"); // 5: completed
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"tasks\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Task entity) {
        // Because bound values persist on a reused statement, clearing them is what makes a null
        // field below end up as NULL.
        stmt.clearBindings();
 
        // A null id leaves parameter 1 NULL, and SQLite then assigns the next row ID on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String productIdentifier = entity.getProductIdentifier();
        if (productIdentifier != null) {
            stmt.bindString(2, productIdentifier);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }
 
        String attachmentName = entity.getAttachmentName();
        if (attachmentName != null) {
            stmt.bindString(4, attachmentName);
        }
 
        String attachmentUrl = entity.getAttachmentUrl();
        if (attachmentUrl != null) {
            stmt.bindString(5, attachmentUrl);
        }
 
        Boolean completed = entity.getCompleted();
        if (completed != null) {
            // Maps true to 1 and false to 0; a null completed stays unbound and is stored as NULL.
            stmt.bindLong(6, completed ? 1L: 0L);
        }
    }

    /**
     * Base attach first, then the entity gets the same session as this DAO.
     */
    @Override
    protected void attachEntity(Task entity) {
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
    public Task readEntity(Cursor cursor, int offset) {
        // Reads six columns from offset; a stored completed is tested against 0, so 1 or any other
        // nonzero reads true and NULL reads null.
        Task entity = new Task(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // productIdentifier
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // title
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // attachmentName
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // attachmentUrl
            cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0 // completed
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Task entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setProductIdentifier(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAttachmentName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAttachmentUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        // Each setter runs even for NULL columns, so refreshing a Task clears fields whose row
        // value is NULL.
        entity.setCompleted(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Task entity, long rowId) {
        // The insert's row ID, e.g. 11, is written into the task and returned as its key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Task entity) {
        // An unsaved task with a null id and a null task both give a null key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // True because Task is mutable through its setters, which updateKeyAfterInsert and the
        // refreshing readEntity use.
        return true;
    }
    
}
