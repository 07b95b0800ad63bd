/*
 * A context wrapper carrying the DownloadDetails and whether they came from a sticky event. Views
 * inflated with it, such as the download button, its presenter and the description view, cast
 * their context to it and read the guide id, code and launch URI. Every getter but
 * wasDetailsProvided reads through guide, so guide must be non-null.
 */
package com.sydato.android.app.activity.discovery.download;

import android.content.Context;

import com.sydato.android.activity.CustomContext;

public class DownloadDetailsContext extends CustomContext {

    private final DownloadDetails guide;
    private final boolean detailsProvided;

    public DownloadDetailsContext(Context context, DownloadDetails guide, boolean detailsProvided) {
        super(context);
        this.guide = guide;
        this.detailsProvided = detailsProvided;
    }

    public DownloadDetails getDownloadDetails() {
        return guide;
    }

    public long getId() {
        return guide.getId();
    }

    public boolean wasDetailsProvided() {
        return detailsProvided;
    }

    public String getCode(){
        return guide.getCode();
    }

    public String getLaunchUri() {
        return guide.getLaunchUri();
    }
}
