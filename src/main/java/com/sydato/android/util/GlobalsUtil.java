package com.sydato.android.util;

import com.sydato.android.rest.model.User;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide state for the app user and the guide being viewed. reset() puts every id back to -1
 * and clears the attended set.
 */
public class GlobalsUtil {
	
	public static User CURRENT_USER; // This is the User of the current authentication (I.e. app-user)
	public static long GUIDE_ID;
	
	public static Guide GUIDE;
	public static long GUIDE_OWNER_ID;
    public static long GUIDE_LAST_PUBLISHED_MILLISECONDS; // Only valid if GUIDE_IS_PUBLISHED
	public static boolean GUIDE_IS_PUBLISHED;

	public static long CURRENT_SESSION_ID;
	public static HashSet<Long> GUIDES_ATTENDING = new HashSet<Long>();
	
	public static boolean APP_IN_FOREGROUND = false;
	
	/** Reset all globals */
	public static void reset() {
		CURRENT_USER = null;
		GUIDE_ID = -1;
		GUIDE_OWNER_ID = -1;
		GUIDE_LAST_PUBLISHED_MILLISECONDS = -1;
		// Published is the default state, so a reset or newly set guide counts as published until
		// setGuideIsPublished(false) says otherwise.
		GUIDE_IS_PUBLISHED = true;
		CURRENT_SESSION_ID = -1;
		GUIDES_ATTENDING.clear();
		GUIDE = null;
	}
	
	/** Set the guide, in case we're viewing one */
	public static void setGuide(Guide guide){
		// A null guide or one whose id is not positive leaves every global unchanged, so the
		// previous guide stays current.
		if (guide != null && guide.getGuideId() > 0) {
			// Set the Guide
			GUIDE = guide;
			GUIDE_ID = guide.getGuideId();
			GUIDE_OWNER_ID = guide.getOwnerId();
			GUIDE_IS_PUBLISHED = true; // Set to true until proven otherwise
			// Determine last publish time
			findLastPublishedTimeMilliseconds(guide);
		}
	}
	
	/** In case we later find the guide is unpublished */
	public static void setGuideIsPublished(boolean published){
		GUIDE_IS_PUBLISHED = published;
	}
	
	/** Reads the manifest.json file and finds the latest modification time (in milliseconds since 1970) */
	private static void findLastPublishedTimeMilliseconds(Guide guide) {
		// Only the first line of manifest.json is parsed, so the whole JSON object must sit on one
		// line.
		File manifest = guide.getBundle().getFile("manifest.json");
		try {
			FileReader manifestReader = new FileReader(manifest);
			BufferedReader bf = new BufferedReader(manifestReader);
			String json = bf.readLine();
			JSONObject jsonObject = new JSONObject(json);
			JSONObject files = jsonObject.getJSONObject("files");
			double t = 0;
			if(files!=null) {
				Iterator<String> filenamesIterator = files.keys();
				while(filenamesIterator.hasNext()) {
					double l = files.getDouble(filenamesIterator.next());
					// Starting from 0 means an empty "files" object gives a publish time of 0.
					t = Math.max(t, l);
				}
			}
			bf.close();
			manifestReader.close();
			// The cast binds before the multiply, so fractional seconds are dropped first:
			// 1400000000.7 becomes 1400000000000 ms.
			GUIDE_LAST_PUBLISHED_MILLISECONDS = (long) t * 1000L;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
