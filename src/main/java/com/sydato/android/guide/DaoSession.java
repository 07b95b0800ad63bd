package com.sydato.android.guide;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.a.d;
import de.greenrobot.dao.b.a_2;
import de.greenrobot.dao.c_2;

import java.util.Map;

/**
 * Master of DAO: knows all DAOs.
*/
public class DaoSession extends c_2 {

    private final a_2 guideDaoConfig;
    private final a_2 guideSponsorDaoConfig;
    private final a_2 guidePoiDaoConfig;
    private final a_2 guideEventDaoConfig;
    private final a_2 guideLocationDaoConfig;
    private final a_2 guideRegionDaoConfig;
    private final a_2 guideMapDaoConfig;
    private final a_2 guideMenuItemDaoConfig;
    private final a_2 guidePoiLocationDaoConfig;
    private final a_2 guideEventLocationDaoConfig;
    private final a_2 guidePoiCategoryDaoConfig;
    private final a_2 guideVenueDaoConfig;
    private final a_2 guideLocationMetadataDaoConfig;
    private final a_2 guideTrackDaoConfig;
    private final a_2 guideEventTrackDaoConfig;
    private final a_2 guideOptionDaoConfig;
    private final a_2 guideExternalAppDaoConfig;
    private final a_2 guidePoiCategoryLookupDaoConfig;
    private final a_2 guideScheduleTrackLookupDaoConfig;
    private final a_2 guideTourDaoConfig;
    private final a_2 guideTourStopDaoConfig;
    private final a_2 guideTourStopPointDaoConfig;
    private final a_2 guideTourMediaDaoConfig;
    private final a_2 guideTourMediaTrackDaoConfig;
    private final a_2 guideTourStopImageDaoConfig;

    private final GuideDao guideDao;
    private final GuideSponsorDao guideSponsorDao;
    private final GuidePoiDao guidePoiDao;
    private final GuideEventDao guideEventDao;
    private final GuideLocationDao guideLocationDao;
    private final GuideRegionDao guideRegionDao;
    private final GuideMapDao guideMapDao;
    private final GuideMenuItemDao guideMenuItemDao;
    private final GuidePoiLocationDao guidePoiLocationDao;
    private final GuideEventLocationDao guideEventLocationDao;
    private final GuidePoiCategoryDao guidePoiCategoryDao;
    private final GuideVenueDao guideVenueDao;
    private final GuideLocationMetadataDao guideLocationMetadataDao;
    private final GuideTrackDao guideTrackDao;
    private final GuideEventTrackDao guideEventTrackDao;
    private final GuideOptionDao guideOptionDao;
    private final GuideExternalAppDao guideExternalAppDao;
    private final GuidePoiCategoryLookupDao guidePoiCategoryLookupDao;
    private final GuideScheduleTrackLookupDao guideScheduleTrackLookupDao;
    private final GuideTourDao guideTourDao;
    private final GuideTourStopDao guideTourStopDao;
    private final GuideTourStopPointDao guideTourStopPointDao;
    private final GuideTourMediaDao guideTourMediaDao;
    private final GuideTourMediaTrackDao guideTourMediaTrackDao;
    private final GuideTourStopImageDao guideTourStopImageDao;

