/*
 * Keeps the process-wide, sorted list of guides: those found on disk at startup plus placeholders
 * for downloads in progress. initialize(Context) builds the list by scanning bundle directories,
 * dropping any whose database is missing or damaged, and registers the instance on the default
 * EventBus. After that, download and delete events add, replace or remove entries, and each change
 * posts GuideSetUpdated or GuideSetUpdated.Removed. Reads go through synchronized methods and an
 * iterator that does not allow removal.
 */
package com.sydato.android.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.sydato.android.messaging.event.GuideDeleted;
import com.sydato.android.messaging.event.GuideSaveComplete;
import com.sydato.android.messaging.event.GuideSaveFailed;
import com.sydato.android.messaging.event.GuideSaveProgress;
import com.sydato.android.messaging.event.GuideSaveStarted;
import com.sydato.android.messaging.event.GuideSetUpdated;
import com.sydato.android.messaging.event.GuideSizeReceived;
import com.sydato.android.model.GuideSummary;
import com.sydato.android.network.DownloadGuide;
import com.sydato.android.persistence.AlarmUpdater;
import com.sydato.android.persistence.GuideBundle;
import com.sydato.android.persistence.GuideBundleFactory;
import com.sydato.android.persistence.GuideDatabase;
import com.sydato.android.persistence.GuideDatabaseErrorHandler;
import com.sydato.android.persistence.InvalidGuideBundle;
import com.sydato.android.persistence.migration.GuideGuideProvider;
import com.sydato.android.persistence.migration.GuideSetProvider;
import com.sydato.android.persistence.migration.Utils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GuideSet implements GuideSetProvider, Iterable<Guide> {

    private static GuideSet guideSet;
    
    /**
     * Sort order: guides with a download date come first, newest first, because the dates are
     * compared rhs against lhs. A dated guide sorts before an undated one, so compare returns -1
     * when only lhs has a date. If either summary is null, as for GuideDownloading, or neither has
     * a date, names are compared ignoring case, with null or empty names treated as "".
     */
    Comparator<Guide> guideComparator = new Comparator<Guide>() {
		
		@Override
		public int compare(Guide lhs, Guide rhs) {

			if(lhs.getSummary()!=null && rhs.getSummary()!=null){
				if(lhs.getSummary().hasDownloadDate() || rhs.getSummary().hasDownloadDate()){
					if(rhs.getSummary().hasDownloadDate()){
						if(lhs.getSummary().hasDownloadDate()){
							return rhs.getSummary().downloadDate.compareTo(lhs.getSummary().downloadDate);
						}
						else{
							return 1;
						}
					}
					else{
						return -1;
					}
				}
			}
			
			String lhsName = TextUtils.isEmpty(lhs.getName()) ? "" : lhs.getName();
			String rhsName = TextUtils.isEmpty(rhs.getName()) ? "" : rhs.getName();
			
			return lhsName.compareToIgnoreCase(rhsName);
		}
	};

    /**
     * This variant does not register on the EventBus and leaves the context null, so the event
     * handlers never run for this instance.
     */
    public static void initialize(List<Guide> guides) {
        guideSet = new GuideSet(guides);
    }

    /**
     * Unregisters the old instance first, so a replaced set stops receiving download events. The
     * new set is registered before GuideSetUpdated is posted, so listeners see it through get().
     */
    public static void initialize(Context context) {
        if (guideSet != null) {
            EventBus.getDefault().unregister(guideSet);
        }

        guideSet = new GuideSet(context);
        EventBus.getDefault().register(guideSet);

        TodoUtil.createTodoListIfNull(context, false);

        new GuideSetUpdated().post();
    }

    public static GuideSet get() {
        return guideSet;
    }

    private final List<Guide> guides;
    private final Context context;

    /**
     * guides must be assigned before the loop, because checkDatabaseCorruption calls
     * isGuideDownloading, which iterates this list.
     */
    private GuideSet(Context context) {
        this.context = context;
        guides = new ArrayList<Guide>();
        File[] files = GuideBundle.getGuideBundleDirectories(context);
        for (File file : files) {
            if (!file.isDirectory()) {
                continue;
            }

            GuideBundle b = GuideBundleFactory.get(file.getName(), context);
            String dbPath = Guide.getDatabasePath(b);
            // A true result skips the directory, so a guide with a missing, unreadable, table-less
            // or corrupted guide.db is left out of the set.
            boolean dbCorrupted = checkDatabaseCorruption(file.getName(), dbPath);

            if(dbCorrupted) {
                continue;
            }

            if (b != null && !(b instanceof InvalidGuideBundle)) {
                GuideSummary s = new GuideSummary(file.getName(), context);
                Guide guide = new Guide(b, s);
                guides.add(guide);
                // Sorting after each add keeps the list ordered by guideComparator throughout the
                // scan. Alarms for the guide are then scheduled through AlarmUpdater.
                Collections.sort(guides, guideComparator);
                AlarmUpdater alarmUpdater = new AlarmUpdater(context, new GuideGuideProvider(guide));
        		alarmUpdater.update();
            }
        }
    }

    private GuideSet(List<Guide> guides) {
        this.guides = guides;
        context = null;
    }

    /**
     * Replaces any existing entry with the same product identifier by a GuideDownloading
     * placeholder. The remove posts Removed and the add posts GuideSetUpdated.
     */
    public void onEventMainThread(GuideSaveStarted event) {
        Guide g = new GuideDownloading(event.productIdentifier, event.guideId, event.name, event.mOwnerId);
        remove(event.productIdentifier);
        add(g);
    }

    /**
     * Drops the placeholder and deletes the partly written bundle from disk.
     */
    public void onEventMainThread(GuideSaveFailed event) {
        remove(event.productIdentifier);
        GuideBundle.deleteGuide(event.productIdentifier, context);
    }

    public void onEventMainThread(GuideSaveComplete event) {
        // Removed is not posted here because the add below posts GuideSetUpdated for the
        // replacement straight away.
        remove(event.guide.getProductIdentifier(), false);
        add(event.guide);
        if (context != null) {
            Guide guide = event.guide;
            AlarmUpdater alarmUpdater = new AlarmUpdater(context, new GuideGuideProvider(guide));
    		alarmUpdater.update();

            TodoUtil.createTodoListIfNull(context, true);
        }
    }

		/**
		 * Size and progress updates apply only while the entry is still a GuideDownloading. They
		 * change the placeholder in place and post no event.
		 */
		public void onEventMainThread(GuideSizeReceived event) {
			Log.e("test", "received size: " + event.size);
			Guide f = get(event.productIdentifier);
			if (f instanceof GuideDownloading) {
				  GuideDownloading g = (GuideDownloading) f;
				  g.setSize(event.size);
			}
		}

		public void onEventMainThread(GuideSaveProgress event) {
		    Guide f = get(event.productIdentifier);
		    if (f instanceof GuideDownloading) {
		        GuideDownloading g = (GuideDownloading) f;
		        g.setDownloaded(event.downloaded);
		    }
		}

		public void onEventMainThread(DownloadGuide.Cancelled event) {
			remove(event.productIdentifier);
		}

    public void onEventMainThread(GuideDeleted event) {
        remove(event.productIdentifier);
    }

    /**
     * Linear scan by numeric guide id. Placeholders take part too, because GuideDownloading
     * returns its own id.
     */
    public synchronized boolean contains(int guideId) {
		  boolean contains = false;
		  for (int i = 0; i < size(); i++) {
          if (guideId == get(i).getGuideId()) {
          	contains = true;
          	break;
          }
      }
      
      return contains;
    }

    public synchronized int size() {
        return guides.size();
    }

    /**
     * An index outside 0..size()-1 returns null instead of throwing. Otherwise it steps the
     * iterator i times and returns the next element.
     */
    public synchronized Guide get(int i) {
        Guide g = null;

        if (i >= 0 && i < guides.size()) {
            java.util.Iterator<Guide> iter = iterator();
            for (int x = 0; x < i; x++) {
                iter.next();
            }

            g = iter.next();
        }

        return g;
    }

    @Override
    public synchronized Guide get(String productIdentifier) {
        if (productIdentifier != null) {
            for (Guide guide : this) {
                if (productIdentifier.equals(guide.getProductIdentifier())) {
                    return guide;
                }
            }
        }

        return null;
    }

    /**
     * Placeholders are skipped, since their summary is null. The match is on the id's decimal
     * string, so 42 matches summary.id "42" but not "042", and -1 always yields null.
     */
    public synchronized Guide getDownloadedWithId(int guideId) {
      Guide result = null;
      if (guideId != -1) {
          for (Guide guide : this) {
          	if (guide instanceof GuideDownloading) {
          		continue;
          	}

          	if (String.valueOf(guideId).equals(guide.getSummary().id)) {
          		result = guide;
          		break;
          	}
          }
      }

      return result;
    }
    
    public synchronized boolean isGuideDownloading(String productId) {
    		boolean isDownloading = false;
    		if (!TextUtils.isEmpty(productId)) {
    			Guide g = get(productId);
          if (g != null) {
          	if (g instanceof GuideDownloading) {
          		isDownloading = true;
          	}
          }
    		}
    		
	      return isDownloading;
    }

    /**
     * Re-sorts the whole list after each insertion and notifies listeners.
     */
    private synchronized void add(Guide guide) {
        guides.add(guide);
        Collections.sort(guides, guideComparator);
        new GuideSetUpdated().post();
    }

    private void remove(String productId) {
        remove(productId, true);
    }

    private synchronized void remove(String productId, boolean postUpdate) {
        // A null or empty id is treated as "", so it matches the first guide whose own product
        // identifier is null or empty.
        if (TextUtils.isEmpty(productId)) {
            productId = "";
        }

        for (java.util.Iterator<Guide> iter = guides.iterator(); iter.hasNext();){
            Guide g = iter.next();

            String guideProductId = TextUtils.isEmpty(g.getProductIdentifier()) ? "" : g.getProductIdentifier();

            if (productId.equals(guideProductId)) {
                iter.remove();
                if (postUpdate) {
                    new GuideSetUpdated.Removed(productId).post();
                }
                // Only the first match is removed, so one call drops at most one entry.
                break;
            }
        }
    }

    /**
     * Hands out a wrapper around the list's iterator. It is not synchronized, and changing the
     * list while iterating makes ArrayList's iterator throw ConcurrentModificationException.
     */
    @Override
    public java.util.Iterator<Guide> iterator() {
        return new Iterator();
    }

    private class Iterator implements java.util.Iterator<Guide> {


        private java.util.Iterator<Guide> iter;

        private Iterator() {
            iter = guides.iterator();
        }

        @Override
        public boolean hasNext() {
            return iter.hasNext();
        }

        @Override
        public Guide next() {
            return iter.next();
        }

        /**
         * Removal is refused, so list changes go only through remove(String, boolean), which posts
         * the update events.
         */
        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * if the database is corrupted then resolves the corruption and sends crashlytics data
     */
    private boolean checkDatabaseCorruption(String productIdentifier, String path) {

        GuideDatabaseErrorHandler guideDatabaseErrorHandler = GuideDatabaseErrorHandler.newInstance();

        // A guide that is still downloading is reported as not corrupted, so a half-written file
        // is never flagged.
        if(isGuideDownloading(productIdentifier)) {
            return false;
        }

        // db does not exist
        File f = new File(path);
        // A missing file is reported to Crashlytics and counts as corrupted, so the caller skips
        // the directory.
        if(!f.exists()) {
            Crashlytics.setString("DATABASE_EX", "Database file missing for : "+path);
            Crashlytics.logException(new FileNotFoundException());
            return true;
        }

        // make sure the file access exists
        if (f.exists()) {
            // The method first tries to grant read and write access. It gives up only when the
            // file can be neither read nor written, so a file that allows just one of them goes on
            // to the open step.
            boolean setReadable = f.setReadable(true);
            boolean setWritable = f.setWritable(true);
            if (!f.canRead() && !f.canWrite()) {
                Crashlytics.setString("DATABASE_EX", "Database file permission error for : "
                        +path + " read = "+f.canRead()+" "+setReadable
                        + " write = "+f.canWrite()+" "+setWritable);
                Crashlytics.logException(new IllegalAccessException());
                return true;
            }
        }

        SQLiteDatabase sqlLiteDatabase = null;
        try {
            // If the database cannot be opened, the SQLiteException is logged and the guide is
            // treated as corrupted.
            sqlLiteDatabase = new GuideDatabase(path, context).getSession().getDatabase();
        } catch (SQLiteException e) {
            Crashlytics.logException(e);
            e.printStackTrace();
            return true;
        }

        // Two or fewer tables means the file is treated as not fully populated and is skipped
        // without the integrity check below.
        if (Utils.tableCount(sqlLiteDatabase) <= 2) {
            Crashlytics.log("Database file missing tables for : " + path);
            return true;
        }

        boolean isCorrupted = guideDatabaseErrorHandler.isCorrupted(sqlLiteDatabase);
        if (isCorrupted) {
            CrashlyticsUtil.sendDatabaseDebugReportForEvent(sqlLiteDatabase, new SQLiteDatabaseCorruptException(), 0, 0);
            guideDatabaseErrorHandler.resolveCorruption(sqlLiteDatabase);
        }

        // Even after resolveCorruption runs, a corrupted result is still returned as true, so the
        // guide is left out of this scan.
        return isCorrupted;
    }
}
