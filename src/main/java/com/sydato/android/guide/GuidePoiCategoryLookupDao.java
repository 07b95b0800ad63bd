/*
 * Maps GuidePoiCategoryLookup rows, each pairing a poi id with a category id, to the
 * guidebook_poi_category_lookup table through greenDAO's AbstractDao. The base class uses
 * createTable for the schema and bindValues to fill write statements. It uses readKey and
 * readEntity to build objects from cursor rows, and updateKeyAfterInsert to store the row id
 * SQLite assigns. All three columns are Long values kept in one order across Properties,
 * createTable, bindValues and readEntity.
 */
package com.sydato.android.guide;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "guidebook_poi_category_lookup".
*/
public class GuidePoiCategoryLookupDao extends AbstractDao<GuidePoiCategoryLookup, Long> {

    public static final String TABLENAME = "guidebook_poi_category_lookup";

    /**
     * Properties of entity GuidePoiCategoryLookup.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 to 2 are cursor positions relative to offset; the last argument is the SQL
         * column, e.g. poi_id for PoiId.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "id");
        public final static Property PoiId = new Property(1, Long.class, "poiId", false, "poi_id");
        public final static Property CategoryId = new Property(2, Long.class, "categoryId", false, "category_id");
    };

    /**
     * Null when built with the single-argument constructor; attached entities then get a null
     * session.
     */
    private DaoSession daoSession;


    public GuidePoiCategoryLookupDao(DaoConfig config) {
        super(config);
    }
    
    public GuidePoiCategoryLookupDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, an existing table is left as it is instead of causing an SQL
        // error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // No UNIQUE constraint or foreign key is declared, so the same poi and category pair can
        // be stored twice and ids are not checked against other tables.
        db.execSQL("CREATE TABLE " + constraint + "\"guidebook_poi_category_lookup\" (" +
                "\"id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"poi_id\" INTEGER," + // 1: poiId
                "\"category_id\" INTEGER);"); // 2: categoryId
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, GuidePoiCategoryLookup entity) {
        // Clearing the reused statement makes a null poiId or categoryId bind as NULL, not the
        // previous row's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Indexes are 1-based: id 1, poiId 2, categoryId 3; a null id lets SQLite assign one.
            stmt.bindLong(1, id);
        }
 
        Long poiId = entity.getPoiId();
        if (poiId != null) {
            stmt.bindLong(2, poiId);
        }
 
        Long categoryId = entity.getCategoryId();
        if (categoryId != null) {
            stmt.bindLong(3, categoryId);
        }
    }

    @Override
    protected void attachEntity(GuidePoiCategoryLookup entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // isNull keeps an absent id as null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public GuidePoiCategoryLookup readEntity(Cursor cursor, int offset) {
        // All three columns are read with getLong from offset onward, with SQL NULL kept as null.
        GuidePoiCategoryLookup entity = new GuidePoiCategoryLookup(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // poiId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2) // categoryId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, GuidePoiCategoryLookup entity, int offset) {
        // Refills an existing instance, overwriting id and both link ids.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPoiId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setCategoryId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(GuidePoiCategoryLookup entity, long rowId) {
        // id is an INTEGER PRIMARY KEY, so the insert's row id becomes the key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(GuidePoiCategoryLookup entity) {
        // Null for a null entity or one not yet inserted.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Lets the base class change managed entity instances, such as setting the key after
        // insert.
        return true;
    }
    
}
