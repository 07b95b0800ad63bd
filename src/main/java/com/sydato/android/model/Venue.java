/*
 * Holds a venue's address parts, name and coordinates, and builds them from three input forms: a
 * Gson streaming JsonReader, an org.json JSONObject, or an XmlPullParser positioned inside a venue
 * element. The streaming and JSONObject paths fill only the five text fields and leave latitude
 * and longitude at 0. Among these parsers, only the XML path sets coordinates, by copying them
 * from a Location into the Builder. getDisplayString turns the stored address into a single line
 * for display.
 */
package com.sydato.android.model;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.sydato.android.util.Util1;

import java.io.EOFException;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Venue implements Serializable {
    public String street;
    public String city;
    public String state;
    public String name;
    public String zipcode;
    /**
     * Left at 0.0 unless the Builder's coordinates call set them.
     */
    public double latitude;
    public double longitude;

    /**
     * Used by readVenue, so coordinates stay at their 0.0 default.
     */
    private Venue(String street, String city, String state, String name, String zipcode) {
        this.street = street;
        this.city = city;
        this.state = state;
        this.name = name;
        this.zipcode = zipcode;
    }

    private Venue(Builder builder) {
        this.street = builder.street;
        this.city = builder.city;
        this.state = builder.state;
        this.name = builder.name;
        this.zipcode = builder.zipcode;
        this.latitude = builder.latitude;
        this.longitude = builder.longitude;
    }

    /**
     * The reader must sit at the start of an object, and the object is consumed through its
     * matching end. Keys missing from the JSON leave their field null.
     */
    public static Venue readVenue(JsonReader reader) throws IOException {
        String street = null;
        String city = null;
        String state = null;
        String name = null;
        String zipCode = null;

        reader.beginObject();

        try {
            while (reader.hasNext()) {
                String key = reader.nextName();

                JsonToken token = reader.peek();
                // JSON nulls are skipped before nextString runs, because nextString fails on a
                // NULL token; the field then stays null.
                if (token == JsonToken.NULL) {
                    reader.skipValue();
                    continue;
                }

                if (key.equals("street")) {
                    street = reader.nextString();
                } else if (key.equals("city")) {
                    city = reader.nextString();
                } else if (key.equals("state")) {
                    state = reader.nextString();
                } else if (key.equals("name")) {
                    name = reader.nextString();
                } else if (key.equals("zipcode")) {
                    zipCode = reader.nextString();
                } else {
                    // Unknown keys have their whole value skipped so the reader stays aligned on
                    // the next name.
                    reader.skipValue();
                }
            }
        } catch (EOFException e) {
            // An EOFException while reading fields is logged and swallowed, and endObject is still
            // attempted afterwards.
            Log.e("test", e.getMessage());
        }
        reader.endObject();

        return new Venue(street, city, state, name, zipCode);
    }

    public static Venue parseVenue(JSONObject jsonObject) {
        return jsonObject == null ? null : new Venue(jsonObject);
    }

    /**
     * optString yields an empty string for an absent key, so here missing fields become "" rather
     * than the null that readVenue leaves.
     */
    public Venue(JSONObject jsonObject) {
        this.street = jsonObject.optString("street");
        this.city = jsonObject.optString("city");
        this.state = jsonObject.optString("state");
        this.name = jsonObject.optString("name");
        this.zipcode = jsonObject.optString("zipcode");
    }

    /**
     * Adds street, city, state and zipcode in that order, skipping null or empty ones, and never
     * includes name. With city empty, only street, state and zipcode reach Util1.joinCollection
     * with ", " as the separator.
     */
    public String getDisplayString() {
        List<String> displayStringLines = new ArrayList<String>();

        if (!TextUtils.isEmpty(this.street)) {
            displayStringLines.add(this.street);
        }

        if (!TextUtils.isEmpty(this.city)) {
            displayStringLines.add(this.city);
        }

        if (!TextUtils.isEmpty(this.state)) {
            displayStringLines.add(this.state);
        }

        if (!TextUtils.isEmpty(this.zipcode)) {
            displayStringLines.add(this.zipcode);
        }

        return Util1.joinCollection(", ", displayStringLines);
    }

    /**
     * Starts from the parser's current event and moves forward until END_DOCUMENT or a closing
     * venue tag, ignoring case. On each opening venue tag, a Location is read from the parser and
     * its values are copied, so a later venue tag overwrites earlier values. IO or parse errors
     * are printed, and a Venue is still built from whatever was collected. If no venue tag is
     * seen, the strings are null and the coordinates are 0.
     */
    public static Venue parseVenue(XmlPullParser xmlPullParser) {
        String street = null;
        String city = null;
        String state = null;
        String name = null;
        String zipCode = null;
        double latitude = 0;
        double longitude = 0;

        int eventType;
        try {
            eventType = xmlPullParser.getEventType();
            String tagName = xmlPullParser.getName();
            while (!isAtEnd(eventType, tagName)) {
                // START_TAG is tested first because getName is null for text events, so tagName is
                // only dereferenced on tags.
                if ((eventType == XmlPullParser.START_TAG) && (tagName.equalsIgnoreCase("venue"))) {
                    Location location = new Location(xmlPullParser);
                    street = location.street;
                    city = location.city;
                    state = location.state;
                    name = location.name;
                    zipCode = location.zipcode;
                    latitude = location.latitude;
                    longitude = location.longitude;
                }
                eventType = xmlPullParser.next();
                tagName = xmlPullParser.getName();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        return new Venue.Builder(street, city, state, name, zipCode).coordinates(latitude, longitude).build();
    }

    /**
     * The END_TAG test short-circuits ahead of equalsIgnoreCase, which keeps a null tagName from
     * text or document events from being dereferenced.
     */
    private static boolean isAtEnd(int eventType, String tagName) {
        return ((eventType == XmlPullParser.END_DOCUMENT) || ((eventType == XmlPullParser.END_TAG) && (tagName.equalsIgnoreCase("venue"))));
    }

    /**
     * Coordinates are optional here; if coordinates is never called, build produces a Venue at
     * 0.0, 0.0.
     */
    public static class Builder {
        private String street;
        private String city;
        private String state;
        private String name;
        private double latitude;
        private double longitude;
        private String zipcode;

        public Builder(String street, String city, String state, String name, String zipcode) {
            this.street = street;
            this.city = city;
            this.state = state;
            this.name = name;
            this.zipcode = zipcode;
        }

        public Builder coordinates(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
            return this;
        }

        public Venue build() {
            return new Venue(this);
        }
    }
}
