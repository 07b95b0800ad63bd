/*
 * Maps Note objects to rows of the note SQLite table for greenDAO's AbstractDao, which invokes
 * these callbacks to bind statement parameters, read cursor rows and manage keys. The primary key
 * column is named id, not _id. Ordinal n of each property is column n in createTable, bind index
 * n+1 and cursor offset+n, and all three must move together if a column is added.
 */
package com.sydato.android;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "note".
*/
public class NoteDao extends AbstractDao<Note, Long> {

    public static final String TABLENAME = "note";

    /**
     * Properties of entity Note.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Both the field and the column are called id here, so queries on this table must use
         * "id", not "_id".
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "id");
        /**
         * GuideId and ObjectType are Integer fields in INTEGER columns, bound with bindLong and
         * read back with getInt.
         */
        public final static Property GuideId = new Property(1, Integer.class, "guideId", false, "guide_id");
        public final static Property ObjectType = new Property(2, Integer.class, "objectType", false, "object_type");
        public final static Property ObjectId = new Property(3, String.class, "objectId", false, "object_id");
        public final static Property Title = new Property(4, String.class, "title", false, "title");
        public final static Property Text = new Property(5, String.class, "text", false, "text");
    };

    private DaoSession daoSession;


    public NoteDao(DaoConfig config) {
        super(config);
    }
    
    public NoteDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // id INTEGER PRIMARY KEY aliases the SQLite row ID, so a row inserted with a NULL id is
        // given a new one.
        db.execSQL("CREATE TABLE " + constraint + "\"note\" (" +
                "\"id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"guide_id\" INTEGER," + // 1: guideId
                "\"object_type\" INTEGER," + // 2: objectType
                "\"object_id\" TEXT," + // 3: objectId
                "\"title\" TEXT," + // 4: title
                "\"text\" TEXT);"); // 5: text
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"note\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Note entity) {
        // Clearing first matters because this statement is reused: any field skipped below as null
        // would otherwise keep the value bound for the previous note.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Integer guideId = entity.getGuideId();
        if (guideId != null) {
            stmt.bindLong(2, guideId);
        }
 
        Integer objectType = entity.getObjectType();
        if (objectType != null) {
            stmt.bindLong(3, objectType);
        }
 
        String objectId = entity.getObjectId();
        if (objectId != null) {
            stmt.bindString(4, objectId);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(5, title);
        }
 
        String text = entity.getText();
        if (text != null) {
            stmt.bindString(6, text);
        }
    }

    /**
     * The base attach runs before the session is set, so the entity holds the same session as this
     * DAO.
     */
    @Override
    protected void attachEntity(Note entity) {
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
    public Note readEntity(Cursor cursor, int offset) {
        // Builds a Note from six columns beginning at offset; with offset 2, id is read from
        // column 2 and text from column 7. The isNull checks keep NULL integers as null rather
        // than numbers.
        Note entity = new Note(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // guideId
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // objectType
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // objectId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // title
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // text
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Note entity, int offset) {
        // Refreshes an existing Note field by field; a NULL column sets that field to null instead
        // of leaving the old value.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setGuideId(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setObjectType(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setObjectId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTitle(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setText(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Note entity, long rowId) {
        // After an insert the row ID, for example 5, becomes the note's id and is returned as its
        // key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Note entity) {
        // A null note and an unsaved note, whose id is still null, both give a null key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // True because Note has setters, which lets updateKeyAfterInsert and the refreshing
        // readEntity change it in place.
        return true;
    }
    
}
