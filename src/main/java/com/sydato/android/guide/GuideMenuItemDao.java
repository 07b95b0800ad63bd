/*
 * Maps GuideMenuItem objects to rows of the guidebook_menuitem SQLite table through greenDAO's
 * AbstractDao, keyed by the Long id. createTable builds the schema. On writes, the base class
 * calls bindValues to fill a prepared statement in column order. On reads, it calls readKey and
 * readEntity with the cursor offset where this table's eight columns begin. After an insert,
 * updateKeyAfterInsert stores the new row id in the entity, and attachEntity hands the DaoSession
 * to each managed entity. Column order is shared by Properties, createTable, bindValues and both
 * readEntity methods, so all of them must change together.
 */
package com.sydato.android.guide;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "guidebook_menuitem".
*/
public class GuideMenuItemDao extends AbstractDao<GuideMenuItem, Long> {

    /**
     * Same table name that createTable quotes into its SQL; the two must stay equal.
     */
    public static final String TABLENAME = "guidebook_menuitem";

    /**
     * Properties of entity GuideMenuItem.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property carries its ordinal (the cursor column index relative to offset), Java
         * type, property name, primary-key flag and SQL column name; ordinals 0 to 7 must follow
         * the CREATE TABLE column order.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "id");
        public final static Property GuideId = new Property(1, Integer.class, "guideId", false, "guide_id");
        public final static Property ParentId = new Property(2, Integer.class, "parentId", false, "parent_id");
        public final static Property Name = new Property(3, String.class, "name", false, "name");
        public final static Property Purpose = new Property(4, String.class, "purpose", false, "purpose");
        public final static Property Url = new Property(5, String.class, "url", false, "url");
        public final static Property Image = new Property(6, String.class, "image", false, "image");
        public final static Property Rank = new Property(7, Integer.class, "rank", false, "rank");
    };

    /**
     * Session handed to every attached entity; it stays null when the single-argument constructor
     * is used, so entities then receive a null session.
     */
    private DaoSession daoSession;


    /**
     * Leaves daoSession null, so attachEntity passes null to each entity.
     */
    public GuideMenuItemDao(DaoConfig config) {
        super(config);
    }
    
    public GuideMenuItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, calling createTable on a database that already has the table does
        // nothing instead of failing with an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Declaring id as INTEGER PRIMARY KEY makes it SQLite's rowid alias, so a row inserted
        // with a null id gets its id from SQLite; every other column accepts NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"guidebook_menuitem\" (" +
                "\"id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"guide_id\" INTEGER," + // 1: guideId
                "\"parent_id\" INTEGER," + // 2: parentId
                "\"name\" TEXT," + // 3: name
                "\"purpose\" TEXT," + // 4: purpose
                "\"url\" TEXT," + // 5: url
                "\"image\" TEXT," + // 6: image
                "\"rank\" INTEGER);"); // 7: rank
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, GuideMenuItem entity) {
        // The statement can be reused for many entities; clearing first makes every parameter
        // skipped below NULL rather than a value left over from the previous entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // SQLite parameters are 1-based, so each index is the Property ordinal plus one, e.g.
            // rank with ordinal 7 binds at 8; a null id stays NULL so SQLite assigns the key.
            stmt.bindLong(1, id);
        }
 
        Integer guideId = entity.getGuideId();
        if (guideId != null) {
            stmt.bindLong(2, guideId);
        }
 
        Integer parentId = entity.getParentId();
        if (parentId != null) {
            stmt.bindLong(3, parentId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
 
        String purpose = entity.getPurpose();
        if (purpose != null) {
            stmt.bindString(5, purpose);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(6, url);
        }
 
        String image = entity.getImage();
        if (image != null) {
            stmt.bindString(7, image);
        }
 
        Integer rank = entity.getRank();
        if (rank != null) {
            stmt.bindLong(8, rank);
        }
    }

    /**
     * Runs the base attach step first, then gives the entity this DAO's session.
     */
    @Override
    protected void attachEntity(GuideMenuItem entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL id yields a null key; without the isNull check getLong would return 0 and look
        // like a real key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public GuideMenuItem readEntity(Cursor cursor, int offset) {
        // Builds a new entity from the eight columns starting at offset, which is non-zero when
        // these columns follow others in the row; each isNull check keeps SQL NULL as Java null
        // instead of 0.
        GuideMenuItem entity = new GuideMenuItem(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // guideId
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // parentId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // purpose
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // url
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // image
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7) // rank
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, GuideMenuItem entity, int offset) {
        // Overwrites every field of an existing entity from the same column layout, so one
        // instance can be refilled from a fresh row.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setGuideId(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setParentId(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPurpose(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setImage(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setRank(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(GuideMenuItem entity, long rowId) {
        // Because id aliases rowid, the row id of the insert is the primary key; it is written
        // into the entity and returned as its key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(GuideMenuItem entity) {
        // Returns null both for a null entity and for one whose id is still unset, e.g. before its
        // first insert.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets the base class change entity instances it manages, such as writing
        // the key back after an insert.
        return true;
    }
    
}
