/*
 * Maps GuideSponsor objects to rows of guidebook_sponsor for the greenDAO base class, which calls
 * these hooks on insert, update, load and refresh. The five columns, id, guide_id, image, url and
 * weight, keep one order across Properties ordinals, cursor offsets 0 to 4 past offset, and bind
 * indexes 1 to 5. weight differs from the rest: it is NOT NULL in the table and primitive in the
 * entity. It is therefore always bound and read without a null check.
 */
package com.sydato.android.guide;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "guidebook_sponsor".
*/
public class GuideSponsorDao extends AbstractDao<GuideSponsor, Long> {

    public static final String TABLENAME = "guidebook_sponsor";

    /**
     * Properties of entity GuideSponsor.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "id");
        public final static Property GuideId = new Property(1, Long.class, "guideId", false, "guide_id");
        public final static Property Image = new Property(2, String.class, "image", false, "image");
        public final static Property Url = new Property(3, String.class, "url", false, "url");
        /**
         * Typed int.class, not Integer, because the entity field is primitive.
         */
        public final static Property Weight = new Property(4, int.class, "weight", false, "weight");
    };

    /**
     * Forwarded to each attached GuideSponsor; null when the one-argument constructor is used.
     */
    private DaoSession daoSession;


    public GuideSponsorDao(DaoConfig config) {
        super(config);
    }
    
    public GuideSponsorDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // weight is the only NOT NULL column, so an insert with weight unbound would be rejected;
        // bindValues always binds it. The other columns accept NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"guidebook_sponsor\" (" +
                "\"id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"guide_id\" INTEGER," + // 1: guideId
                "\"image\" TEXT," + // 2: image
                "\"url\" TEXT," + // 3: url
                "\"weight\" INTEGER NOT NULL );"); // 4: weight
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, GuideSponsor entity) {
        // The nullable fields skip their bind when null. Clearing first keeps a reused statement
        // from carrying over the previous sponsor's value into those slots.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long guideId = entity.getGuideId();
        if (guideId != null) {
            stmt.bindLong(2, guideId);
        }
 
        String image = entity.getImage();
        if (image != null) {
            // bindString for TEXT columns; a null image is left unbound and so stored as NULL.
            stmt.bindString(3, image);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(4, url);
        }
        // Bound unconditionally, since an int has no null state; a default-constructed sponsor
        // writes 0.
        stmt.bindLong(5, entity.getWeight());
    }

    @Override
    protected void attachEntity(GuideSponsor entity) {
        super.attachEntity(entity);
        // Attaches this DAO's session to each entity loaded or inserted through the base class.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the id at offset; NULL gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public GuideSponsor readEntity(Cursor cursor, int offset) {
        // weight at offset + 4 is read with no isNull check because the NOT NULL column always
        // holds a value. The other four columns map NULL to null.
        GuideSponsor entity = new GuideSponsor(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // guideId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // image
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // url
            cursor.getInt(offset + 4) // weight
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, GuideSponsor entity, int offset) {
        // Same order and null handling as the constructing readEntity, writing into an existing
        // instance.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setGuideId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setImage(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setWeight(cursor.getInt(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(GuideSponsor entity, long rowId) {
        // The row id SQLite assigned becomes the sponsor's id and the returned key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(GuideSponsor entity) {
        // Returns null for a null entity instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // true, matching the setter-based refresh above.
        return true;
    }
    
}
