/*
 * Maps AdHocScheduleItem entities to and from the SQLite table ad_hoc_shedule_item through
 * greenDAO's AbstractDao. createTable and dropTable manage the table. bindValues writes an
 * entity's 23 fields into a prepared statement, and readKey and the two readEntity methods rebuild
 * a key or an entity from a cursor row. All these paths rely on one column order: for every field,
 * the Property ordinal, the CREATE TABLE column position, the binding index minus one and the
 * cursor position minus offset are the same number. Wrapper types are used for every field so that
 * a SQL NULL comes back as a Java null.
 */
package com.sydato.android;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Date;

/** 
 * DAO for table "ad_hoc_shedule_item".
*/
public class AdHocScheduleItemDao extends AbstractDao<AdHocScheduleItem, Long> {

    /**
     * createTable and dropTable repeat this name literally in their SQL instead of using the
     * constant, so renaming the table means changing all three places.
     */
    public static final String TABLENAME = "ad_hoc_shedule_item";

    /**
     * Properties of entity AdHocScheduleItem.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property takes an ordinal, a Java type, the entity field name, a primary-key flag
         * and the column name. Only Id is flagged as the key, and the ordinal is the position
         * readEntity adds to offset.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "id");
        public final static Property UserId = new Property(1, Integer.class, "userId", false, "user_id");
        public final static Property BuilderId = new Property(2, Integer.class, "builderId", false, "builder_id");
        public final static Property GuideId = new Property(3, Integer.class, "guideId", false, "guide_id");
        public final static Property ProductIdentifier = new Property(4, String.class, "productIdentifier", false, "product_identifier");
        public final static Property Title = new Property(5, String.class, "title", false, "title");
        public final static Property Description = new Property(6, String.class, "description", false, "description");
        /**
         * A Boolean in Java but an INTEGER column holding 1 or 0, converted in bindValues and
         * readEntity.
         */
        public final static Property AllDay = new Property(7, Boolean.class, "allDay", false, "all_day");
        /**
         * TimeStart and TimeEnd are stored as INTEGER milliseconds since the epoch, as returned by
         * Date.getTime.
         */
        public final static Property TimeStart = new Property(8, Date.class, "timeStart", false, "time_start");
        public final static Property TimeEnd = new Property(9, Date.class, "timeEnd", false, "time_end");
        public final static Property ReminderMinutesBefore = new Property(10, Integer.class, "reminderMinutesBefore", false, "reminder_minutes_before");
        public final static Property LocationName = new Property(11, String.class, "locationName", false, "location_name");
        public final static Property LocationLat = new Property(12, Double.class, "locationLat", false, "location_lat");
        public final static Property LocationLon = new Property(13, Double.class, "locationLon", false, "location_lon");
        public final static Property LocationAddress = new Property(14, String.class, "locationAddress", false, "location_address");
        public final static Property LocationStreet = new Property(15, String.class, "locationStreet", false, "location_street");
        public final static Property LocationCity = new Property(16, String.class, "locationCity", false, "location_city");
        public final static Property LocationZipcode = new Property(17, String.class, "locationZipcode", false, "location_zipcode");
        public final static Property LocationState = new Property(18, String.class, "locationState", false, "location_state");
        public final static Property LocationCountry = new Property(19, String.class, "locationCountry", false, "location_country");
        public final static Property ClientID = new Property(20, String.class, "clientID", false, "client_id");
        /**
         * Edited and Received stay raw Long values in both directions, with no Date conversion,
         * unlike TimeStart and TimeEnd.
         */
        public final static Property Edited = new Property(21, Long.class, "edited", false, "edited");
        public final static Property Received = new Property(22, Long.class, "received", false, "received");
    }

    /**
     * Session reference handed to every entity in attachEntity. It stays null when the
     * single-argument constructor is used.
     */
    private DaoSession daoSession;


    /**
     * Builds a DAO without a session, so attachEntity will give entities a null session.
     */
    public AdHocScheduleItemDao(DaoConfig config) {
        super(config);
    }
    
    public AdHocScheduleItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        // Stored here as well as passed to the base class, because attachEntity reads this field.
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so calling it on
        // an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // id is INTEGER PRIMARY KEY, so SQLite uses it as the rowid and assigns a value when an
        // insert leaves it NULL. The column order below must match the Property ordinals and the
        // binding indexes.
        db.execSQL("CREATE TABLE " + constraint + "\"ad_hoc_shedule_item\" (" +
                "\"id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"user_id\" INTEGER," + // 1: userId
                "\"builder_id\" INTEGER," + // 2: builderId
                "\"guide_id\" INTEGER," + // 3: guideId
                "\"product_identifier\" TEXT," + // 4: productIdentifier
                "\"title\" TEXT," + // 5: title
                "\"description\" TEXT," + // 6: description
                "\"all_day\" INTEGER," + // 7: allDay
                "\"time_start\" INTEGER," + // 8: timeStart
                "\"time_end\" INTEGER," + // 9: timeEnd
                "\"reminder_minutes_before\" INTEGER," + // 10: reminderMinutesBefore
                "\"location_name\" TEXT," + // 11: locationName
                "\"location_lat\" REAL," + // 12: locationLat
                "\"location_lon\" REAL," + // 13: locationLon
                "\"location_address\" TEXT," + // 14: locationAddress
                "\"location_street\" TEXT," + // 15: locationStreet
                "\"location_city\" TEXT," + // 16: locationCity
                "\"location_zipcode\" TEXT," + // 17: locationZipcode
                "\"location_state\" TEXT," + // 18: locationState
                "\"location_country\" TEXT," + // 19: locationCountry
                "\"client_id\" TEXT," + // 20: clientID
                "\"edited\" INTEGER," + // 21: edited
                "\"received\" INTEGER);"); // 22: received
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes execSQL throw an
        // SQLException.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ad_hoc_shedule_item\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, AdHocScheduleItem entity) {
        // The same statement is reused for many entities, so old bindings are cleared first.
        // Without this, a null field would keep the previous entity's value instead of being
        // written as NULL.
        stmt.clearBindings();
 
        // Binding indexes start at 1, so each field binds at its Property ordinal plus one: id
        // binds at 1 and received at 23. A null id stays unbound, and SQLite then assigns the
        // rowid.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        // Integer values are widened to long because SQLiteStatement binds all integer types
        // through bindLong.
        Integer userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(2, userId);
        }
 
        Integer builderId = entity.getBuilderId();
        if (builderId != null) {
            stmt.bindLong(3, builderId);
        }
 
        Integer guideId = entity.getGuideId();
        if (guideId != null) {
            stmt.bindLong(4, guideId);
        }
 
        String productIdentifier = entity.getProductIdentifier();
        if (productIdentifier != null) {
            stmt.bindString(5, productIdentifier);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(6, title);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(7, description);
        }
 
        Boolean allDay = entity.getAllDay();
        if (allDay != null) {
            // true is stored as 1 and false as 0, which matches the getShort(...) != 0 test in
            // readEntity.
            stmt.bindLong(8, allDay ? 1L: 0L);
        }
 
        Date timeStart = entity.getTimeStart();
        if (timeStart != null) {
            // Stored as epoch milliseconds; readEntity rebuilds the Date with new Date(long).
            stmt.bindLong(9, timeStart.getTime());
        }
 
        Date timeEnd = entity.getTimeEnd();
        if (timeEnd != null) {
            stmt.bindLong(10, timeEnd.getTime());
        }
 
        Integer reminderMinutesBefore = entity.getReminderMinutesBefore();
        if (reminderMinutesBefore != null) {
            stmt.bindLong(11, reminderMinutesBefore);
        }
 
        String locationName = entity.getLocationName();
        if (locationName != null) {
            stmt.bindString(12, locationName);
        }
 
        Double locationLat = entity.getLocationLat();
        if (locationLat != null) {
            // Latitude and longitude go to REAL columns through bindDouble.
            stmt.bindDouble(13, locationLat);
        }
 
        Double locationLon = entity.getLocationLon();
        if (locationLon != null) {
            stmt.bindDouble(14, locationLon);
        }
 
        String locationAddress = entity.getLocationAddress();
        if (locationAddress != null) {
            stmt.bindString(15, locationAddress);
        }
 
        String locationStreet = entity.getLocationStreet();
        if (locationStreet != null) {
            stmt.bindString(16, locationStreet);
        }
 
        String locationCity = entity.getLocationCity();
        if (locationCity != null) {
            stmt.bindString(17, locationCity);
        }
 
        String locationZipcode = entity.getLocationZipcode();
        if (locationZipcode != null) {
            stmt.bindString(18, locationZipcode);
        }
 
        String locationState = entity.getLocationState();
        if (locationState != null) {
            stmt.bindString(19, locationState);
        }
 
        String locationCountry = entity.getLocationCountry();
        if (locationCountry != null) {
            stmt.bindString(20, locationCountry);
        }
 
        String clientID = entity.getClientID();
        if (clientID != null) {
            stmt.bindString(21, clientID);
        }
 
        Long edited = entity.getEdited();
        if (edited != null) {
            // edited and received are bound as plain longs with no conversion.
            stmt.bindLong(22, edited);
        }
 
        Long received = entity.getReceived();
        if (received != null) {
            stmt.bindLong(23, received);
        }
    }

    /** @inheritdoc */
    @Override
    protected void attachEntity(AdHocScheduleItem entity) {
        // The base class registers the entity first; then the entity receives this DAO's session,
        // which is null if the DAO was built without one.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the row slice that starts at offset. Checking isNull
        // first keeps a NULL id as null instead of turning it into a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public AdHocScheduleItem readEntity(Cursor cursor, int offset) {
        // offset lets this DAO read its columns from a cursor whose rows also hold other columns
        // before them. Each argument's position matches the constructor order and the Property
        // ordinal. For example, with offset 5 the title is read from cursor column 10.
        AdHocScheduleItem entity = new AdHocScheduleItem(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // userId
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // builderId
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // guideId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // productIdentifier
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // title
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // description
            cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0, // allDay
            cursor.isNull(offset + 8) ? null : new Date(cursor.getLong(offset + 8)), // timeStart
            cursor.isNull(offset + 9) ? null : new Date(cursor.getLong(offset + 9)), // timeEnd
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // reminderMinutesBefore
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // locationName
            cursor.isNull(offset + 12) ? null : cursor.getDouble(offset + 12), // locationLat
            cursor.isNull(offset + 13) ? null : cursor.getDouble(offset + 13), // locationLon
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // locationAddress
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // locationStreet
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // locationCity
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // locationZipcode
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // locationState
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // locationCountry
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // clientID
            cursor.isNull(offset + 21) ? null : cursor.getLong(offset + 21), // edited
            cursor.isNull(offset + 22) ? null : cursor.getLong(offset + 22) // received
        );
        // The new entity is not attached here; attaching is left to the base class.
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, AdHocScheduleItem entity, int offset) {
        // Fills an existing entity instead of creating one. Every setter is called, so a field
        // whose column is NULL is reset to null rather than keeping its old value.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setBuilderId(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setGuideId(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setProductIdentifier(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setTitle(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setDescription(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        // Any nonzero stored value reads back as true, not only 1.
        entity.setAllDay(cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0);
        // Rebuilds the Date from the stored milliseconds, the reverse of getTime in bindValues.
        entity.setTimeStart(cursor.isNull(offset + 8) ? null : new Date(cursor.getLong(offset + 8)));
        entity.setTimeEnd(cursor.isNull(offset + 9) ? null : new Date(cursor.getLong(offset + 9)));
        entity.setReminderMinutesBefore(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setLocationName(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setLocationLat(cursor.isNull(offset + 12) ? null : cursor.getDouble(offset + 12));
        entity.setLocationLon(cursor.isNull(offset + 13) ? null : cursor.getDouble(offset + 13));
        entity.setLocationAddress(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setLocationStreet(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setLocationCity(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setLocationZipcode(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setLocationState(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setLocationCountry(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setClientID(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        // edited and received come back as raw longs, the same way they were bound.
        entity.setEdited(cursor.isNull(offset + 21) ? null : cursor.getLong(offset + 21));
        entity.setReceived(cursor.isNull(offset + 22) ? null : cursor.getLong(offset + 22));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(AdHocScheduleItem entity, long rowId) {
        // After an insert the entity receives the rowid SQLite assigned. Because id is INTEGER
        // PRIMARY KEY, that rowid is the id, and the same value is returned as the key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(AdHocScheduleItem entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets the base class run updates on existing rows of this table.
        return true;
    }
    
}
