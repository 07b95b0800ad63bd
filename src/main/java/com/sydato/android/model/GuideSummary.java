/*
 * Holds one guide's summary, covering identity, versions, dates, time zone, venue and feature
 * flags, and builds it from one of four sources: another summary (a partial copy), a guide
 * bundle's SQLite database, a JSON object, or an XML pull parser. The database constructor reads
 * the guide row, then the menu items to find a schedule URL, then the key/value options, and hands
 * the venue to Location on the same open database. The JSON and XML paths fill fewer fields. Their
 * parse errors are printed and swallowed, so a summary can come back only partly filled. The date
 * helpers at the end format or test what the constructors set.
 */
package com.sydato.android.model;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.sydato.android.persistence.GuideBundle;
import com.sydato.android.persistence.GuideBundleFactory;
import com.sydato.android.persistence.GuideDatabase;
import com.sydato.android.util.CrashlyticsUtil;
import com.sydato.android.util.DateUtil;
import com.sydato.android.util.ScheduleUtil;

import java.io.IOException;
import java.util.Date;
import java.util.TimeZone;

import org.joda.time.DateTimeZone;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GuideSummary {
	public String id;
    /**
     * Stays 0 when the theme_id column is null.
     */
    public int themeId = 0;
    /**
     * Set only when the options table contains a theme-title-logo key; its value is ignored.
     */
    public boolean hasTheme = false;
	public String name;	
	public String description;	
	public String imagePath;
	public String iconPath;	
	public Date startDate;
	public Date endDate;
    public String productIdentifier;
    /**
     * These defaults of 1 and 1.0 survive whenever a source lacks the field, for example a JSON
     * object whose type is not guide.
     */
    public Integer bundleVersion = 1;
    public Integer guideVersion;
    public String twitterHash;
    public Double minAppVersion = 1.0;
    public String allowedDomains;
    /**
     * Null means the options table had no sharing key; otherwise it is true only for the exact
     * value "1".
     */
    public Boolean sharing = null;

    public boolean shouldLogEvents;

    public boolean mysSyncing = false;

    public boolean allowPush = false;
    public boolean allowRating = false;
    public boolean allowNotes = false;
    public String shortName;

    public Date downloadDate;

    private String url;			//raw url from guide.db; null when built from JSON
    private String descriptionFormat;
    private String downloadURL;
    private String tagline;
    /**
     * Schedule menu item URL with its name added by ScheduleUtil.addTitle; stays null when no menu
     * row has purpose Schedule.
     */
    public String gbUrlSchedule = null;
    /**
     * The database path maps a null owner_id to "-1", so on that path this is never null.
     */
    public String ownerId;

    public TimeZone timeZone;
    public DateTimeZone dateTimeZone;
	
	public Location location;
    public Date updateDate;

    /**
     * Copies only nine fields; the rest keep their declared defaults (themeId 0, bundleVersion 1,
     * flags false), and the dates and location are the same objects as in src.
     */
    public GuideSummary(GuideSummary src){  //copy constructor
        this.id = src.id;
        this.name = src.name;
        this.startDate = src.startDate;
        this.endDate = src.endDate;
        this.productIdentifier = src.productIdentifier;
        this.location = src.location;
        this.guideVersion = src.guideVersion;
        this.minAppVersion = src.minAppVersion;
        this.ownerId = src.ownerId;
    }

    /**
     * @param path - guide bundle path
     * @param context - Application context
     */
	public GuideSummary(String path, Context context){
        // Declared outside the try so the finally block can close whichever cursors were actually
        // opened.
        Cursor cursor = null;
        Cursor menuItemCursor = null;
        Cursor optionsCursor = null;

        try {
            GuideBundle guideBundle = GuideBundleFactory.get(path, context);
            GuideDatabase database = new GuideDatabase(guideBundle.getFilePath("guide.db"), context);
            SQLiteDatabase sqlDatabase = database.getSession().getDatabase();
            // No selection is given, so every row comes back but only the first is read; the table
            // is expected to hold the single guide row.
            cursor = sqlDatabase.query(
                    "guidebook_guide",
                    new String[] { "id", "theme_id", "productIdentifier", "name", "description", "image", "icon", "url",
                            "rank", "guideVersion", "bundleVersion", "updateDate", "startDate", "endDate", "timezone", "shortName", "owner_id", "downloadDate" },
                    null, new String[] {}, null, null, null);
            // The result is not checked; on an empty table the reads below throw an index
            // exception, which is not an SQLException and so leaves the constructor.
            cursor.moveToFirst();

            id = cursor.getString(cursor.getColumnIndex("id"));
            Log.d("Guidebook", "guide id: " + id);

            // Read as a string so that null can leave themeId at 0; a non-numeric value throws
            // NumberFormatException, which nothing here catches.
            String themeId = cursor.getString(cursor.getColumnIndex("theme_id"));

            if (themeId != null) {
                this.themeId = Integer.parseInt(themeId);
            }

            productIdentifier = cursor.getString(cursor.getColumnIndex("productIdentifier"));
            Log.d("Guidebook", "guide productidenitifier: " + path);

            name = cursor.getString(cursor.getColumnIndex("name"));
            Log.d("Guidebook", "guide name: " + name);

            description = cursor.getString(cursor.getColumnIndex("description"));
            imagePath = cursor.getString(cursor.getColumnIndex("image"));
            iconPath = cursor.getString(cursor.getColumnIndex("icon"));
            url = cursor.getString(cursor.getColumnIndex("url"));

            guideVersion = cursor.getInt(cursor.getColumnIndex("guideVersion"));
            bundleVersion = cursor.getInt(cursor.getColumnIndex("bundleVersion"));

            String tzString = cursor.getString(cursor.getColumnIndex("timezone"));

            // A null or empty zone falls back to the device default for both the Java and Joda
            // zones, and the guide id plus a message go to the crash log.
            if (TextUtils.isEmpty(tzString)) {
                CrashlyticsUtil.setKeyGuideId(id);
                Crashlytics.log("timezone is empty");
                timeZone = TimeZone.getDefault();
                dateTimeZone = DateTimeZone.getDefault();
            } else {
                // TimeZone.getTimeZone returns GMT for an unknown ID, but DateTimeZone.forID
                // throws, so only the Joda call needs a catch; with an unknown ID the two fields
                // then disagree (GMT versus the device default).
                timeZone = TimeZone.getTimeZone(tzString);
                try {
                    dateTimeZone = DateTimeZone.forID(tzString);
                } catch (IllegalArgumentException e) {
                    Crashlytics.logException(e);
                    e.printStackTrace();
                    dateTimeZone = DateTimeZone.getDefault();
                }
            }

            String updateDateValue = cursor.getString(cursor.getColumnIndex("updateDate"));

            // Only updateDate is read in the guide's own zone; the start, end and download dates
            // use the one-argument DateUtil overload.
            if (timeZone != null) {
                updateDate = DateUtil.iso8601ToDate(updateDateValue, timeZone);
            } else {
                updateDate = DateUtil.iso8601ToDate(updateDateValue, TimeZone.getDefault());
            }
            startDate = DateUtil.iso8601ToDate(cursor.getString(cursor.getColumnIndex("startDate")));
            endDate = DateUtil.iso8601ToDate(cursor.getString(cursor.getColumnIndex("endDate")));

            shortName = cursor.getString(cursor.getColumnIndex("shortName"));
            int columnIndex = cursor.getColumnIndex("owner_id");
            ownerId = cursor.getString(columnIndex) != null ? cursor.getString(columnIndex) : "-1";

            downloadDate = DateUtil.iso8601ToDate(cursor.getString(cursor.getColumnIndex("downloadDate")));

            // Reads the venue from the same open database before the menu and options queries.
            location = new Location(context, path, sqlDatabase);

            // Menu items get their own catch-all so a missing table or a null purpose only logs,
            // leaving gbUrlSchedule null, and the options are still read.
            try {
                menuItemCursor = sqlDatabase.query("guidebook_menuitem", new String[] { "name",  "purpose", "url"},
                        null, new String[] {}, null, null, null);
                menuItemCursor.moveToFirst();
                int purposeRow = menuItemCursor.getColumnIndex("purpose");
                int nameRow = menuItemCursor.getColumnIndex("name");
                int urlRow = menuItemCursor.getColumnIndex("url");
                int count =  menuItemCursor.getCount();
                // The count check is needed because the do-while would otherwise read a row from
                // an empty cursor.
                if (count>0){
                    do {
                        //need to get the Schedule URL and its title
                        if ((purposeRow != -1) && (urlRow !=-1) ){
                            // Each Schedule row overwrites the previous one, so with two schedule
                            // items the second item's URL and title are kept.
                            if ( menuItemCursor.getString(purposeRow).equalsIgnoreCase("Schedule") ){
                                gbUrlSchedule =  menuItemCursor.getString(urlRow);
                                gbUrlSchedule = ScheduleUtil.addTitle( menuItemCursor.getString(nameRow), gbUrlSchedule);
                            }
                        }
                    } while (menuItemCursor.moveToNext());
                }
            } catch (Exception e){
                Log.e("Guidebook", "vxa GuideSummary menuitem exception: "+e);
            }

            // This query sits outside the inner try: an SQLException reaches the outer catch, and
            // any other exception leaves the constructor.
            optionsCursor = sqlDatabase.query("guidebook_options", new String[] { "key",  "value" },
                    null, new String[] {}, null, null, null);
            optionsCursor.moveToFirst();

            int keyRow = optionsCursor.getColumnIndex("key");
            int valueRow = optionsCursor.getColumnIndex("value");

            int optionsCount =  optionsCursor.getCount();
            if ( optionsCount>0){
                do {
                    // Only the key column is checked for presence; every key test below runs on
                    // each row and compares case-insensitively.
                    if (keyRow != -1) {
                        String key = optionsCursor.getString(keyRow);
                        if (key.equalsIgnoreCase("twitterHash"))
                            twitterHash = optionsCursor.getString(valueRow);

                        if (key.equalsIgnoreCase("sharing")) {
                            // Flags are true only for the exact string "1"; a value such as "true"
                            // gives false.
                            sharing = optionsCursor.getString(valueRow).equals("1");
                        }
                        if (key.equalsIgnoreCase("theme-title-logo"))
                            hasTheme = true;
                        if (key.equalsIgnoreCase("minAppVersion-android"))
                            minAppVersion = Double.parseDouble(optionsCursor.getString(valueRow));
                        if (key.equalsIgnoreCase("mysSyncing"))
                            mysSyncing = optionsCursor.getString(valueRow).equals("1") ? true : false;
                        if (key.equalsIgnoreCase("allowPush"))
                            allowPush = optionsCursor.getString(valueRow).equals("1") ? true : false;
                        if (key.equalsIgnoreCase("allowRating"))
                            allowRating = optionsCursor.getString(valueRow).equals("1") ? true : false;
                        if (key.equalsIgnoreCase("allowNotes"))
                            allowNotes = optionsCursor.getString(valueRow).equals("1") ? true : false;
                        if (key.equalsIgnoreCase("allowedDomains"))
                            allowedDomains = optionsCursor.getString(valueRow);
                        if (key.equalsIgnoreCase("shouldLogEvents"))
                            shouldLogEvents = optionsCursor.getString(valueRow).equals("1") ? true : false;

                    }
            } while (optionsCursor.moveToNext());

        }

        } catch (SQLException e) {
            // Fields set before the failure are kept, so the summary may be partly filled.
            Log.e("Guidebook", "SQLLite exception: "+e);
        }
        finally {
            // Runs on success and on failure, closing each cursor that was opened.
            if (optionsCursor != null)
                optionsCursor.close();

            if (cursor != null)
                cursor.close();

            if (menuItemCursor != null)
                menuItemCursor.close();
        }

	}

	/**
	 * The id and owner_id keys must both exist; a missing key throws JSONException, which is
	 * caught at the end, leaving the fields already set.
	 */
	public GuideSummary(JSONObject json){
		try{	
			this.id = json.getString("id");
            this.ownerId = json.getString("owner_id");

			// Only objects whose type is guide get a name, dates, versions and venue; any other
			// type keeps just the id and owner.
			if( json.getString("type").equalsIgnoreCase("guide") ){
				this.name = json.getString("name");
				String sDate = json.getString("startDate");
				String eDate = json.getString("endDate");
				if (sDate != null && eDate != null){
					// Dates use the T-separated ISO helper, unlike the database path.
					this.startDate = DateUtil.iso8601WithT_ToDate( sDate );
					this.endDate 	= DateUtil.iso8601WithT_ToDate( eDate );
				}
				this.productIdentifier = json.getString("productIdentifier");
				this.guideVersion = json.getInt("guideVersion");
                this.bundleVersion = json.getInt("bundleVersion");
                // The key is spelled minAppVersion-Android here, with a different case from the
                // database option key.
                this.minAppVersion = json.getDouble("minAppVersion-Android");

				// The venue's id is taken from this guide's id.
				this.location = new Location( json.getJSONObject("venue"), id );
			}
		}catch(JSONException e) {
			// The error is only printed, and construction continues with whatever was filled.
			e.printStackTrace();
		}
	}

	/**
	 * Expects the parser on a convention or storeItem element; init catches the declared
	 * exceptions itself.
	 */
	public GuideSummary( XmlPullParser parser ) throws XmlPullParserException, IOException{
		init(parser);
	}

	/**
	 * Stops at the document end or at a closing convention or storeItem tag (case-insensitive), so
	 * end tags of nested elements keep the loop running.
	 */
	private static boolean isAtEnd(int eventType, String tagName) {
		if( eventType == XmlPullParser.END_DOCUMENT ) return true;
		if( eventType == XmlPullParser.END_TAG ){

			if( tagName.equalsIgnoreCase("convention")   )
				return true;
			if( tagName.equalsIgnoreCase("storeItem")   )
				return true;
		}
		return false;
	}

	private void init(XmlPullParser parser){
		// Init Parser Variables
		try {

			// Starts from the parser's current event, so the caller decides where reading begins.
			int eventType = parser.getEventType();
			String tagName = parser.getName();
			while( isAtEnd(eventType, tagName) == false ){
				// Checked on every event with exact case, so the id is taken from whichever event
				// carries this tag name.
				if("convention".equals(tagName)){
					this.id = parser.getAttributeValue("", "id");
				}
				if("storeItem".equals(tagName)){
					this.id = parser.getAttributeValue("", "id");
				}

				// Only start tags are dispatched; nextText consumes the element's text up to its
				// end tag, so the following next moves past that element.
				if (eventType == XmlPullParser.START_TAG){
					if( tagName.equalsIgnoreCase("name")   )
						this.name     = parser.nextText();
					else if( tagName.equalsIgnoreCase("tagline") )
						this.tagline  = parser.nextText();
					else if( tagName.equalsIgnoreCase("description") ){
						// Concatenating with "" turns an absent format attribute into the string
						// "null" instead of a null reference.
						this.descriptionFormat = "" + parser.getAttributeValue("", "format");
						this.description = parser.nextText();
					}else if( tagName.equalsIgnoreCase("startDate") )
						this.startDate = DateUtil.iso8601WithT_ToDate( parser.nextText() );
					else if( tagName.equalsIgnoreCase("endDate") )
						this.endDate = DateUtil.iso8601WithT_ToDate( parser.nextText() );
					else if( tagName.equalsIgnoreCase("productIdentifier") )
						this.productIdentifier = parser.nextText();
                    else if( tagName.equalsIgnoreCase("guideVersion") ) {
                        // A non-numeric version throws NumberFormatException, which init does not
                        // catch, so it leaves the constructor.
                        this.guideVersion = Integer.parseInt(parser.nextText());
                    } else if( tagName.equalsIgnoreCase("bundleVersion") ) {
                            this.bundleVersion = Integer.parseInt(parser.nextText());
                    } else if( tagName.equalsIgnoreCase("minAppVersion-android") ){
                            this.minAppVersion = Double.parseDouble(parser.nextText());
					}else if( tagName.equalsIgnoreCase("downloadURL") )
						this.downloadURL = parser.nextText();
					else if( tagName.equalsIgnoreCase("venue") )
						this.location = new Location(parser);
					else if( tagName.equalsIgnoreCase("shortName") )
						this.shortName = parser.nextText();
					else if( tagName.equalsIgnoreCase("owner_id") )
						this.ownerId = parser.nextText();
					else if( tagName.equalsIgnoreCase("venue") ){
						while( eventType != XmlPullParser.END_TAG ) eventType = parser.next();    // skip till / past tag
					}
				}

				eventType = parser.next();
				// getName is null for text events; isAtEnd only uses the name on END_TAG events,
				// and the equals checks above are false for null.
				tagName = parser.getName();
			}

		}catch(IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null with no start date, a single date with no end date, and otherwise a range
	 * showing the year, the date and an abbreviated month.
	 */
	public String getDateString( Context context ){
		if (!hasStartDate())	return null;
		if (!hasEndDate())    return DateUtil.getDateString(startDate);
		String startEnd = DateUtil.formatDateRange(context, startDate, endDate, (DateUtils.FORMAT_SHOW_YEAR)|(DateUtils.FORMAT_SHOW_DATE)|(DateUtils.FORMAT_ABBREV_MONTH));
		return startEnd;
	}

	public String getName(){
		return name;
	}

	public void setId(String id){
		this.id = id;
	}

	public boolean hasStartDate(){
		return startDate != null;
	}

	public boolean hasEndDate(){
		return endDate != null;
	}

	public boolean hasLocation(){
		return (location != null);
	}

    public boolean hasDownloadDate() {
        return downloadDate != null;
    }

    public void setDownloadDate(Date downloadDate) {
        this.downloadDate = downloadDate;
    }
}
