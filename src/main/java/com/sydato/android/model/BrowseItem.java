/*
 * Base model for browse-list entries, built either by streaming a JSON object with Gson's
 * JsonReader or from an org.json JSONObject. Both paths create a GuideItem when type is "guide"
 * and a CategoryItem for anything else, including a missing type. The subclass constructor then
 * calls back into one of the two constructors here to fill the shared fields. Guides take their
 * image from "icon" and carry an owner id; categories use "image" and have a null owner.
 */
package com.sydato.android.model;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BrowseItem implements Serializable {
    private static final long serialVersionUID = 0L;

    public static final String TYPE_CATEGORY = "category";
    public static final String TYPE_GUIDE = "guide";

    public final String type;
    public final String name;
    public final Integer id;
    public final String imageUrl;
    public final Long ownerId;

    /**
     * The streaming reader reads these keys as strings and those in intFields as ints. Any key in
     * neither list, other than venue, is skipped.
     */
    public static final List<String> stringFields = Arrays.asList("type", "name", "icon", "image", "startDate", "endDate", "gb_url", "productIdentifier", "slug", "filters", "description", "ownerId");
    public static final List<String> intFields = Arrays.asList("id", "guideVersion", "minAppVersion-Android");

    public static BrowseItem readBrowseItem(JsonReader reader) throws IOException {
        Map<String, Object> fields = readFields(reader);
        return TYPE_GUIDE.equals(fields.get("type")) ? new GuideItem(fields) : new CategoryItem(fields);
    }

    public static BrowseItem readBrowseItem(JSONObject json) throws JSONException {
        return TYPE_GUIDE.equals(json.optString("type")) ? new GuideItem(json) : new CategoryItem(json);
    }

    private static Map<String, Object> readFields(JsonReader reader) throws IOException {
        Map<String, Object> fields = new HashMap<>();
        reader.beginObject();
        while (reader.hasNext()) {
            String key = reader.nextName();

            // Null values are skipped, so those keys are absent from the map and read back as null
            // in the constructors.
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
            } else if (stringFields.contains(key)) {
                fields.put(key, reader.nextString());
            } else if (intFields.contains(key)) {
                fields.put(key, reader.nextInt());
            } else if (key.equals("venue")) {
                fields.put(key, Venue.readVenue(reader));
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();

        return fields;
    }

    /**
     * On the org.json path, optString gives an empty string and optInt/optLong give zero for
     * missing keys, so here these fields are never null.
     */
    protected BrowseItem(String type, JSONObject json) throws JSONException {
        this.type = type;
        this.name = json.optString("name");
        this.id = json.optInt("id");
        if (type.equals(TYPE_GUIDE)) {
            this.imageUrl = json.optString("icon");
            this.ownerId = json.optLong("ownerId");
        } else {
            this.imageUrl = json.optString("image");
            this.ownerId = null;
        }
    }

    protected BrowseItem(String type, Map<String, Object> fields) {
        this.type = type;
        this.name = (String) fields.get("name");
        this.id = (Integer) fields.get("id");
        if (type.equals(TYPE_GUIDE)) {
            this.imageUrl = (String) fields.get("icon");
            // ownerId is in stringFields, so the reader stores it as text and it is parsed here. A
            // non-numeric value throws NumberFormatException; a missing one stays null.
            this.ownerId = fields.get("ownerId") instanceof String
                    ? Long.parseLong((String) fields.get("ownerId"))
                    : (Long) fields.get("ownerId");
        } else {
            this.imageUrl = (String) fields.get("image");
            this.ownerId = null;
        }
    }
}
