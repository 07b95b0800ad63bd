/*
 * Mutable GuideDetails holder. transferFrom fills the guide fields from another GuideDetails; the
 * redeem code and launch URI are set separately by setters.
 */
package com.sydato.android.app.activity.discovery.download;

import com.sydato.android.model.GuideDetails;
import com.sydato.android.model.Venue;

import java.util.Date;

/**
 * What the download screen shows of a guide before it is downloaded, with the redeem code and the
 * link to open once it is. It reaches DownloadDetailsActivity as a sticky bus event.
 */
public class DownloadDetails implements GuideDetails {

    /**
     * Boxed, so getId returns null until set. setId takes a primitive, so once set the id cannot
     * be cleared back to null.
     */
    private Long id;
    private String productIdentifier;
    private String name;
    private Venue venue;
    private Date startDate;
    private Date endDate;
    private String image;
    private Long ownerId;
    /**
     * Neither code nor launchUri is part of GuideDetails, and transferFrom leaves both as they
     * were.
     */
    private String code;
    private String launchUri;

    /**
     * Copies the fields of the given details over these ones and returns this.
     */
    public DownloadDetails transferFrom(GuideDetails details) {
        // Returning this allows new DownloadDetails().transferFrom(details) in a single
        // expression. A later transferFrom overwrites the eight guide fields but keeps the code
        // and launch URI.
        id = details.getId();
        productIdentifier = details.getProductIdentifier();
        name = details.getName();
        venue = details.getVenue();
        startDate = details.getStartDate();
        endDate = details.getEndDate();
        image = details.getImage();
        ownerId = details.getOwnerId();
        return this;
    }

    @Override
    public Long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    @Override
    public String getProductIdentifier() {
        return productIdentifier;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Venue getVenue() {
        return venue;
    }

    @Override
    public Date getStartDate() {
        return startDate;
    }

    @Override
    public Date getEndDate() {
        return endDate;
    }

    @Override
    public String getImage() {
        return image;
    }

    @Override
    public Long getOwnerId() {
        return ownerId;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getLaunchUri() {
        return launchUri;
    }

    public void setLaunchUri(String launchUri) {
        this.launchUri = launchUri;
    }
}
