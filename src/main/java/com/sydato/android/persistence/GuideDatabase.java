/*
 * Shares one SQLite open helper, one greenDAO DaoMaster and one DaoSession per database path
 * across the process through three static maps. Constructing an instance for a path not yet in the
 * helper map opens the helper and gets its writable database. It then stores a master and a
 * session built on that database, and later instances for the same path reuse them. The instance
 * methods run raw SQL against the helper's writable database and return the cursors to the caller.
 * Some are fixed map searches filtered by location type; others run SQL built by PoiQuery,
 * EventsForDateQuery and SessionQuery objects.
 */
package com.sydato.android.persistence;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.text.TextUtils;

import com.sydato.android.MyScheduleItemDao;
import com.sydato.android.feed.SessionQuery;
import com.sydato.android.guide.DaoMaster;
import com.sydato.android.guide.DaoSession;
import com.sydato.android.network.EventsForDateQuery;
import com.sydato.android.util.ApiLevel;
import com.sydato.android.util.DateUtil;
import com.sydato.android.util.Guide;

import de.greenrobot.dao.identityscope.IdentityScopeType;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps open helpers, DAO masters and sessions per database path, allowing multiple, simultaneous guides
 */
public class GuideDatabase {
    private static final String GB_INTERACTIVE = "gb-interactive";
    private static final String GMAPS = "gmaps";

    /**
     * All three maps are keyed by the database path; initialize fills them together and clear
     * empties them together.
     */
    private static final Map<String, SQLiteOpenHelper> DATABASES = new HashMap<String, SQLiteOpenHelper>();
    private static final Map<String, DaoMaster> MASTERS = new HashMap<String, DaoMaster>();
    private static final Map<String, DaoSession> GUIDE_SESSIONS = new HashMap<String, DaoSession>();

    private final String path;

    public static void reopenDatabase(String path, Context context) {
    	// Runs initialize unconditionally, replacing any existing helper, master and session for
    	// path with new ones.
    	initialize(path, context);
	}

    public static void clear(String path) {
		// Only drops the cached entries; instances already built for path look up the helper by
		// path, so they find nothing until a constructor or reopenDatabase initializes the path
		// again.
		DATABASES.remove(path);
		MASTERS.remove(path);
		GUIDE_SESSIONS.remove(path);
	}

    private static void initialize(String path, Context context) {
        open(path, context);
        // Order matters: the master and session are built on this writable database, so the helper
        // must already be in the map.
        SQLiteDatabase db = get(path, context).getWritableDatabase();
    	openMaster(path, db);
    	openSession(path, db);
	}

	private static SQLiteOpenHelper get(String path, Context context) {
		if (!DATABASES.containsKey(path)) {
			open(path, context);
		}
		return DATABASES.get(path);
	}

    @SuppressLint("NewApi")
	private static void open(String path, Context context) {

    	// Stores the application context, so the static map doesn't hold on to the caller's
    	// Activity or other short-lived context.
    	DatabaseOpenHelperBuilder builder = new GuideDatabaseOpenHelperBuilder().setContext(context.getApplicationContext()).setLocation(path);

        // DatabaseErrorHandler exists only from API 11; this runtime check guards the call that
        // the lint suppression allows.
        if (ApiLevel.aboveEq(Build.VERSION_CODES.HONEYCOMB)) {
        	builder.setErrorHandler((DatabaseErrorHandler) GuideDatabaseErrorHandler.newInstance());
        }

        SQLiteOpenHelper helper = builder.build();
		DATABASES.put(path, helper);
	}

    private static DaoMaster getMaster(String path, SQLiteDatabase db) {
		if (!MASTERS.containsKey(path)) {
    		openMaster(path, db);
    	}
		return MASTERS.get(path);
	}

    private static void openMaster(String path, SQLiteDatabase db) {
    	DaoMaster master = new DaoMaster(db);
    	MASTERS.put(path, master);
	}

	private static void openSession(String path, SQLiteDatabase db) {
    	// IdentityScopeType.None means the session keeps no identity cache, so each load builds
    	// fresh entity objects; calling this again replaces the stored session.
    	GUIDE_SESSIONS.put(path, getMaster(path, db).newSession(IdentityScopeType.None));
	}


	private SQLiteOpenHelper getOpenHelper() {
    	return DATABASES.get(path);
    }

    public boolean isOpen() {
    	return getOpenHelper().getWritableDatabase().isOpen();
    }

	public DaoSession getSession() {
		// Recreates a session after it was dropped, reusing the master if one is still cached.
		if (!GUIDE_SESSIONS.containsKey(path)) {
			openSession(path, getOpenHelper().getWritableDatabase());
		}
		return GUIDE_SESSIONS.get(path);
	}

	public GuideDatabase(String databasePath, Context context) {
		// Only the first construction for a path opens the database; later ones for the same path
		// just record it.
		if (!DATABASES.containsKey(databasePath)) {
			initialize(databasePath, context);
    	}
		this.path = databasePath;
	}