    /**
     * Takes the open database, the value passed on to every config via a(), and a map holding one
     * config per DAO class. Every DAO class named below must have an entry in daoConfigMap. A
     * missing entry makes get() return null, and the chained a() call then throws a
     * NullPointerException before any DAO exists.
     */
    public DaoSession(SQLiteDatabase db, d identityScopeType, Map<Class<? extends de.greenrobot.dao.a_2<?, ?>>, a_2>
            daoConfigMap) {
        super(db);

        // Each field stores whatever a() returns, not the map entry itself, and that result is
        // what a(identityScopeType) is then applied to. Every block below repeats this pair for
        // one DAO class, so a new entity needs the same two lines plus a field.
        guideDaoConfig = daoConfigMap.get(GuideDao.class).a();
        guideDaoConfig.a(identityScopeType);

        guideSponsorDaoConfig = daoConfigMap.get(GuideSponsorDao.class).a();
        guideSponsorDaoConfig.a(identityScopeType);

        guidePoiDaoConfig = daoConfigMap.get(GuidePoiDao.class).a();
        guidePoiDaoConfig.a(identityScopeType);

        guideEventDaoConfig = daoConfigMap.get(GuideEventDao.class).a();
        guideEventDaoConfig.a(identityScopeType);

        guideLocationDaoConfig = daoConfigMap.get(GuideLocationDao.class).a();
        guideLocationDaoConfig.a(identityScopeType);

        guideRegionDaoConfig = daoConfigMap.get(GuideRegionDao.class).a();
        guideRegionDaoConfig.a(identityScopeType);

        guideMapDaoConfig = daoConfigMap.get(GuideMapDao.class).a();
        guideMapDaoConfig.a(identityScopeType);

        guideMenuItemDaoConfig = daoConfigMap.get(GuideMenuItemDao.class).a();
        guideMenuItemDaoConfig.a(identityScopeType);

        guidePoiLocationDaoConfig = daoConfigMap.get(GuidePoiLocationDao.class).a();
        guidePoiLocationDaoConfig.a(identityScopeType);

        guideEventLocationDaoConfig = daoConfigMap.get(GuideEventLocationDao.class).a();
        guideEventLocationDaoConfig.a(identityScopeType);

        guidePoiCategoryDaoConfig = daoConfigMap.get(GuidePoiCategoryDao.class).a();
        guidePoiCategoryDaoConfig.a(identityScopeType);

        guideVenueDaoConfig = daoConfigMap.get(GuideVenueDao.class).a();
        guideVenueDaoConfig.a(identityScopeType);

        guideLocationMetadataDaoConfig = daoConfigMap.get(GuideLocationMetadataDao.class).a();
        guideLocationMetadataDaoConfig.a(identityScopeType);

        guideTrackDaoConfig = daoConfigMap.get(GuideTrackDao.class).a();
        guideTrackDaoConfig.a(identityScopeType);

        guideEventTrackDaoConfig = daoConfigMap.get(GuideEventTrackDao.class).a();
        guideEventTrackDaoConfig.a(identityScopeType);

        guideOptionDaoConfig = daoConfigMap.get(GuideOptionDao.class).a();
        guideOptionDaoConfig.a(identityScopeType);

        guideExternalAppDaoConfig = daoConfigMap.get(GuideExternalAppDao.class).a();
        guideExternalAppDaoConfig.a(identityScopeType);

        guidePoiCategoryLookupDaoConfig = daoConfigMap.get(GuidePoiCategoryLookupDao.class).a();
        guidePoiCategoryLookupDaoConfig.a(identityScopeType);

        guideScheduleTrackLookupDaoConfig = daoConfigMap.get(GuideScheduleTrackLookupDao.class).a();
        guideScheduleTrackLookupDaoConfig.a(identityScopeType);

        guideTourDaoConfig = daoConfigMap.get(GuideTourDao.class).a();
        guideTourDaoConfig.a(identityScopeType);

        guideTourStopDaoConfig = daoConfigMap.get(GuideTourStopDao.class).a();
        guideTourStopDaoConfig.a(identityScopeType);

        guideTourStopPointDaoConfig = daoConfigMap.get(GuideTourStopPointDao.class).a();
        guideTourStopPointDaoConfig.a(identityScopeType);

        guideTourMediaDaoConfig = daoConfigMap.get(GuideTourMediaDao.class).a();
        guideTourMediaDaoConfig.a(identityScopeType);

        guideTourMediaTrackDaoConfig = daoConfigMap.get(GuideTourMediaTrackDao.class).a();
        guideTourMediaTrackDaoConfig.a(identityScopeType);

        guideTourStopImageDaoConfig = daoConfigMap.get(GuideTourStopImageDao.class).a();
        guideTourStopImageDaoConfig.a(identityScopeType);

        // DAOs are built only after every config field has been assigned and had
        // a(identityScopeType) applied, because each constructor receives its finished config.
        // Passing this hands the session to each DAO; GuideDao keeps it so that attachEntity can
        // give it to loaded entities.
        guideDao = new GuideDao(guideDaoConfig, this);
        guideSponsorDao = new GuideSponsorDao(guideSponsorDaoConfig, this);
        guidePoiDao = new GuidePoiDao(guidePoiDaoConfig, this);
        guideEventDao = new GuideEventDao(guideEventDaoConfig, this);
        guideLocationDao = new GuideLocationDao(guideLocationDaoConfig, this);
        guideRegionDao = new GuideRegionDao(guideRegionDaoConfig, this);
        guideMapDao = new GuideMapDao(guideMapDaoConfig, this);
        guideMenuItemDao = new GuideMenuItemDao(guideMenuItemDaoConfig, this);
        guidePoiLocationDao = new GuidePoiLocationDao(guidePoiLocationDaoConfig, this);
        guideEventLocationDao = new GuideEventLocationDao(guideEventLocationDaoConfig, this);
        guidePoiCategoryDao = new GuidePoiCategoryDao(guidePoiCategoryDaoConfig, this);
        guideVenueDao = new GuideVenueDao(guideVenueDaoConfig, this);
        guideLocationMetadataDao = new GuideLocationMetadataDao(guideLocationMetadataDaoConfig, this);
        guideTrackDao = new GuideTrackDao(guideTrackDaoConfig, this);
        guideEventTrackDao = new GuideEventTrackDao(guideEventTrackDaoConfig, this);
        guideOptionDao = new GuideOptionDao(guideOptionDaoConfig, this);
        guideExternalAppDao = new GuideExternalAppDao(guideExternalAppDaoConfig, this);
        guidePoiCategoryLookupDao = new GuidePoiCategoryLookupDao(guidePoiCategoryLookupDaoConfig, this);
        guideScheduleTrackLookupDao = new GuideScheduleTrackLookupDao(guideScheduleTrackLookupDaoConfig, this);
        guideTourDao = new GuideTourDao(guideTourDaoConfig, this);
        guideTourStopDao = new GuideTourStopDao(guideTourStopDaoConfig, this);
        guideTourStopPointDao = new GuideTourStopPointDao(guideTourStopPointDaoConfig, this);
        guideTourMediaDao = new GuideTourMediaDao(guideTourMediaDaoConfig, this);
        guideTourMediaTrackDao = new GuideTourMediaTrackDao(guideTourMediaTrackDaoConfig, this);
        guideTourStopImageDao = new GuideTourStopImageDao(guideTourStopImageDaoConfig, this);

        // Registration comes last, so every registered DAO is already fully constructed. Each
        // entity class is paired with the DAO built for it. Pairing one with the wrong DAO, or
        // leaving one out, would break lookups by entity class in the superclass for that type.
        registerDao(Guide.class, guideDao);
        registerDao(GuideSponsor.class, guideSponsorDao);
        registerDao(GuidePoi.class, guidePoiDao);
        registerDao(GuideEvent.class, guideEventDao);
        registerDao(GuideLocation.class, guideLocationDao);
        registerDao(GuideRegion.class, guideRegionDao);
        registerDao(GuideMap.class, guideMapDao);
        registerDao(GuideMenuItem.class, guideMenuItemDao);
        registerDao(GuidePoiLocation.class, guidePoiLocationDao);
        registerDao(GuideEventLocation.class, guideEventLocationDao);
        registerDao(GuidePoiCategory.class, guidePoiCategoryDao);
        registerDao(GuideVenue.class, guideVenueDao);
        registerDao(GuideLocationMetadata.class, guideLocationMetadataDao);
        registerDao(GuideTrack.class, guideTrackDao);
        registerDao(GuideEventTrack.class, guideEventTrackDao);
        registerDao(GuideOption.class, guideOptionDao);
        registerDao(GuideExternalApp.class, guideExternalAppDao);
        registerDao(GuidePoiCategoryLookup.class, guidePoiCategoryLookupDao);
        registerDao(GuideScheduleTrackLookup.class, guideScheduleTrackLookupDao);
        registerDao(GuideTour.class, guideTourDao);
        registerDao(GuideTourStop.class, guideTourStopDao);
        registerDao(GuideTourStopPoint.class, guideTourStopPointDao);
        registerDao(GuideTourMedia.class, guideTourMediaDao);
        registerDao(GuideTourMediaTrack.class, guideTourMediaTrackDao);
        registerDao(GuideTourStopImage.class, guideTourStopImageDao);
    }
    
