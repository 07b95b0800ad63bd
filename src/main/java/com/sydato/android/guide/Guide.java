/*
 * A plain data holder for one row of guidebook_guide, with one field per column plus a getter and
 * setter for each. Nothing here checks or converts a value: dates and the timezone are kept as raw
 * text, and numeric columns use boxed types so that null can stand for an empty value. The two
 * constructors are an empty one and one that takes every column in field order. daoSession is the
 * only field that does not map to a column.
 */
package com.sydato.android.guide;

/**
 * Entity mapped to table "guidebook_guide".
 */
public class Guide {

    private Long id;
    private Long themeId;
    private String productIdentifier;
    private String name;
    private String description;
    private String image;
    private String icon;
    private String url;
    /**
     * A plain Integer; nothing in this class sorts or compares guides by rank.
     */
    private Integer rank;
    /**
     * guideVersion and bundleVersion are stored separately, and no setter keeps them in step with
     * each other.
     */
    private Integer guideVersion;
    private Integer bundleVersion;
    /**
     * All the date fields are Strings, so equals and compareTo on them compare text, not points in
     * time.
     */
    private String updateDate;
    private String startDate;
    private String endDate;
    private String timezone;
    private String shortName;
    /**
     * An Integer, whereas id and themeId are Long, so moving a value between them needs an
     * explicit conversion.
     */
    private Integer ownerId;
    private String downloadDate;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /**
     * Every field starts as null and is filled in afterwards through the setters.
     */
    public Guide() {
    }

    /**
     * Takes eighteen arguments in field order; swapping two of the same type, such as startDate
     * and endDate, still compiles and silently stores them in the wrong fields.
     */
    public Guide(Long id, Long themeId, String productIdentifier, String name, String description, String image, String icon, String url, Integer rank, Integer guideVersion, Integer bundleVersion, String updateDate, String startDate, String endDate, String timezone, String shortName, Integer ownerId, String downloadDate) {
        this.id = id;
        this.themeId = themeId;
        this.productIdentifier = productIdentifier;
        this.name = name;
        this.description = description;
        this.image = image;
        this.icon = icon;
        this.url = url;
        this.rank = rank;
        this.guideVersion = guideVersion;
        this.bundleVersion = bundleVersion;
        this.updateDate = updateDate;
        this.startDate = startDate;
        this.endDate = endDate;
        this.timezone = timezone;
        this.shortName = shortName;
        this.ownerId = ownerId;
        this.downloadDate = downloadDate;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // Replaces any session set earlier, without a check.
        this.daoSession = daoSession;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getThemeId() {
        return themeId;
    }

    public void setThemeId(Long themeId) {
        this.themeId = themeId;
    }

    public String getProductIdentifier() {
        return productIdentifier;
    }

    public void setProductIdentifier(String productIdentifier) {
        this.productIdentifier = productIdentifier;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Integer getRank() {
        return rank;
    }

    public void setRank(Integer rank) {
        this.rank = rank;
    }

    public Integer getGuideVersion() {
        return guideVersion;
    }

    public void setGuideVersion(Integer guideVersion) {
        this.guideVersion = guideVersion;
    }

    public Integer getBundleVersion() {
        return bundleVersion;
    }

    public void setBundleVersion(Integer bundleVersion) {
        this.bundleVersion = bundleVersion;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public Integer getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(Integer ownerId) {
        this.ownerId = ownerId;
    }

    public String getDownloadDate() {
        return downloadDate;
    }

    public void setDownloadDate(String downloadDate) {
        // Like every setter here, stores the given reference or null as it is, with no validation.
        this.downloadDate = downloadDate;
    }

}
