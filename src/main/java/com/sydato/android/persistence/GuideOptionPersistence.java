package com.sydato.android.persistence;

import com.sydato.android.guide.DaoSession;
import com.sydato.android.guide.GuideOption;
import com.sydato.android.guide.GuideOptionDao;

import de.greenrobot.dao.query.WhereCondition;

public class GuideOptionPersistence {

    private final GuideOptionDao mDao;

    public boolean mysSyncing() {
        return isOptionSet("mysSyncing");
    }

    public boolean sharing() {
        return isOptionSet("sharing");
    }

    public boolean rating() {
        return isOptionSet("allowRating");
    }

    public boolean chat() {
        return isOptionSet("chat");
    }

    public boolean feedPostingDisabled() {
        return isOptionSet("disableFeedPosting");
    }

    /**
     * A null session leaves the DAO null, and every option then reads as not set.
     */
    public GuideOptionPersistence(final DaoSession session) {
        mDao = session != null ? session.getGuideOptionDao() : null;
    }

    /**
     * Takes the first row whose key matches; a missing row counts as unset, and only the exact
     * value "1" counts as set.
     */
    private boolean isOptionSet(final String key) {
        GuideOption option = null;

        if (mDao != null) {
            option = mDao.queryBuilder().where(GuideOptionDao.Properties.Key.eq(key), new WhereCondition[0]).limit(1).unique();
        }

        if (option == null) {
            return false;
        }

        return option.getValue().equals("1");
    }

}