    /**
     * Calls b().a() on every config held by this session, one line per DAO. A config added to the
     * constructor without a matching line here is left out of clear(). Nothing in this method
     * touches the database or the DAO fields.
     */
    public void clear() {
        guideDaoConfig.b().a();
        guideSponsorDaoConfig.b().a();
        guidePoiDaoConfig.b().a();
        guideEventDaoConfig.b().a();
        guideLocationDaoConfig.b().a();
        guideRegionDaoConfig.b().a();
        guideMapDaoConfig.b().a();
        guideMenuItemDaoConfig.b().a();
        guidePoiLocationDaoConfig.b().a();
        guideEventLocationDaoConfig.b().a();
        guidePoiCategoryDaoConfig.b().a();
        guideVenueDaoConfig.b().a();
        guideLocationMetadataDaoConfig.b().a();
        guideTrackDaoConfig.b().a();
        guideEventTrackDaoConfig.b().a();
        guideOptionDaoConfig.b().a();
        guideExternalAppDaoConfig.b().a();
        guidePoiCategoryLookupDaoConfig.b().a();
        guideScheduleTrackLookupDaoConfig.b().a();
        guideTourDaoConfig.b().a();
        guideTourStopDaoConfig.b().a();
        guideTourStopPointDaoConfig.b().a();
        guideTourMediaDaoConfig.b().a();
        guideTourMediaTrackDaoConfig.b().a();
        guideTourStopImageDaoConfig.b().a();
    }

