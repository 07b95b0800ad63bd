/*
 * Wraps a downloaded guide's bundle directory and its summary, and exposes the paths of the two
 * SQLite files in the bundle, guide.db and app_guide.db. Building a Guide with a bundle opens
 * app_guide.db at once, and creates it if it is missing, so construction touches disk. Identity
 * comes from the summary: getters fall back to null or -1 when it is absent, and equals and
 * compareTo both compare product identifiers.
 */
package com.sydato.android.util;

import android.content.Context;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.sydato.android.app.GuidebookApplication;
import com.sydato.android.model.GuideSummary;
import com.sydato.android.persistence.AppGuideDatabaseOpenHelperBuilder;
import com.sydato.android.persistence.GuideBundle;
import com.sydato.android.persistence.GuideDatabase;

/**
 *  A guide as downloaded on disk.  Can be in a partial state when displaying
 *  the progress of the download.
 */
public class Guide implements Comparable<Guide> {
    private final GuideSummary summary;
    private final GuideBundle bundle;

    public static String getDatabasePath(GuideBundle b) {
        return b != null ? b.getFilePath("guide.db") : null;
    }
    
    public String getAppDatabasePath() {
        return bundle != null ? bundle.getFilePath("app_guide.db") : null;
    }
    
    /**
     * The fields must be set before createAppDatabase runs, because it reads the bundle through
     * getAppDatabasePath. A null bundle, as GuideDownloading passes, skips database creation
     * entirely.
     */
    public Guide(GuideBundle bundle, GuideSummary s) {
        this.bundle = bundle;
        this.summary = s;
        
        if(bundle != null) {
        	createAppDatabase();
        }
    }
    
    /**
     * Each call builds a new GuideDatabase on the guide.db path, so callers never share one
     * instance through this method.
     */
    public GuideDatabase getDatabase(Context context) {
    	return new GuideDatabase(getDatabasePath(), context);
    }

    public String getDatabasePath() {
        return bundle != null ? bundle.getFilePath("guide.db") : null;
    }

    public String getProductIdentifier() {
        return summary != null ? summary.productIdentifier : null;
    }

    /**
     * Returns -1 when there is no summary or its id is empty. It also returns -1 when the id is
     * not a decimal int, for example "12a", after logging the parse error to Crashlytics.
     */
    public int getGuideId() {
        if(summary == null || TextUtils.isEmpty(summary.id)) return -1;
        
        try{
        		return Integer.parseInt(summary.id);
        }catch(NumberFormatException ex){
        		Crashlytics.log(ex.toString());
        }
        
        return -1;
    }

    public String getName() {
        return summary != null ? summary.getName() : null;
    }

    public GuideBundle getBundle() {
        return bundle;
    }
    
    public GuideSummary getSummary() {
    	return summary;
    }
    
    /**
     * A missing or empty owner id gives -1. This parse is not wrapped in a try, so a non-numeric
     * value surfaces as NumberFormatException from Long.parseLong, unlike getGuideId.
     */
    public long getOwnerId() {
    	if (summary == null || TextUtils.isEmpty(summary.ownerId)) {
    		return -1;
    	}
    	
		return Long.parseLong(summary.ownerId);
	}

	@Override
    public boolean equals(Object obj) {
        if (obj == this){
            return true;
        }

        if(obj == null || !(obj instanceof Guide)){
            return false;
        }

        Guide g = (Guide) obj;
        return this.getProductIdentifier().equals(g.getProductIdentifier());
    }

    @Override
    public int compareTo(Guide guide) {
        return this.getProductIdentifier().compareTo(guide.getProductIdentifier());
    }

    @Override
    public String toString() {
        return getProductIdentifier();
    }
    
    private void createAppDatabase() {
    
    	AppGuideDatabaseOpenHelperBuilder db = new AppGuideDatabaseOpenHelperBuilder();
    	db.setContext(GuidebookApplication.INSTANCE);
    	db.setLocation(getAppDatabasePath());
    	
    	// By building the helper, we also open it, which builds the database file if it doesn't exist.
    	db.build().getWritableDatabase();
    }
    
}
