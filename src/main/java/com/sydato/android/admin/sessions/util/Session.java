/*
 * Models one session for both directions of the admin API: Gson fills it from responses, and the
 * setters build a request body in which unset fields stay null and so are left out. It also
 * crosses screens as a Parcelable. writeToParcel and the private Parcel constructor handle the
 * same eight fields in the same order, so a new field must be added to both at the same place.
 * Boxed fields go through writeValue and readValue, so a null survives the round trip.
 */
package com.sydato.android.admin.sessions.util;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.sydato.android.rest.model.TranslatableField;

import java.util.List;

/**
 * A session of a guide as the admin API gives it (api/sessions/). Times are ISO-8601 text. Every
 * field is an object, so a field left null is not sent: a PATCH carries only what was set.
 */
public class Session implements Parcelable {

    @SerializedName("id")
    private Integer id;

    @SerializedName("name")
    private TranslatableField name;

    @SerializedName("description_html")
    private TranslatableField descriptionHtml;

    @SerializedName("start_time")
    private String startTime;

    @SerializedName("end_time")
    private String endTime;

    @SerializedName("all_day")
    private Boolean allDay;

    @SerializedName("locations")
    private List<Integer> locations;

    @SerializedName("last_updated")
    private String lastUpdated;

    /**
     * Starts a PATCH body: every field begins null, so only what the setters set is sent.
     */
    public Session() {
    }

    /**
     * Unboxes the Integer id, so the session needs an id set; one made with the no-argument
     * constructor has none.
     */
    public int getId() {
        return id;
    }

    public TranslatableField getName() {
        return name;
    }

    public void setName(TranslatableField name) {
        this.name = name;
    }

    public TranslatableField getDescriptionHtml() {
        return descriptionHtml;
    }

    public void setDescriptionHtml(TranslatableField descriptionHtml) {
        this.descriptionHtml = descriptionHtml;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    /**
     * A missing all_day counts as false.
     */
    public boolean isAllDay() {
        return allDay != null && allDay;
    }

    /**
     * Stores a boxed true or false, so once this is called the field is always sent.
     */
    public void setAllDay(boolean allDay) {
        this.allDay = allDay;
    }

    public List<Integer> getLocations() {
        return locations;
    }

    public void setLocations(List<Integer> locations) {
        this.locations = locations;
    }

    public String getLastUpdated() {
        return lastUpdated;
    }

    @SuppressWarnings("unchecked")
    private Session(Parcel source) {
        // This class's loader is handed to readValue to rebuild the boxed values and the list.
        ClassLoader classLoader = Session.class.getClassLoader();
        id = (Integer) source.readValue(classLoader);
        name = (TranslatableField) source.readSerializable();
        descriptionHtml = (TranslatableField) source.readSerializable();
        startTime = source.readString();
        endTime = source.readString();
        allDay = (Boolean) source.readValue(classLoader);
        // The unchecked cast relies on writeToParcel having written a list of Integer.
        locations = (List<Integer>) source.readValue(classLoader);
        lastUpdated = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeSerializable(name);
        dest.writeSerializable(descriptionHtml);
        dest.writeString(startTime);
        dest.writeString(endTime);
        dest.writeValue(allDay);
        dest.writeValue(locations);
        dest.writeString(lastUpdated);
    }

    public static final Parcelable.Creator<Session> CREATOR = new Parcelable.Creator<Session>() {
        public Session createFromParcel(Parcel source) {
            return new Session(source);
        }

        public Session[] newArray(int size) {
            return new Session[size];
        }
    };
}