    /**
     * The getters return the instances built once in the constructor. Every call for the same DAO
     * yields the same object for the life of this session.
     */
    public GuideDao getGuideDao() {
        return guideDao;
    }

    public GuideSponsorDao getGuideSponsorDao() {
        return guideSponsorDao;
    }

    public GuidePoiDao getGuidePoiDao() {
        return guidePoiDao;
    }

    public GuideEventDao getGuideEventDao() {
        return guideEventDao;
    }

    public GuideLocationDao getGuideLocationDao() {
        return guideLocationDao;
    }

    public GuideRegionDao getGuideRegionDao() {
        return guideRegionDao;
    }

    public GuideMapDao getGuideMapDao() {
        return guideMapDao;
    }

    public GuideMenuItemDao getGuideMenuItemDao() {
        return guideMenuItemDao;
    }

    public GuidePoiLocationDao getGuidePoiLocationDao() {
        return guidePoiLocationDao;
    }

    public GuideEventLocationDao getGuideEventLocationDao() {
        return guideEventLocationDao;
    }

    public GuidePoiCategoryDao getGuidePoiCategoryDao() {
        return guidePoiCategoryDao;
    }

    public GuideVenueDao getGuideVenueDao() {
        return guideVenueDao;
    }

    public GuideLocationMetadataDao getGuideLocationMetadataDao() {
        return guideLocationMetadataDao;
    }

    public GuideTrackDao getGuideTrackDao() {
        return guideTrackDao;
    }

    public GuideEventTrackDao getGuideEventTrackDao() {
        return guideEventTrackDao;
    }

    public GuideOptionDao getGuideOptionDao() {
        return guideOptionDao;
    }

    public GuideExternalAppDao getGuideExternalAppDao() {
        return guideExternalAppDao;
    }

    public GuidePoiCategoryLookupDao getGuidePoiCategoryLookupDao() {
        return guidePoiCategoryLookupDao;
    }

    public GuideScheduleTrackLookupDao getGuideScheduleTrackLookupDao() {
        return guideScheduleTrackLookupDao;
    }

    public GuideTourDao getGuideTourDao() {
        return guideTourDao;
    }

    public GuideTourStopDao getGuideTourStopDao() {
        return guideTourStopDao;
    }

    public GuideTourStopPointDao getGuideTourStopPointDao() {
        return guideTourStopPointDao;
    }

    public GuideTourMediaDao getGuideTourMediaDao() {
        return guideTourMediaDao;
    }

    public GuideTourMediaTrackDao getGuideTourMediaTrackDao() {
        return guideTourMediaTrackDao;
    }

    public GuideTourStopImageDao getGuideTourStopImageDao() {
        return guideTourStopImageDao;
    }

}
