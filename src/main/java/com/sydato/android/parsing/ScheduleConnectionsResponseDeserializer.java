/*
 * Reads only the "objects" array of the schedule connections reply into EventLimitedSync items and
 * ignores the "meta" block.
 */
package com.sydato.android.parsing;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.sydato.android.app.activity.guide.details.session.EventLimitedSync;
import com.sydato.android.model.ScheduleConnectionsResponse;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Reads the schedule connections list: {"meta": {...}, "objects": [session, ...]}.
 */
public class ScheduleConnectionsResponseDeserializer implements JsonDeserializer<ScheduleConnectionsResponse> {

    /**
     * Holds the generic list type, built once, because List<EventLimitedSync>.class cannot be
     * written and Gson needs the element type to build each item.
     */
    private static final Type EVENTS_TYPE = new TypeToken<List<EventLimitedSync>>() {}.getType();

    @Override
    public ScheduleConnectionsResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        List<EventLimitedSync> events = context.deserialize(json.getAsJsonObject().get("objects"), EVENTS_TYPE);
        return new ScheduleConnectionsResponse(events);
    }
}
