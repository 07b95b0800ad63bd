/*
 * Looks up one guide event by id in that guide's own database and returns null when no row matches
 * or the database is corrupt. The DAO for the most recently used product is kept, so repeated
 * lookups for the same guide reuse one session.
 */
package com.sydato.android.persistence.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabaseCorruptException;

import com.sydato.android.guide.GuideEvent;
import com.sydato.android.guide.GuideEventDao;
import com.sydato.android.persistence.GuideDatabase;
import com.sydato.android.util.CrashlyticsUtil;

import de.greenrobot.dao.query.WhereCondition;

public class DaoGuideEventProvider implements GuideEventProvider {

    private GuideEventDao guideEventDao = null;
    private String lastProductId = null;

    private final Context context;

    public DaoGuideEventProvider(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public GuideEvent getGuideEvent(GuideProvider provider, long eventId) {

        // lastProductId starts null, so the first call always opens a database; a different
        // product then replaces the cached DAO.
        if (!provider.getProductIdentifier().equals(lastProductId)) {
            guideEventDao = new GuideDatabase(provider.getDatabasePath(), context)
                    .getSession()
                    .getGuideEventDao();
            lastProductId = provider.getProductIdentifier();
        }

        GuideEvent event = null;

        try {
            // unique() yields null when no event has this id.
            event = guideEventDao.queryBuilder().where(
                    GuideEventDao.Properties.Id.eq(Long.valueOf(eventId)), new WhereCondition[0]
            ).unique();
        } catch (SQLiteDatabaseCorruptException e) {
            e.printStackTrace();
            // The report carries the guide and event ids; the method then returns null, as for a
            // missing row.
            CrashlyticsUtil.sendDatabaseDebugReportForEvent(guideEventDao.getDatabase(), e, provider.getGuideId(), eventId);
        }

        return event;
    }
}
