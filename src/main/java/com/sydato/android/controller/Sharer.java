/*
 * Builds a plain-text send intent from a Shareable and shows it through the system app chooser. It
 * then records the share with the analytics tracker under the guide owner id. ShareInfo is a
 * ready-made holder for the four values.
 */
package com.sydato.android.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sydato.android.controller.analytics.TrackerEvent;
import com.sydato.android.util.AnalyticsTrackerUtil;
import com.sydato.android.util.GlobalsUtil;

/**
 * Offers a piece of content to the apps that can send text, and tracks the share.
 */
public class Sharer {

    public interface Shareable {
        /**
         * Title of the app chooser.
         */
        String getShareMessage();

        String getTitle();

        String getContent();

        TrackerEvent getTrackerEvent();
    }

    public static class ShareInfo implements Shareable {
        private final String shareMessage;
        private final String title;
        private final String content;
        private final TrackerEvent trackerEvent;

        public ShareInfo(String shareMessage, String title, String content, TrackerEvent trackerEvent) {
            this.shareMessage = shareMessage;
            this.title = title;
            this.content = content;
            this.trackerEvent = trackerEvent;
        }

        @Override
        public String getShareMessage() {
            return shareMessage;
        }

        @Override
        public String getTitle() {
            return title;
        }

        @Override
        public String getContent() {
            return content;
        }

        @Override
        public TrackerEvent getTrackerEvent() {
            return trackerEvent;
        }
    }

    private final Context context;

    public Sharer(Context context) {
        this.context = context;
    }

    public void share(Shareable shareable) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The title goes in the subject extra and the content in the text extra; the receiving app
        // decides which of them it uses.
        intent.putExtra(Intent.EXTRA_SUBJECT, shareable.getTitle());
        intent.putExtra(Intent.EXTRA_TEXT, shareable.getContent());

        Intent chooser = Intent.createChooser(intent, shareable.getShareMessage());
        // A chooser started from a context that is not an Activity needs a new task, as in
        // LinkLauncher.
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);

        // Tracked as soon as the chooser starts, whether or not the user then picks an app.
        AnalyticsTrackerUtil.trackEvent(shareable.getTrackerEvent(), GlobalsUtil.GUIDE_OWNER_ID);
    }
}
