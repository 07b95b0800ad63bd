/*
 * Maps GuideEvent to the guidebook_event table through greenDAO's AbstractDao. Every column
 * appears in four places that must agree: its Properties ordinal, its place in createTable, its
 * bind position in bindValues (ordinal plus one) and its cursor index in both readEntity methods
 * (offset plus ordinal). The id column is the key; a null id on insert lets SQLite assign one,
 * which updateKeyAfterInsert copies back into the entity. Loaded entities carry only the stored
 * strings, so their parsed times stay null until GuideEvent.setLocalDates is called.
 */
package com.sydato.android.guide;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "guidebook_event".
*/
public class GuideEventDao extends AbstractDao<GuideEvent, Long> {

    public static final String TABLENAME = "guidebook_event";

    /**
     * Properties of entity GuideEvent.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the column ordinal. Column names often differ from property names,
         * for example allowAdd is stored in addToSchedule and imageString in image, so queries
         * should use these Property objects rather than spelled-out column names.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "id");
        public final static Property GuideId = new Property(1, Integer.class, "guideId", false, "guide_id");
        public final static Property ImportId = new Property(2, String.class, "importId", false, "import_id");
        public final static Property Name = new Property(3, String.class, "name", false, "name");
        public final static Property Description = new Property(4, String.class, "description", false, "description");
        public final static Property ImageString = new Property(5, String.class, "imageString", false, "image");
        public final static Property AllowRating = new Property(6, boolean.class, "allowRating", false, "allowRating");
        public final static Property AllowAdd = new Property(7, boolean.class, "allowAdd", false, "addToSchedule");
        public final static Property Deleted = new Property(8, boolean.class, "deleted", false, "deleted");
        public final static Property LastUpdatedString = new Property(9, String.class, "lastUpdatedString", false, "last_updated");
        public final static Property LocationString = new Property(10, String.class, "locationString", false, "locations");
        public final static Property LinkString = new Property(11, String.class, "linkString", false, "links");
        public final static Property LocalStartTimeString = new Property(12, String.class, "localStartTimeString", false, "startTime");
        public final static Property LocalEndTimeString = new Property(13, String.class, "localEndTimeString", false, "endTime");
        public final static Property Tracks = new Property(14, String.class, "tracks", false, "tracks");
        public final static Property Rank = new Property(15, int.class, "rank", false, "rank");
        public final static Property AllDay = new Property(16, boolean.class, "allDay", false, "allday");
        public final static Property MaxCapacity = new Property(17, Integer.class, "maxCapacity", false, "max_capacity");
        public final static Property RegisteredAttendees = new Property(18, Integer.class, "registeredAttendees", false, "registered_attendees");
        public final static Property Waitlist = new Property(19, Boolean.class, "waitlist", false, "waitlist");
        public final static Property RequireLogin = new Property(20, Boolean.class, "requireLogin", false, "require_login");
        public final static Property LocalRegistrationStartTimeString = new Property(21, String.class, "localRegistrationStartTimeString", false, "registration_start_date");
    };

    /**
     * Stays null when the single-argument constructor is used, and attachEntity then hands null to
     * each entity.
     */
    private DaoSession daoSession;


    public GuideEventDao(DaoConfig config) {
        super(config);
    }
    
