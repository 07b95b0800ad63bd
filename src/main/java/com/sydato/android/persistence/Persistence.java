/*
 * Holds lazily built, cached persistence objects in two kinds of scope: GuideScope keeps one
 * object per downloaded guide id, AppScope one per application instance. Each scope's create()
 * builds its object on the first get(), and the guide-level objects are built on the guide's
 * DaoSession from GUIDE_SESSION, so the objects of one guide share a single session. GuideScope
 * caches are wiped when GuideSet.get() returns a different GuideSet, and clearGuideScope drops one
 * guide's entries from every guide scope. All objects are built against the Context from
 * GuidebookApplication.INSTANCE.
 */
package com.sydato.android.persistence;

import android.content.Context;
import android.content.SharedPreferences;

import com.sydato.android.DaoSession;
import com.sydato.android.app.GuidebookApplication;
import com.sydato.android.app.activity.tour.TourPersistence;
import com.sydato.android.util.Guide;
import com.sydato.android.util.GuideSet;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The shared persistence objects of the app. Those of a guide are made on first use from the
 * guide's database and kept until clearGuideScope drops them, as when the guide is updated or
 * deleted.
 */
public class Persistence {

    /**
     * The root of the guide scopes: it opens the session on the guide's own database, and the
     * other guide scopes reuse it through GUIDE_SESSION.get.
     */
    public static final GuideScope<com.sydato.android.guide.DaoSession> GUIDE_SESSION = new GuideScope<com.sydato.android.guide.DaoSession>() {
        @Override
        protected com.sydato.android.guide.DaoSession create(Guide guide, long guideId) {
            return guide.getDatabase(getContext()).getSession();
        }
    };

    /**
     * Neither the guide nor its id is used here, so every guide gets an equal but separate
     * instance.
     */
    public static final GuideScope<BundlePersistence> BUNDLE_PERSISTENCE = new GuideScope<BundlePersistence>() {
        @Override
        protected BundlePersistence create(Guide guide, long guideId) {
            return new BundlePersistence(new BundleLocationPersistence(getContext()), getContext().getResources());
        }
    };

    public static final GuideScope<GuideOptionPersistence> GUIDE_OPTION_PERSISTENCE = new GuideScope<GuideOptionPersistence>() {
        @Override
        protected GuideOptionPersistence create(Guide guide, long guideId) {
            return new GuideOptionPersistence(GUIDE_SESSION.get(guideId));
        }
    };

    public static final GuideScope<GuidePersistence> GUIDE_PERSISTENCE = new GuideScope<GuidePersistence>() {
        @Override
        protected GuidePersistence create(Guide guide, long guideId) {
            return new GuidePersistence(GUIDE_SESSION.get(guideId));
        }
    };

    public static final GuideScope<MenuItemsPersistence> MENU_ITEMS_PERSISTENCE = new GuideScope<MenuItemsPersistence>() {
        @Override
        protected MenuItemsPersistence create(Guide guide, long guideId) {
            // Built from both the app-wide session and this guide's session, so it depends on two
            // scopes at once.
            return new MenuItemsPersistence(APP_SESSION.get(), GUIDE_SESSION.get(guideId), guideId);
        }
    };

    public static final GuideScope<SponsorPersistence> SPONSOR_PERSISTENCE = new GuideScope<SponsorPersistence>() {
        @Override
        protected SponsorPersistence create(Guide guide, long guideId) {
            return new SponsorPersistence(GUIDE_SESSION.get(guideId));
        }
    };

    public static final GuideScope<VenuePersistence> VENUE_PERSISTENCE = new GuideScope<VenuePersistence>() {
        @Override
        protected VenuePersistence create(Guide guide, long guideId) {
            return new VenuePersistence(GUIDE_SESSION.get(guideId));
        }
    };

    public static final GuideScope<TourPersistence> TOUR_PERSISTENCE = new GuideScope<TourPersistence>() {
        @Override
        protected TourPersistence create(Guide guide, long guideId) {
            return new TourPersistence(GUIDE_SESSION.get(guideId));
        }
    };

    /**
     * The app database session; a new one is opened only when the application context changes.
     */
    public static final AppScope<DaoSession> APP_SESSION = new AppScope<DaoSession>() {
        @Override
        protected DaoSession create() {
            return new GuidebookDatabase(getContext()).newAppSession();
        }
    };

    public static final AppScope<RatingPreferences> RATING_PREFERENCES = new AppScope<RatingPreferences>() {
        @Override
        protected RatingPreferences create() {
            return new RatingPreferences(getContext());
        }
    };

    public static final AppScope<TourPreferences> TOUR_PREFERENCES = new AppScope<TourPreferences>() {
        @Override
        protected TourPreferences create() {
            return new TourPreferences(getContext());
        }
    };

