/*
 * Maps the publish_status text of the guide response to one of three int constants, so callers
 * compare numbers instead of strings.
 */
package com.sydato.android.admin.util;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The publish state of a guide, read from the same guide endpoint as SubscriptionPlanLevel.
 */
public class PublishStatus {

    public final static int PUBLISHED = 1;
    public final static int IN_PUBLISHING_QUEUE = 2;
    public final static int PENDING_APPROVAL = 3;

    @SerializedName("publish_status")
    @Expose
    private String publishStatus;

    /**
     * 0 for any other value, such as "unpublished_changes", and when the value is missing.
     */
    public int getStatus() {
        if (publishStatus == null) {
            return 0;
        }
        // Matches exactly and case-sensitively, so "Published" gives 0.
        switch (publishStatus) {
            case "published":
                return PUBLISHED;
            case "in_publishing_queue":
                return IN_PUBLISHING_QUEUE;
            case "pending_approval":
                return PENDING_APPROVAL;
            default:
                return 0;
        }
    }
}
