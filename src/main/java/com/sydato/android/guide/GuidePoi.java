/*
 * Holds one point-of-interest row of guidebook_poi and also serves as a Details item, reporting
 * Constants.TYPE_POI from getType. GuidePoiDao builds instances through the ten-argument
 * constructor and refills them through the setters. Every field except allowAdd may be null.
 * imageString, linkString and allowAdd are stored in columns named image, links and addToTodo, so
 * queries must use those column names.
 */
package com.sydato.android.guide;

// KEEP INCLUDES - put your custom includes here
import com.sydato.android.app.activity.guide.details.Details;
import com.sydato.android.util.Constants;
// KEEP INCLUDES END
/**
 * Entity mapped to table "guidebook_poi".
 */
public class GuidePoi implements Details {

    /**
     * Null until the row is inserted; GuidePoiDao then sets it from the insert's row id.
     */
    private Long id;
    private Integer guideId;
    private String name;
    private String description;
    private String imageString;
    private String label;
    private String linkString;
    /**
     * Kept as a single string; links to GuidePoiCategory rows are also held separately in
     * GuidePoiCategoryLookup.
     */
    private String categories;
    private Integer rank;
    /**
     * Primitive, so it defaults to false and is never null; GuidePoiDao always writes it as 1 or
     * 0.
     */
    private boolean allowAdd;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    public GuidePoi() {
    }

    /**
     * Argument order follows the column order GuidePoiDao reads, ending with allowAdd taken from
     * the addToTodo column.
     */
    public GuidePoi(Long id, Integer guideId, String name, String description, String imageString, String label, String linkString, String categories, Integer rank, boolean allowAdd) {
        this.id = id;
        this.guideId = guideId;
        this.name = name;
        this.description = description;
        this.imageString = imageString;
        this.label = label;
        this.linkString = linkString;
        this.categories = categories;
        this.rank = rank;
        this.allowAdd = allowAdd;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getGuideId() {
        return guideId;
    }

    public void setGuideId(Integer guideId) {
        this.guideId = guideId;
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

    public String getImageString() {
        return imageString;
    }

    public void setImageString(String imageString) {
        this.imageString = imageString;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLinkString() {
        return linkString;
    }

    public void setLinkString(String linkString) {
        this.linkString = linkString;
    }

    public String getCategories() {
        return categories;
    }

    public void setCategories(String categories) {
        this.categories = categories;
    }

    public Integer getRank() {
        return rank;
    }

    public void setRank(Integer rank) {
        this.rank = rank;
    }

    public boolean getAllowAdd() {
        return allowAdd;
    }

    public void setAllowAdd(boolean allowAdd) {
        this.allowAdd = allowAdd;
    }

    // KEEP METHODS - put your custom methods here
    @Override
    public int getType() {
        // Lets code handling mixed Details items tell a point of interest apart by this constant.
        return Constants.TYPE_POI;
    }
    // KEEP METHODS END

}
