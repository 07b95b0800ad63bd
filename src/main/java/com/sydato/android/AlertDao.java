/*
 * Maps Alert objects to rows of the SQLite table "myalerts" and back for AbstractDao, which runs
 * the SQL and calls the overrides here. Writes go through bindValues, which fills statement
 * parameters in column order. Reads go through readKey and the two readEntity methods, which take
 * the same columns from a cursor starting at an offset. After an insert, updateKeyAfterInsert
 * stores the new row id in the entity. The column order in Properties, createTable, bindValues and
 * readEntity must match in all four.
 */
package com.sydato.android;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class AlertDao extends AbstractDao<Alert, Long> {

    /**
     * The same name is written literally into createTable and dropTable, so renaming the table
     * means changing all three places.
     */
    public static final String TABLENAME = "myalerts";

    /**
     * Properties of entity Alert, with their column names.
    */
    public static class Properties {
        /**
         * The first argument is the ordinal. It is the column's position in createTable, the
         * parameter index minus one in bindValues, and the offset added in readEntity. The last
         * argument is the SQL column name; for example, productIdentifier is stored in
         * "prodident".
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ProductIdentifier = new Property(1, String.class, "productIdentifier", false, "prodident");
        public final static Property EventIdString = new Property(2, String.class, "eventIdString", false, "eventid");
        public final static Property EventTitle = new Property(3, String.class, "eventTitle", false, "eventtitle");
        public final static Property EventLocalStartString = new Property(4, String.class, "eventLocalStartString", false, "eventstart");
        public final static Property EventLocalEndString = new Property(5, String.class, "eventLocalEndString", false, "eventend");
        public final static Property AlertTime = new Property(6, Integer.class, "alertTime", false, "alerttime");
    };

    /**
     * Stays null when the one-argument constructor is used, so attachEntity then passes null to
     * the entity.
     */
    private DaoSession daoSession;


    public AlertDao(DaoConfig config) {
        super(config);
    }
    
    public AlertDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // "_id" INTEGER PRIMARY KEY makes the column SQLite's row id, assigned by SQLite when the
        // bound value is NULL. With ifNotExists false, as OpenHelper.onCreate passes it, an
        // existing table makes execSQL throw.
        db.execSQL("CREATE TABLE " + constraint + "\"myalerts\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"prodident\" TEXT," + // 1: productIdentifier
                "\"eventid\" TEXT," + // 2: eventIdString
                "\"eventtitle\" TEXT," + // 3: eventTitle
                "\"eventstart\" TEXT," + // 4: eventLocalStartString
                "\"eventend\" TEXT," + // 5: eventLocalEndString
                "\"alerttime\" INTEGER);"); // 6: alertTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"myalerts\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Alert entity) {
        // The statement may be reused, so earlier values are reset to NULL first. A null field
        // below is then stored as NULL, not as the previous row's value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // A null id leaves parameter 1 NULL, so SQLite picks the row id, which
            // updateKeyAfterInsert copies back.
            stmt.bindLong(1, id);
        }
 
        String productIdentifier = entity.getProductIdentifier();
        if (productIdentifier != null) {
            stmt.bindString(2, productIdentifier);
        }
 
        String eventIdString = entity.getEventIdString();
        if (eventIdString != null) {
            stmt.bindString(3, eventIdString);
        }
 
        String eventTitle = entity.getEventTitle();
        if (eventTitle != null) {
            stmt.bindString(4, eventTitle);
        }
 
        String eventLocalStartString = entity.getEventLocalStartString();
        if (eventLocalStartString != null) {
            stmt.bindString(5, eventLocalStartString);
        }
 
        String eventLocalEndString = entity.getEventLocalEndString();
        if (eventLocalEndString != null) {
            stmt.bindString(6, eventLocalEndString);
        }
 
        Integer alertTime = entity.getAlertTime();
        if (alertTime != null) {
            // The Integer widens to long for binding; readEntity reads it back with getInt.
            stmt.bindLong(7, alertTime);
        }
    }

    @Override
    protected void attachEntity(Alert entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor index of this entity's first column, non-zero when its columns
        // follow others in the same row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Alert readEntity(Cursor cursor, int offset) {
        // Each column is read at offset plus its ordinal; with offset 3, id comes from column 3
        // and alertTime from column 9. SQL NULL becomes Java null, not 0.
        Alert entity = new Alert(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // productIdentifier
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // eventIdString
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // eventTitle
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // eventLocalStartString
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // eventLocalEndString
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6) // alertTime
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Alert entity, int offset) {
        // Overwrites every field of an existing object, including with nulls, using the same
        // column mapping as the constructor form.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setProductIdentifier(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setEventIdString(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setEventTitle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setEventLocalStartString(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setEventLocalEndString(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setAlertTime(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Alert entity, long rowId) {
        // rowId is the id SQLite assigned on insert; an Alert inserted with a null id that lands
        // in row 12 ends up with getId() returning 12.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Alert entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Alert has a setter for every column, which the three-argument readEntity and
        // updateKeyAfterInsert use.
        return true;
    }
    
}
