package com.sydato.android.persistence;

import android.text.TextUtils;

import com.sydato.android.guide.DaoSession;
import com.sydato.android.guide.Guide;
import com.sydato.android.guide.GuideDao;

public class GuidePersistence {

    private final GuideDao guideDao;

    public GuidePersistence(final DaoSession session) {
        guideDao = session.getGuideDao();
    }

    /**
     * An empty icon string is returned as null so callers need only one check for "no icon".
     */
    public String getIcon(final long guideId) {
        Guide guide = guideDao.load(guideId);
        if (guide == null){
            return null;
        }

        String iconUrl = guide.getIcon();
        if (TextUtils.isEmpty(iconUrl)){
            return null;
        }

        return iconUrl;
    }

    public String getName(final long guideId) {
        final Guide guide = guideDao.load(guideId);
        if (guide == null) {
            return null;
        }
        return guide.getName();
    }

    public String getProductIdentifier(final long guideId) {
        final Guide guide = guideDao.load(guideId);
        if (guide == null) {
            return null;
        }
        return guide.getProductIdentifier();
    }
}
