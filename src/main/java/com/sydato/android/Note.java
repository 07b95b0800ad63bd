/*
 * Holds one row of the note table; NoteDao fills it through the full constructor or the setters.
 * It also defines a natural order by title, so a list of notes can be sorted directly.
 */
package com.sydato.android;

/**
 * Entity mapped to table "note".
 */
public class Note implements Comparable<Note> {

    /**
     * Null until NoteDao writes the row ID back after insert.
     */
    private Long id;
    private Integer guideId;
    private Integer objectType;
    private String objectId;
    private String title;
    private String text;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    public Note() {
    }

    /**
     * Argument order is the column order NoteDao.readEntity reads, id first and text last.
     */
    public Note(Long id, Integer guideId, Integer objectType, String objectId, String title, String text) {
        this.id = id;
        this.guideId = guideId;
        this.objectType = objectType;
        this.objectId = objectId;
        this.title = title;
        this.text = text;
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

    public Integer getObjectType() {
        return objectType;
    }

    public void setObjectType(Integer objectType) {
        this.objectType = objectType;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    // KEEP METHODS - put your custom methods here
    /** Notes sort by title, ignoring case; a missing title sorts first. */
    @Override
    public int compareTo(Note another) {
        // A null title on either side is compared as "", so it ties with an empty title and comes
        // before any non-empty one. another must not be null, because its title field is read
        // directly.
        String thisTitle = title == null ? "" : title;
        String anotherTitle = another.title == null ? "" : another.title;
        // Letters compare case-folded, e.g. "apple" vs "Banana" is negative and "Apple" vs "apple"
        // is 0, so titles differing only by case count as equal.
        return thisTitle.compareToIgnoreCase(anotherTitle);
    }
    // KEEP METHODS END

}
