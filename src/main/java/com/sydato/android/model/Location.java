/*
 * Holds a guide's venue (id, name, address, coordinates, zoom and last update) and fills it from a
 * guide database's venue table, from a JSON address object, or from an XML venue element. On the
 * XML path, init walks the venue subtree and hands the nested address element to getAddress. Both
 * advance the shared parser until their own closing tag, so the caller resumes after the venue.
 * The remaining methods join or test address parts, treating null and empty strings alike.
 */
package com.sydato.android.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.sydato.android.util.DateUtil;
import com.sydato.android.util.Util1;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Location {
	public int id;
	public int guide_id;
	public String name;
	public String description;
	public String imagePath; 

	public String street;
	public String city;
	public String state;
	public String zipcode;

	public double longitude;
	public double latitude;
	public int zoom;
	public Date last_updated;


	/**
	 * Columns are read by position, so the index order below must match the projection array; only
	 * the first row is used.
	 */
	public Location(Context context, String guideBundlePath, SQLiteDatabase database) {
		Cursor cursor = database.query(
				"guidebook_venue",
				new String[] { "id", "guide_id", "name", "description", "image", "street", "city", "state", "zipcode", "longitude", "latitude", "zoom", "last_updated" },
				null, new String[] {}, null, null, null);
		cursor.moveToFirst();

		// The id columns are parsed from strings, so a null or non-numeric value throws
		// NumberFormatException.
		this.id = Integer.parseInt(cursor.getString(0));
		this.guide_id = Integer.parseInt(cursor.getString(1));
		this.name = cursor.getString(2);
		this.description = cursor.getString(3);
		this.imagePath = cursor.getString(4);

		this.street = cursor.getString(5);
		this.city = cursor.getString(6);
		this.state = cursor.getString(7);
		this.zipcode = cursor.getString(8);

		// A null coordinate or zoom column leaves that field at 0.
		String snum = cursor.getString(9); 
		if (snum != null)
			this.longitude = Double.parseDouble(snum);
		snum = cursor.getString(10);
		if (snum != null)
			this.latitude = Double.parseDouble(snum);
		snum = cursor.getString(11);
		if (snum != null)
			this.zoom = Integer.parseInt(snum);

		String dateString = cursor.getString(12);
		if (dateString != null)
			this.last_updated = DateUtil.iso8601ToDate(dateString, TimeZone.getDefault());

		cursor.close();
	}

	/**
	 * The id comes from schoolId when it is non-null, and a non-numeric value throws. A missing
	 * address key stops the reads at that key, leaving the later fields null.
	 */
	public Location (JSONObject json, String schoolId ){
		super();
		if (schoolId!= null){
			this.id = Integer.parseInt(schoolId);
		}
		try{
			this.street = json.getString("street");
			this.city = json.getString("city");
			this.state = json.getString("state");
			this.zipcode = json.getString("zipcode");
		}catch(JSONException e) {
			e.printStackTrace();
		}

	}

	public String formattedAddress(){
		// Null parts print as "null". For example, street "1 Main", city "Springfield", state "IL"
		// and zip "62701" give "1 Main\nSpringfield, IL 62701".
		return street+"\n"+city+", "+state+" "+zipcode;
	}


	public Location(XmlPullParser parser) throws XmlPullParserException, IOException{
		init(parser);
	}

	/**
	 * The parser must be on the venue start tag, because the id attribute is read first; a missing
	 * or non-numeric id throws NumberFormatException.
	 */
	private void init(XmlPullParser parser) throws XmlPullParserException, IOException{
		int eventType = parser.getEventType();

		//extract the id
		this.id  = Integer.parseInt( parser.getAttributeValue("", "id")  );

		// Ends on the closing venue tag without advancing past it, so the caller's next call moves
		// beyond the venue.
		while( eventType != XmlPullParser.END_DOCUMENT ) {

			String tagName = parser.getName();

			//check if ending iteration
			if(eventType == XmlPullParser.END_TAG && tagName.equalsIgnoreCase("venue") ) break;

			if (eventType == XmlPullParser.START_TAG) {
				if ( tagName.equalsIgnoreCase("name") ) 	this.name	 = parser.nextText();
				else if (tagName.equalsIgnoreCase("address"))	getAddress( parser );
			}

			eventType = parser.next();
		}

	}

	/**
	 * Called with the parser on an address start tag; it consumes events up to the matching
	 * closing address tag.
	 */
	public void getAddress( XmlPullParser parser ) throws  XmlPullParserException, IOException{
		int eventType = parser.getEventType();

		while( eventType != XmlPullParser.END_DOCUMENT ) {

			String tagName = parser.getName();

			//check if ending iteration
			if(eventType == XmlPullParser.END_TAG && tagName.equalsIgnoreCase("address") ) break;

			if (eventType == XmlPullParser.START_TAG) {
				if ( tagName.equalsIgnoreCase("street") )   		this.street = parser.nextText();
				else if ( tagName.equalsIgnoreCase("city") )   	this.city   = parser.nextText();
				else if ( tagName.equalsIgnoreCase("state") )      this.state  = parser.nextText();
				else if ( tagName.equalsIgnoreCase("zip")  )       this.zipcode = parser.nextText();
				else if ( tagName.equalsIgnoreCase("zoom") )
                    try {
                        // Zoom is rounded, so "14.6" gives 15; an unparsable value logs and sets
                        // 0.
                        this.zoom = Math.round(Float.valueOf( parser.nextText() ));
                    } catch (NumberFormatException e){
                        Log.e("Guidebook", "Invalid number format for Zoom in Location");
                        this.zoom = 0;
                    }
				else if ( tagName.equalsIgnoreCase("longitude") ){
                    try {
                        // Parsed as a float and then widened to double, so only about seven
                        // significant digits survive; an unparsable value gives 0.
                        this.longitude = Float.valueOf( parser.nextText() );
                    } catch (NumberFormatException e){
                        this.longitude = 0f;
                    }
                    Log.d("Guidebook", "venue longitude: "+Double.toString(this.longitude));
                } else if ( tagName.equalsIgnoreCase("latitude") ){
                    try {
                        this.latitude  = Float.valueOf( parser.nextText() );
                    } catch (NumberFormatException e){
                        this.latitude = 0f;
                    }
                    Log.d("Guidebook", "venue latitude: "+Double.toString(this.latitude));
                }
			}

			eventType = parser.next();
		}

	}


	public String getStreetString() {
		return this.street;
	}

	/**
	 * Adds only the non-empty city and state and passes them to Util1.joinCollection with ", " as
	 * the separator.
	 */
	public String getCityStateString() {
		List<String> cs = new ArrayList<String>();
		if (hasCity())
			cs.add(this.city);
		if (hasState())
			cs.add(this.state);
		return Util1.joinCollection(", ", cs);
	}

	public boolean hasCityOrState() {
		return (hasCity() || hasState());
	}

	/**
	 * The has* checks return false for both null and empty strings.
	 */
	public boolean hasStreet() {
		return !TextUtils.isEmpty(this.street);
	}

	public boolean hasCity() {
		return !TextUtils.isEmpty(this.city);
	}

	public boolean hasState() {
		return !TextUtils.isEmpty(this.state);
	}

	public boolean hasZipcode() {
		return !TextUtils.isEmpty(this.zipcode);
	}


}