    public GuideEventDao(DaoConfig config, DaoSession daoSession) {
        // The session is kept here as well as in the base class so attachEntity can pass it on.
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true a repeated call does nothing; with false, execSQL throws if the
        // table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // id INTEGER PRIMARY KEY makes the column SQLite's rowid alias, which is what lets an
        // insert with a null id get a fresh value. Primitive fields map to NOT NULL columns, boxed
        // ones to nullable columns.
        db.execSQL("CREATE TABLE " + constraint + "\"guidebook_event\" (" +
                "\"id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"guide_id\" INTEGER," + // 1: guideId
                "\"import_id\" TEXT," + // 2: importId
                "\"name\" TEXT," + // 3: name
                "\"description\" TEXT," + // 4: description
                "\"image\" TEXT," + // 5: imageString
                "\"allowRating\" INTEGER NOT NULL ," + // 6: allowRating
                "\"addToSchedule\" INTEGER NOT NULL ," + // 7: allowAdd
                "\"deleted\" INTEGER NOT NULL ," + // 8: deleted
                "\"last_updated\" TEXT," + // 9: lastUpdatedString
                "\"locations\" TEXT," + // 10: locationString
                "\"links\" TEXT," + // 11: linkString
                "\"startTime\" TEXT," + // 12: localStartTimeString
                "\"endTime\" TEXT," + // 13: localEndTimeString
                "\"tracks\" TEXT," + // 14: tracks
                "\"rank\" INTEGER NOT NULL ," + // 15: rank
                "\"allday\" INTEGER NOT NULL ," + // 16: allDay
                "\"max_capacity\" INTEGER," + // 17: maxCapacity
                "\"registered_attendees\" INTEGER," + // 18: registeredAttendees
                "\"waitlist\" INTEGER," + // 19: waitlist
                "\"require_login\" INTEGER," + // 20: requireLogin
                "\"registration_start_date\" TEXT);"); // 21: localRegistrationStartTimeString
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, GuideEvent entity) {
        // Needed because a null field is written by skipping its bind: without clearing, a
        // statement reused for another entity would keep the earlier value at that position
        // instead of NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves position 1 NULL, so SQLite assigns the row id on insert.
        if (id != null) {
            // Bind positions are 1-based, one past the Properties ordinal: id is ordinal 0 and
            // position 1, name is ordinal 3 and position 4.
            stmt.bindLong(1, id);
        }
 
        Integer guideId = entity.getGuideId();
        if (guideId != null) {
            stmt.bindLong(2, guideId);
        }
 
        String importId = entity.getImportId();
        if (importId != null) {
            stmt.bindString(3, importId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(5, description);
        }
 
        String imageString = entity.getImageString();
        if (imageString != null) {
            stmt.bindString(6, imageString);
        }
        // Primitive booleans are always bound, as 1 or 0, matching their NOT NULL columns.
        stmt.bindLong(7, entity.getAllowRating() ? 1L: 0L);
        stmt.bindLong(8, entity.getAllowAdd() ? 1L: 0L);
        stmt.bindLong(9, entity.getDeleted() ? 1L: 0L);
 
        String lastUpdatedString = entity.getLastUpdatedString();
        if (lastUpdatedString != null) {
            stmt.bindString(10, lastUpdatedString);
        }
 
        String locationString = entity.getLocationString();
        if (locationString != null) {
            stmt.bindString(11, locationString);
        }
 
        String linkString = entity.getLinkString();
        if (linkString != null) {
            stmt.bindString(12, linkString);
        }
 
        // Start and end are saved exactly as the entity's strings hold them; no format check
        // happens here, and parsing only happens later in GuideEvent.setLocalDates.
        String localStartTimeString = entity.getLocalStartTimeString();
        if (localStartTimeString != null) {
            stmt.bindString(13, localStartTimeString);
        }
 
        String localEndTimeString = entity.getLocalEndTimeString();
        if (localEndTimeString != null) {
            stmt.bindString(14, localEndTimeString);
        }
 
        String tracks = entity.getTracks();
        if (tracks != null) {
            stmt.bindString(15, tracks);
        }
        // rank is an int, so it is always bound; an unset rank is stored as 0.
        stmt.bindLong(16, entity.getRank());
        stmt.bindLong(17, entity.getAllDay() ? 1L: 0L);
 
        Integer maxCapacity = entity.getMaxCapacity();
        if (maxCapacity != null) {
            stmt.bindLong(18, maxCapacity);
        }
 
        Integer registeredAttendees = entity.getRegisteredAttendees();
        if (registeredAttendees != null) {
            stmt.bindLong(19, registeredAttendees);
        }
 
        Boolean waitlist = entity.getWaitlist();
        if (waitlist != null) {
            // A null Boolean leaves NULL, distinct from 0 for false; readEntity restores null
            // through its isNull check.
            stmt.bindLong(20, waitlist ? 1L: 0L);
        }
 
        Boolean requireLogin = entity.getRequireLogin();
        if (requireLogin != null) {
            stmt.bindLong(21, requireLogin ? 1L: 0L);
        }
 
        String localRegistrationStartTimeString = entity.getLocalRegistrationStartTimeString();
        if (localRegistrationStartTimeString != null) {
            // Nothing here reads the parsed LocalDateTime fields, so only the strings are
            // persisted.
            stmt.bindString(22, localRegistrationStartTimeString);
        }
    }

    @Override
    protected void attachEntity(GuideEvent entity) {
        // After the base attach, gives the entity the session this DAO was built with.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the id column; a NULL id gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public GuideEvent readEntity(Cursor cursor, int offset) {
        // Arguments follow the constructor's order, which is the column order; offset lets the row
        // start later in a wider cursor, so column n is read at offset plus n. The entity comes
        // back with its parsed times null.
        GuideEvent entity = new GuideEvent(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // guideId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // importId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // description
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // imageString
            cursor.getShort(offset + 6) != 0, // allowRating
            cursor.getShort(offset + 7) != 0, // allowAdd
            cursor.getShort(offset + 8) != 0, // deleted
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // lastUpdatedString
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // locationString
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // linkString
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // localStartTimeString
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // localEndTimeString
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // tracks
            cursor.getInt(offset + 15), // rank
            cursor.getShort(offset + 16) != 0, // allDay
            cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17), // maxCapacity
            cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18), // registeredAttendees
            cursor.isNull(offset + 19) ? null : cursor.getShort(offset + 19) != 0, // waitlist
            cursor.isNull(offset + 20) ? null : cursor.getShort(offset + 20) != 0, // requireLogin
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21) // localRegistrationStartTimeString
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, GuideEvent entity, int offset) {
        // Refreshes an existing entity in place with the same mapping; its transient parsed times
        // are left untouched, so they can be stale until setLocalDates runs again.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setGuideId(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setImportId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDescription(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setImageString(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setAllowRating(cursor.getShort(offset + 6) != 0);
        entity.setAllowAdd(cursor.getShort(offset + 7) != 0);
        entity.setDeleted(cursor.getShort(offset + 8) != 0);
        entity.setLastUpdatedString(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setLocationString(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setLinkString(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setLocalStartTimeString(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setLocalEndTimeString(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setTracks(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setRank(cursor.getInt(offset + 15));
        entity.setAllDay(cursor.getShort(offset + 16) != 0);
        entity.setMaxCapacity(cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17));
        entity.setRegisteredAttendees(cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18));
        entity.setWaitlist(cursor.isNull(offset + 19) ? null : cursor.getShort(offset + 19) != 0);
        entity.setRequireLogin(cursor.isNull(offset + 20) ? null : cursor.getShort(offset + 20) != 0);
        entity.setLocalRegistrationStartTimeString(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(GuideEvent entity, long rowId) {
        // Writes the row id SQLite produced into the entity, so getKey returns it and later saves
        // update this row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(GuideEvent entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Lets the base class update and refresh existing rows of this table.
        return true;
    }
    
}
