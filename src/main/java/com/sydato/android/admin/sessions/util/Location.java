/*
 * Holds one location read by Gson from the admin locations endpoint and lets it cross screens as a
 * Parcelable. writeToParcel and the private Parcel constructor must keep the same field order: id,
 * then the name as a Serializable, then a 1 or 0 flag, then the address text only when the flag is
 * 1. A location sent without an address comes back with a null address, not an empty one.
 */
package com.sydato.android.admin.sessions.util;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.sydato.android.rest.model.TranslatableField;

/**
 * A location of a guide as the admin API gives it (api/locations/).
 */
public class Location implements Parcelable {

    @SerializedName("id")
    private int id;

    @SerializedName("name")
    private TranslatableField name;

    @SerializedName("address")
    private Address address;

    /**
     * Only the text of the nested address object is read. It has no setter, so the Parcel
     * constructor fills its field directly.
     */
    public static class Address {

        @SerializedName("address")
        private String address;

        public String getAddress() {
            return address;
        }
    }

    public int getId() {
        return id;
    }

    public TranslatableField getName() {
        return name;
    }

    public Address getAddress() {
        return address;
    }

    private Location(Parcel source) {
        id = source.readInt();
        name = (TranslatableField) source.readSerializable();
        if (source.readInt() == 1) {
            address = new Address();
            address.address = source.readString();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeSerializable(name);
        dest.writeInt(address != null ? 1 : 0);
        if (address != null) {
            dest.writeString(address.address);
        }
    }

    public static final Parcelable.Creator<Location> CREATOR = new Parcelable.Creator<Location>() {
        public Location createFromParcel(Parcel source) {
            return new Location(source);
        }

        public Location[] newArray(int size) {
            return new Location[size];
        }
    };
}