	private Cursor queryMapEventNames(String constraint, Guide guide, String locType) {

        // Events are kept only while their endTime is after this date string, built from the
        // current time and the guide, so ended events drop out.
        String today = DateUtil.getGuideDateString(new Date(), guide);

        SQLiteDatabase database = getOpenHelper().getWritableDatabase();
        // constraint is wrapped as %constraint% and bound as a parameter, so it matches anywhere
        // in the name, and % or _ inside it act as wildcards.
        return database.rawQuery("select distinct T.id, T.name, T.startTime, T.endTime from guidebook_location_metadata as LMD, guidebook_event as T, guidebook_location as L where LMD.obj_type='event' and LMD.obj_id=T.id and LMD.loc_id = L.id and datetime(T.endTime) > datetime(?) and T.name like ? and L.locType=? order by date(T.startTime) desc",
                new String[]{today, "%" + constraint + "%", locType});

	}

	public Cursor queryMapEventNames(String constraint, Guide guide) {
		return queryMapEventNames(constraint, guide, GB_INTERACTIVE);
	}


	public Cursor queryGoogleMapEventNames(String constraint, Guide guide) {
		return queryMapEventNames(constraint, guide, GMAPS);
	}


	private Cursor queryMapPoiCategory(String constraint, long category, String locType) {
		SQLiteDatabase db = getOpenHelper().getWritableDatabase();
		// categories holds ids joined by "|"; the four parameters match the whole value, the last,
		// the first and a middle entry, e.g. for 7: "7", "%|7", "7|%", "%|7|%", matching "3|7|12"
		// but not "17".
		return db.rawQuery("select distinct T.id, T.name from guidebook_location_metadata as LMD, guidebook_poi as T, guidebook_location as L where LMD.obj_type='poi' and LMD.obj_id=T.id and LMD.loc_id = L.id and (T.categories=? or T.categories like ? or T.categories like ? or T.categories like ?) and T.name like ? and L.locType=? ",
				new String[]{ String.valueOf(category), "%|"+category, category+"|%", "%|"+category+"|%", "%"+constraint+"%", locType });

	}

	public Cursor queryMapPoiCategory(String constraint, long category) {
		return queryMapPoiCategory(constraint, category, GB_INTERACTIVE);
	}


	public Cursor queryGoogleMapPoiCategory(String constraint, long category) {
		return queryMapPoiCategory(constraint, category, GMAPS);
	}


 	private Cursor queryMapLocations(String constraint, String locType) {
		SQLiteDatabase db = getOpenHelper().getWritableDatabase();
		// The id is aliased _id, the column CursorAdapter needs; the name comes back as lname.
		return db.rawQuery("select distinct L.id as _id, L.name as lname from guidebook_location as L where L.locType=? and L.name like ?;",
				new String[]{locType, "%"+ constraint +"%" });

	}

	public Cursor queryMapLocations(String constraint) {
		return queryMapLocations(constraint, GB_INTERACTIVE);
	}


	public Cursor queryGoogleMapLocations(String constraint) {
		return queryMapLocations(constraint, GMAPS);
	}

    public boolean queryGuidePoiCategoryRankExists() {
        boolean hasRank = false;
		try {
			SQLiteDatabase db = getOpenHelper().getWritableDatabase();
			// Only a probe: compiling the statement throws SQLiteException when the rank column is
			// missing, and that is what yields false.
			db.rawQuery("select rank from guidebook_poi_category", new String[]{});
			hasRank = true;

		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		return hasRank;
	}

	public Cursor queryGuidePois(PoiQuery query, String category) {
        Cursor cursor;
        // A null or empty category runs the full query with no arguments; otherwise the search
        // query's two placeholders get category followed by '*' and then query.getCategory().
        if (TextUtils.isEmpty(category)) {
            SQLiteDatabase db = getOpenHelper().getWritableDatabase();
    		cursor = db.rawQuery(query.getFullQuery(), new String[] {} );
        } else {
    		SQLiteDatabase db = getOpenHelper().getWritableDatabase();
    		cursor = db.rawQuery(query.getSearchQuery(), new String[]{category+'*', query.getCategory()});
        }
        return cursor;
    }

	public Cursor queryGuideEvents(EventsForDateQuery query) {
        SQLiteDatabase db = getOpenHelper().getWritableDatabase();
        return db.rawQuery(query.getFullQuery(), new String[] {} );
    }

	public Cursor queryGuideEventsInMySchedule(EventsForDateQuery query, MyScheduleItemDao myScheduleItemDao) {
		SQLiteDatabase db = getOpenHelper().getWritableDatabase();
		// The query object builds SQL with the schedule items from the DAO written into it, so no
		// arguments are bound.
		String fullQuery = query.getFullMyScheduleQuery(myScheduleItemDao);
		return db.rawQuery(fullQuery, new String[] {} );
	}

	public Cursor queryGuideSessionsInMySchedule(SessionQuery query, MyScheduleItemDao myScheduleItemDao) {
		SQLiteDatabase db = getOpenHelper().getWritableDatabase();
		String fullQuery = query.getFullMyScheduleQuery(myScheduleItemDao);
		return db.rawQuery(fullQuery, new String[] {} );
	}

    public Cursor queryGuideSessions(SessionQuery query) {
        SQLiteDatabase db = getOpenHelper().getWritableDatabase();
        return db.rawQuery(query.getFullQuery(), new String[] {} );
    }

    public boolean queryGuidePoisThumbnailsExist(PoiQuery query) {
		SQLiteDatabase db = getOpenHelper().getWritableDatabase();
		Cursor cursor = db.rawQuery(query.getThumbnailsExistQuery(), new String[] {} );
		// True when the thumbnail query returns at least one row.
		return cursor.getCount()>0;
	}
}
