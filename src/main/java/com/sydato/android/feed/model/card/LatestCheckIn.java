/*
 * The "latest_check_in" card, view type 5; the adapter draws its attendance list as avatars and
 * copes with a null list and null entries.
 */
package com.sydato.android.feed.model.card;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Shows the users who checked in to the guide last.
 */
public class LatestCheckIn extends FeedCard {

    @SerializedName("attendance")
    private List<Attendance> attendanceList;

    public List<Attendance> getAttendanceList() {
        return attendanceList;
    }

    public void setAttendanceList(List<Attendance> attendanceList) {
        this.attendanceList = attendanceList;
    }
}
