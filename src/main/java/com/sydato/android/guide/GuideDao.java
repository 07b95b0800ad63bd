/*
 * Maps Guide entities to rows of one 18-column SQLite table and back, for use through the greenDAO
 * base class. The Properties ordinals, the column list in createTable, the bind indices in
 * bindValues and the cursor offsets in both readEntity methods follow one column order: ordinal n
 * is bind index n + 1 and cursor column offset + n. The base class drives these calls. It binds an
 * entity into a statement for writes, reads keys and entities back from cursors, and after an
 * insert passes back the row id. When built with a session, the DAO hands that session to each
 * entity it attaches.
 */
package com.sydato.android.guide;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "guidebook_guide".
*/
public class GuideDao extends AbstractDao<Guide, Long> {

    /**
     * The same table name is written out again as a literal in createTable and dropTable rather
     * than taken from this constant, so renaming the table means changing all three.
     */
    public static final String TABLENAME = "guidebook_guide";

    /**
     * Properties of entity Guide.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The arguments are ordinal, Java type, property name, primary-key flag and column name,
         * and Id is the only property flagged as primary key. The ordinal must equal the column's
         * position in createTable, because bindValues binds at ordinal + 1 and readEntity reads
         * offset + ordinal.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "id");
        /**
         * The column name, theme_id, differs from the property name themeId, so queries built from
         * Properties use the column name while the entity keeps the property name. The same holds
         * for OwnerId and owner_id.
         */
        public final static Property ThemeId = new Property(1, Long.class, "themeId", false, "theme_id");
        public final static Property ProductIdentifier = new Property(2, String.class, "productIdentifier", false, "productIdentifier");
        public final static Property Name = new Property(3, String.class, "name", false, "name");
        public final static Property Description = new Property(4, String.class, "description", false, "description");
        public final static Property Image = new Property(5, String.class, "image", false, "image");
        public final static Property Icon = new Property(6, String.class, "icon", false, "icon");
        public final static Property Url = new Property(7, String.class, "url", false, "url");
        public final static Property Rank = new Property(8, Integer.class, "rank", false, "rank");
        public final static Property GuideVersion = new Property(9, Integer.class, "guideVersion", false, "guideVersion");
        public final static Property BundleVersion = new Property(10, Integer.class, "bundleVersion", false, "bundleVersion");
        public final static Property UpdateDate = new Property(11, String.class, "updateDate", false, "updateDate");
        public final static Property StartDate = new Property(12, String.class, "startDate", false, "startDate");
        public final static Property EndDate = new Property(13, String.class, "endDate", false, "endDate");
        public final static Property Timezone = new Property(14, String.class, "timezone", false, "timezone");
        public final static Property ShortName = new Property(15, String.class, "shortName", false, "shortName");
        public final static Property OwnerId = new Property(16, Integer.class, "ownerId", false, "owner_id");
        /**
         * DownloadDate has the last ordinal, 17, so a row has 18 columns. An added property would
         * take ordinal 18 and need a matching column in createTable, bind index 19 in bindValues
         * and cursor offset 18 in both readEntity methods.
         */
        public final static Property DownloadDate = new Property(17, String.class, "downloadDate", false, "downloadDate");
    }

    /**
     * Set only by the two-argument constructor. With the one-argument constructor it stays null,
     * and attachEntity then hands null to each entity.
     */
    private DaoSession daoSession;


    public GuideDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * DaoSession calls this constructor. The session is kept here as well as in the base class
     * because attachEntity needs it.
     */
    public GuideDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement begins "CREATE TABLE IF NOT EXISTS", so running it
        // against a database that already has the table does nothing. With false, SQLite reports
        // an error for an existing table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The id column is INTEGER PRIMARY KEY, which SQLite treats as the row id, so inserting a
        // NULL id lets SQLite choose the key. No column is declared NOT NULL, so every other field
        // may be stored as NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"guidebook_guide\" (" +
                "\"id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"theme_id\" INTEGER," + // 1: themeId
                "\"productIdentifier\" TEXT," + // 2: productIdentifier
                "\"name\" TEXT," + // 3: name
                "\"description\" TEXT," + // 4: description
                "\"image\" TEXT," + // 5: image
                "\"icon\" TEXT," + // 6: icon
                "\"url\" TEXT," + // 7: url
                "\"rank\" INTEGER," + // 8: rank
                "\"guideVersion\" INTEGER," + // 9: guideVersion
                "\"bundleVersion\" INTEGER," + // 10: bundleVersion
                "\"updateDate\" TEXT," + // 11: updateDate
                "\"startDate\" TEXT," + // 12: startDate
                "\"endDate\" TEXT," + // 13: endDate
                "\"timezone\" TEXT," + // 14: timezone
                "\"shortName\" TEXT," + // 15: shortName
                "\"owner_id\" INTEGER," + // 16: ownerId
                "\"downloadDate\" TEXT);"); // 17: downloadDate
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist is an SQLite error; with true,
        // it is a no-op.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"guidebook_guide\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Guide entity) {
        // Clearing first stops a value bound for an earlier entity from staying on the statement
        // when this entity leaves that field null. Any parameter not bound below is NULL in
        // SQLite.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Bind indices start at 1, so ordinal 0 (id) binds at index 1. A null id stays unbound
            // and is therefore NULL, which on insert lets SQLite assign the row id.
            stmt.bindLong(1, id);
        }
 
        Long themeId = entity.getThemeId();
        if (themeId != null) {
            stmt.bindLong(2, themeId);
        }
 
        String productIdentifier = entity.getProductIdentifier();
        if (productIdentifier != null) {
            stmt.bindString(3, productIdentifier);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(5, description);
        }
 
        String image = entity.getImage();
        if (image != null) {
            stmt.bindString(6, image);
        }
 
        String icon = entity.getIcon();
        if (icon != null) {
            stmt.bindString(7, icon);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(8, url);
        }
 
        Integer rank = entity.getRank();
        if (rank != null) {
            // Integer fields such as rank are widened to long for bindLong, and readEntity reads
            // them back with getInt.
            stmt.bindLong(9, rank);
        }
 
        Integer guideVersion = entity.getGuideVersion();
        if (guideVersion != null) {
            stmt.bindLong(10, guideVersion);
        }
 
        Integer bundleVersion = entity.getBundleVersion();
        if (bundleVersion != null) {
            stmt.bindLong(11, bundleVersion);
        }
 
        String updateDate = entity.getUpdateDate();
        if (updateDate != null) {
            stmt.bindString(12, updateDate);
        }
 
        String startDate = entity.getStartDate();
        if (startDate != null) {
            stmt.bindString(13, startDate);
        }
 
        String endDate = entity.getEndDate();
        if (endDate != null) {
            stmt.bindString(14, endDate);
        }
 
        String timezone = entity.getTimezone();
        if (timezone != null) {
            stmt.bindString(15, timezone);
        }
 
        String shortName = entity.getShortName();
        if (shortName != null) {
            stmt.bindString(16, shortName);
        }
 
        Integer ownerId = entity.getOwnerId();
        if (ownerId != null) {
            stmt.bindLong(17, ownerId);
        }
 
        String downloadDate = entity.getDownloadDate();
        if (downloadDate != null) {
            // This is the last parameter, ordinal 17 at index 18. The statement this is bound to
            // must therefore have 18 placeholders in the column order of createTable.
            stmt.bindString(18, downloadDate);
        }
    }

    @Override
    protected void attachEntity(Guide entity) {
        // The base class's handling runs first, and then the entity receives the session this DAO
        // was built with.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Only column offset + 0 is read because id is the sole key. The isNull check turns a NULL
        // column into a null key instead of relying on what getLong returns for NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Guide readEntity(Cursor cursor, int offset) {
        // Values go to Guide's constructor by position, so their order must match that
        // constructor's parameters. With offset 0, id is column 0 and name is column 3; with
        // offset 5, as when Guide's columns follow five others in a row, name comes from column 8.
        Guide entity = new Guide(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // themeId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // productIdentifier
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // description
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // image
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // icon
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // url
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // rank
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // guideVersion
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // bundleVersion
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // updateDate
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // startDate
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // endDate
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // timezone
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // shortName
            cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16), // ownerId
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17) // downloadDate
        );
        // The entity is always newly created here. This method does not look in the identity scope
        // for an existing instance.
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Guide entity, int offset) {
        // Overwrites every field of an existing entity from the row, including id. A NULL column
        // sets the field to null rather than keeping the old value.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setThemeId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setProductIdentifier(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDescription(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setImage(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setIcon(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setUrl(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setRank(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setGuideVersion(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setBundleVersion(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setUpdateDate(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setStartDate(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setEndDate(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setTimezone(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setShortName(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        // ownerId is read with getInt because its property type is Integer, while the Long column
        // themeId is read with getLong.
        entity.setOwnerId(cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16));
        entity.setDownloadDate(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Guide entity, long rowId) {
        // rowId is the row id SQLite reported for the insert. Because id is an INTEGER PRIMARY
        // KEY, that is also the id column's value. For example, if an entity is inserted with a
        // null id and SQLite assigns 42, getId() returns 42 afterwards.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Guide entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // The base class reads this flag. It is a fixed true for every Guide, not decided per
        // entity.
        return true;
    }
    
}
