/*
 * Mutable holder that RssRequest fills field by field as it meets the matching tags; a field stays
 * null when its tag is missing.
 */
package com.sydato.android.model;

/**
 * One entry of an RSS feed. Feeds give either a pubDate or a (Dublin Core) date.
 */
public class RssItem {

    private String title;
    private String link;
    private String description;
    /**
     * Set from dc:date elements; either this field or pubDate may be null for a given feed.
     */
    private String date;
    /**
     * Set from pubDate elements.
     */
    private String pubDate;
    private String encoding;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getPubDate() {
        return pubDate;
    }

    public void setPubDate(String pubDate) {
        this.pubDate = pubDate;
    }

    /**
     * Character encoding of the feed, used to show the description.
     */
    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(String encoding) {
        // RssRequest stores the text of a content:encoded element here.
        this.encoding = encoding;
    }
}
