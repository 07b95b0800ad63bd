/*
 * Answers queries against the currently open guide, GlobalsUtil.GUIDE, by opening its guide.db and
 * running greenDAO queries for menu items and events. It also writes a guide's download date and
 * finds downloaded guides by numeric id, either directly or from the first path segment of a URL,
 * through the GuideSet singleton.
 */
package com.sydato.android.util;

import android.content.Context;
import android.net.Uri;

import com.sydato.android.guide.GuideDao;
import com.sydato.android.guide.GuideEvent;
import com.sydato.android.guide.GuideEventDao;
import com.sydato.android.guide.GuideMenuItem;
import com.sydato.android.guide.GuideMenuItemDao;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.util.Collections;
import java.util.Date;
import java.util.List;

public class GuideUtil {

    /**
     * Returns the current guide's menu items with the given purpose
     *
     * @param context
     * @param purpose
     * @return the matching menu items, or an empty list if there is no context or guide
     */
    public static List<GuideMenuItem> getMenuItemsWithPurpose(Context context, String purpose) {
        // Returns an empty list instead of null when no guide is open, so callers can call isEmpty
        // or size without a null check.
        if (context == null || GlobalsUtil.GUIDE == null) {
            return Collections.emptyList();
        }

        QueryBuilder<GuideMenuItem> query = GlobalsUtil.GUIDE.getDatabase(context).getSession().getGuideMenuItemDao().queryBuilder();
        // The empty WhereCondition array fills greenDAO's varargs parameter, so the purpose
        // equality is the only filter.
        query.where(GuideMenuItemDao.Properties.Purpose.eq(purpose), new WhereCondition[0]);

        return query.list();
    }


    public static String getFirstMenuItemNameWithPurpose(Context context, String purpose){
    	
    		List<GuideMenuItem> menuItems = getMenuItemsWithPurpose(context, purpose);
    		
    		// Takes the first row in the query's order and returns null when nothing matches.
    		if(!menuItems.isEmpty() && menuItems.get(0)  != null){
    			return menuItems.get(0).getName();
    		
    		}
    		
    		return null;
    }
    
    public static GuideEvent getSession(Context context, long sessionId) {
    	if (context == null || GlobalsUtil.GUIDE == null) {
            return null;
        }
    	
    	QueryBuilder<GuideEvent> query = GlobalsUtil.GUIDE.getDatabase(context).getSession().getGuideEventDao().queryBuilder();
    	query.where(GuideEventDao.Properties.Id.eq(Long.valueOf(sessionId)), new WhereCondition[0]);
    	// Returns null when no event has this id. greenDAO's unique() fails if more than one row
    	// matches.
    	Object result = query.unique();
    	
    	if(result == null || !(result instanceof GuideEvent)) {
    		return null;
    	} else {
    		return (GuideEvent)result;
    	}
    }
    
    public static boolean isAttendeeMenuEnabled(Context context){
    	// Runs the "Attendees" query twice; the null check never fails, because
    	// getMenuItemsWithPurpose never returns null.
    	return (getMenuItemsWithPurpose(context, "Attendees") != null) && ((getMenuItemsWithPurpose(context, "Attendees").size()) > 0);
    }

    public static void setGuideDownloadDate(Context context, Guide guide, Date downloadDate) {
        GuideDao guideDao = guide.getDatabase(context).getSession().getGuideDao();

        // Loads the guide row by numeric id and stores the date as an ISO 8601 string.
        // insertOrReplace then writes the row back, replacing the stored one.
        com.sydato.android.guide.Guide dbGuide = guide.getDatabase(context).getSession().getGuideDao().load((long) guide.getGuideId());

        dbGuide.setDownloadDate(DateUtil.iso8601ToString(downloadDate));

        guideDao.insertOrReplace(dbGuide);

        // The in-memory summary takes the date only if it had none, parsed back from the stored
        // string, so an existing summary date is kept.
        if (!guide.getSummary().hasDownloadDate()){
            guide.getSummary().setDownloadDate(DateUtil.iso8601ToDate(dbGuide.getDownloadDate()));
        }
    }

    /**
     * Depends on GuideSet.initialize having been called. Placeholders for downloads in progress
     * are never returned.
     */
    public static Guide getGuideById(int guideId) {
        return GuideSet.get().getDownloadedWithId(guideId);
    }

    public static Guide getGuideFromGbUrl(String gbUrl) {
        try {
            Uri orderCartUri = Uri.parse(gbUrl);
            List<String> segments = orderCartUri.getPathSegments();
            if (segments.size() > 0) {
                // The first path segment is read as the event id, so a path "/1234/cart" looks up
                // guide 1234. A non-numeric segment throws, is caught below, and gives null.
                Integer eventId = Integer.valueOf(segments.get(0));
                return GuideUtil.getGuideById(eventId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
