/*
 * Maps GuidePoi points of interest to the guidebook_poi table through greenDAO's AbstractDao,
 * keyed by the Long id. The base class calls bindValues to fill write statements and readKey and
 * readEntity to build or refill entities from cursor rows. It also calls updateKeyAfterInsert to
 * store the row id SQLite assigns. Three properties use other column names: imageString is stored
 * in image, linkString in links and allowAdd in addToTodo. allowAdd is the one column declared NOT
 * NULL, so it is always bound as 1 or 0 and read back as a boolean. Column order is shared by
 * every method here and must change everywhere at once.
 */
package com.sydato.android.guide;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "guidebook_poi".
*/
public class GuidePoiDao extends AbstractDao<GuidePoi, Long> {

    public static final String TABLENAME = "guidebook_poi";

    /**
     * Properties of entity GuidePoi.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 to 9 are cursor positions relative to offset and follow the CREATE TABLE
         * order.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "id");
        public final static Property GuideId = new Property(1, Integer.class, "guideId", false, "guide_id");
        public final static Property Name = new Property(2, String.class, "name", false, "name");
        public final static Property Description = new Property(3, String.class, "description", false, "description");
        /**
         * The column name differs from the property name, so SQL built by hand must use image, not
         * imageString.
         */
        public final static Property ImageString = new Property(4, String.class, "imageString", false, "image");
        public final static Property Label = new Property(5, String.class, "label", false, "label");
        /**
         * Stored in the links column, not linkString.
         */
        public final static Property LinkString = new Property(6, String.class, "linkString", false, "links");
        public final static Property Categories = new Property(7, String.class, "categories", false, "categories");
        public final static Property Rank = new Property(8, Integer.class, "rank", false, "rank");
        /**
         * Primitive boolean mapped to the addToTodo column, which is declared NOT NULL.
         */
        public final static Property AllowAdd = new Property(9, boolean.class, "allowAdd", false, "addToTodo");
    };

    /**
     * Null when the single-argument constructor was used; attachEntity then passes null to
     * entities.
     */
    private DaoSession daoSession;


    public GuidePoiDao(DaoConfig config) {
        super(config);
    }
    
    public GuidePoiDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, an existing table is left in place instead of causing an SQL
        // error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // id as INTEGER PRIMARY KEY aliases rowid; addToTodo is NOT NULL, while all other columns
        // accept NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"guidebook_poi\" (" +
                "\"id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"guide_id\" INTEGER," + // 1: guideId
                "\"name\" TEXT," + // 2: name
                "\"description\" TEXT," + // 3: description
                "\"image\" TEXT," + // 4: imageString
                "\"label\" TEXT," + // 5: label
                "\"links\" TEXT," + // 6: linkString
                "\"categories\" TEXT," + // 7: categories
                "\"rank\" INTEGER," + // 8: rank
                "\"addToTodo\" INTEGER NOT NULL );"); // 9: allowAdd
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, GuidePoi entity) {
        // Clearing the reused statement makes every nullable field skipped below NULL rather than
        // a value kept from the previous entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Indexes are 1-based, one above each ordinal, e.g. rank (ordinal 8) at 9 and allowAdd
            // (ordinal 9) at 10.
            stmt.bindLong(1, id);
        }
 
        Integer guideId = entity.getGuideId();
        if (guideId != null) {
            stmt.bindLong(2, guideId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(4, description);
        }
 
        String imageString = entity.getImageString();
        if (imageString != null) {
            stmt.bindString(5, imageString);
        }
 
        String label = entity.getLabel();
        if (label != null) {
            stmt.bindString(6, label);
        }
 
        String linkString = entity.getLinkString();
        if (linkString != null) {
            stmt.bindString(7, linkString);
        }
 
        String categories = entity.getCategories();
        if (categories != null) {
            stmt.bindString(8, categories);
        }
 
        Integer rank = entity.getRank();
        if (rank != null) {
            stmt.bindLong(9, rank);
        }
        // Always bound, without a null check, because the column is NOT NULL; true becomes 1 and
        // false becomes 0.
        stmt.bindLong(10, entity.getAllowAdd() ? 1L: 0L);
    }

    @Override
    protected void attachEntity(GuidePoi entity) {
        // Base attach runs first, then the entity receives this DAO's session.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL id gives a null key, not 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public GuidePoi readEntity(Cursor cursor, int offset) {
        // Reads ten columns from offset onward; nullable ones go through isNull, while addToTodo
        // is read as a short and any non-zero value becomes true, e.g. 1 gives true and 0 gives
        // false.
        GuidePoi entity = new GuidePoi(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // guideId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // description
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // imageString
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // label
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // linkString
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // categories
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // rank
            cursor.getShort(offset + 9) != 0 // allowAdd
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, GuidePoi entity, int offset) {
        // Refills an existing instance from the same layout, overwriting all ten fields.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setGuideId(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDescription(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setImageString(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setLabel(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setLinkString(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setCategories(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setRank(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        // No isNull check is needed, since the column is NOT NULL.
        entity.setAllowAdd(cursor.getShort(offset + 9) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(GuidePoi entity, long rowId) {
        // Because id aliases rowid, the insert's row id is the primary key; it is stored in the
        // entity and returned.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(GuidePoi entity) {
        // Null for a null entity or one whose id is still unset before insert.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Lets the base class write keys back into managed entities.
        return true;
    }
    
}