    /**
     * Must name every GuideScope field; a scope left out would keep returning its cached object
     * for this guide after the clear.
     */
    public static void clearGuideScope(String productIdentifier) {
        GUIDE_SESSION.clear(productIdentifier);
        BUNDLE_PERSISTENCE.clear(productIdentifier);
        GUIDE_OPTION_PERSISTENCE.clear(productIdentifier);
        GUIDE_PERSISTENCE.clear(productIdentifier);
        MENU_ITEMS_PERSISTENCE.clear(productIdentifier);
        SPONSOR_PERSISTENCE.clear(productIdentifier);
        VENUE_PERSISTENCE.clear(productIdentifier);
        TOUR_PERSISTENCE.clear(productIdentifier);
    }

    /**
     * The running application instance; AppScope compares against it to notice that the
     * application was recreated.
     */
    private static Context getContext() {
        return GuidebookApplication.INSTANCE;
    }

    /**
     * One object per downloaded guide, keyed by guide id; null for a guide that is not
     * downloaded. A newly initialized GuideSet (after an update, say) starts the scope afresh.
     */
    public static abstract class GuideScope<T> {
        /**
         * Cached objects by guide id; every key here also has an entry in productIdentifiers,
         * since both maps are filled and cleared together.
         */
        private final Map<Long, T> values = new HashMap<>();
        /**
         * Lets clear() find the guide ids that belong to one product identifier.
         */
        private final Map<Long, String> productIdentifiers = new HashMap<>();
        /**
         * The GuideSet the cache was filled from, compared by identity, not with equals.
         */
        private GuideSet guideSet;

        protected abstract T create(Guide guide, long guideId);

        public synchronized T get(long guideId) {
            // A different GuideSet object, even an equal one, drops every cached object and
            // identifier.
            if (guideSet != GuideSet.get()) {
                guideSet = GuideSet.get();
                values.clear();
                productIdentifiers.clear();
            }
            if (!values.containsKey(guideId)) {
                // Guide ids are narrowed to int for the lookup; a missing GuideSet or a guide that
                // is not downloaded gives null, which is not cached, so a later call tries again
                // once the guide is there.
                Guide guide = guideSet == null ? null : guideSet.getDownloadedWithId((int) guideId);
                if (guide == null) {
                    return null;
                }
                // create() runs while this scope's lock is held; it may call get() on other
                // scopes, such as GUIDE_SESSION, which take their own locks.
                values.put(guideId, create(guide, guideId));
                productIdentifiers.put(guideId, guide.getProductIdentifier());
            }
            return values.get(guideId);
        }

        /**
         * Removes every guide id mapped to this product identifier through the iterator, so the
         * map is not changed behind the loop; productIdentifier must not be null. Package-private,
         * so callers go through clearGuideScope.
         */
        synchronized void clear(String productIdentifier) {
            Iterator<Map.Entry<Long, String>> iterator = productIdentifiers.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Long, String> entry = iterator.next();
                if (productIdentifier.equals(entry.getValue())) {
                    values.remove(entry.getKey());
                    iterator.remove();
                }
            }
        }
    }

    /**
     * One object for the running application, made on first use.
     */
    public static abstract class AppScope<T> {
        /**
         * Null until the first get(); a create() that returns null is called again on the next
         * get().
         */
        private T value;
        private Context context;

        protected abstract T create();

        public synchronized T get() {
            // Also rebuilt when GuidebookApplication.INSTANCE is a different object from the one
            // the value was made with.
            if (value == null || context != getContext()) {
                context = getContext();
                value = create();
            }
            return value;
        }
    }

    /**
     * The rating the user gave each rated item, by item type and id; 0 when not rated.
     */
    public static class RatingPreferences {
        private final SharedPreferences preferences;

        RatingPreferences(Context context) {
            preferences = context.getSharedPreferences("ratings", Context.MODE_PRIVATE);
        }

        public int getUserRating(String type, long id) {
            // Keys are "type:id"; for example type "poi" and id 7 give "poi:7".
            return preferences.getInt(type + ":" + id, 0);
        }

        public void setUserRating(String type, long id, int rating) {
            // commit() saves before returning.
            preferences.edit().putInt(type + ":" + id, rating).commit();
        }
    }

    /**
     * What the user did in each tour of a guide, by product identifier and tour id.
     */
    public static class TourPreferences {
        private final SharedPreferences preferences;

        TourPreferences(Context context) {
            preferences = context.getSharedPreferences("tours", Context.MODE_PRIVATE);
        }

        /**
         * Removes the key "productIdentifier:tourId" for each listed tour and saves all removals
         * in one commit; an empty list commits no change.
         */
        public void reset(String productIdentifier, List<Long> tourIds) {
            SharedPreferences.Editor editor = preferences.edit();
            for (Long tourId : tourIds) {
                editor.remove(productIdentifier + ":" + tourId);
            }
            editor.commit();
        }
    }
}
