/*
 * Maps GuideMenuState objects to the guide_menu_state SQLite table for greenDAO's AbstractDao.
 * Writes go through bindValues, which fills a reused statement; reads go through the two
 * readEntity methods, which pull four columns starting at a cursor offset; after an insert,
 * updateKeyAfterInsert copies the row id back into the entity. The column order is shared by the
 * Properties ordinals, the CREATE TABLE text, the bind indexes and the cursor offsets, so all four
 * must change together.
 */
package com.sydato.android;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "guide_menu_state".
*/
public class GuideMenuStateDao extends AbstractDao<GuideMenuState, Long> {

    public static final String TABLENAME = "guide_menu_state";

    /**
     * Properties of entity GuideMenuState.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 to 3 are the cursor offsets read below; the bind index for the same column is
         * the ordinal plus one, because SQLite parameters count from 1.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "id");
        public final static Property GuideId = new Property(1, Integer.class, "guideId", false, "guide_id");
        public final static Property CurrentFolderId = new Property(2, Long.class, "currentFolderId", false, "current_folder_id");
        public final static Property SelectedMenuItemId = new Property(3, Long.class, "selectedMenuItemId", false, "selected_menu_item_id");
    };

    private DaoSession daoSession;


    public GuideMenuStateDao(DaoConfig config) {
        super(config);
    }
    
    public GuideMenuStateDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement is a no-op on an existing table; with false SQLite
        // reports an error if the table is already there.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // id is INTEGER PRIMARY KEY, so SQLite uses it as the row id and fills it in when an
        // insert binds NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"guide_menu_state\" (" +
                "\"id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"guide_id\" INTEGER," + // 1: guideId
                "\"current_folder_id\" INTEGER," + // 2: currentFolderId
                "\"selected_menu_item_id\" INTEGER);"); // 3: selectedMenuItemId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"guide_menu_state\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, GuideMenuState entity) {
        // Clearing matters because the statement is reused across entities and null fields below
        // are skipped: without it a null field would keep the previous entity's value instead of
        // becoming NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Integer guideId = entity.getGuideId();
        if (guideId != null) {
            stmt.bindLong(2, guideId);
        }
 
        Long currentFolderId = entity.getCurrentFolderId();
        if (currentFolderId != null) {
            stmt.bindLong(3, currentFolderId);
        }
 
        Long selectedMenuItemId = entity.getSelectedMenuItemId();
        if (selectedMenuItemId != null) {
            stmt.bindLong(4, selectedMenuItemId);
        }
    }

    @Override
    protected void attachEntity(GuideMenuState entity) {
        super.attachEntity(entity);
        // Runs after super.attachEntity so every entity the base class attaches also receives this
        // DAO's session.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset lets the key come from a cursor whose guide_menu_state columns do not begin at
        // column 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public GuideMenuState readEntity(Cursor cursor, int offset) {
        // Each column is tested with isNull first because the primitive getters cannot return
        // null; e.g. with offset 2, id comes from column 2 and guideId from column 3.
        GuideMenuState entity = new GuideMenuState(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // guideId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // currentFolderId
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3) // selectedMenuItemId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, GuideMenuState entity, int offset) {
        // Refills an existing instance in place, writing null for every NULL column.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setGuideId(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setCurrentFolderId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setSelectedMenuItemId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(GuideMenuState entity, long rowId) {
        // Stores the row id SQLite assigned, so getKey returns it from now on.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(GuideMenuState entity) {
        // A null entity yields a null key rather than a NullPointerException.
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
