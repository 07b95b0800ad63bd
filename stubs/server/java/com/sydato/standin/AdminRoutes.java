// Stands in for the app's REST server (not available here): the guide admin's API, its messages
// (notifications), sessions and locations, in pages of {count, next, previous, results}, and
// publishing a guide's changes.
package com.sydato.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * JSON fields: a message is {id, guide, inbox, title, message, scheduled_send_time (UTC ISO),
 * is_push_notification, push_notification_sent, sent}; a session is {id, guide, name {"en"},
 * description_html {"en"}, start_time, end_time (UTC ISO), all_day, locations [ids], tracks [ids],
 * rank, last_updated}; a location is {id, guide, name {"en"}, location_type, latitude, longitude,
 * address {address}}; a guide is {id, name, product_identifier, publish_status ("published", or
 * "unpublished_changes" after an edit), subscription_plan_level, last_published}.
 */
final class AdminRoutes {

    private static final int PAGE_SIZE = 5;

    private final StandInData data;

    AdminRoutes(StandInData data) {
        this.data = data;
    }

    void register(StandInServer server) {
        server.route("GET", "/api/messages/", this::messages);
        server.route("POST", "/api/messages/", this::createMessage);
        server.route("PATCH", "/api/messages/(\\d+)/", this::updateMessage);
        server.route("DELETE", "/api/messages/(\\d+)/", this::deleteMessage);
        server.route("GET", "/api/sessions/", this::sessions);
        server.route("PATCH", "/api/sessions/(\\d+)/", this::updateSession);
        server.route("DELETE", "/api/sessions/(\\d+)/", this::deleteSession);
        server.route("GET", "/api/locations/", this::locations);
        server.route("GET", "/api/locations/(\\d+)/?", this::location);
        server.route("GET", "/api/guides/(\\d+)/?", this::guide);
        server.route("POST", "/api/guides/(\\d+)/publish/", this::publish);
    }

    /** The guide, when the request's user is one of its admins. */
    private JsonObject adminGuide(Req r, Integer guideId) {
        int userId = data.requireUser(r);
        if (guideId == null) {
            throw Res.invalidInput("guide is required.");
        }
        JsonObject guide = data.guide(guideId);
        if (!data.isAdmin(guide, userId)) {
            throw Res.noPermission();
        }
        return guide;
    }

    /** One page (?page=N, from 1) of the list, with the links to the pages around it. */
    private Res page(Req r, List<JsonObject> items) {
        int page = r.qInt("page") == null ? 1 : Math.max(1, r.qInt("page"));
        JsonArray results = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(items.size(), page * PAGE_SIZE); i++) {
            results.add(items.get(i));
        }
        JsonObject body = new JsonObject();
        body.addProperty("count", items.size());
        body.addProperty("next", page * PAGE_SIZE < items.size() ? pageUrl(r, page + 1) : null);
        body.addProperty("previous", page > 1 ? pageUrl(r, page - 1) : null);
        body.add("results", results);
        return Res.json(body);
    }

    private String pageUrl(Req r, int page) {
        StringBuilder query = new StringBuilder();
        if (r.rawQuery != null) {
            for (String pair : r.rawQuery.split("&")) {
                if (!pair.isEmpty() && !pair.startsWith("page=")) {
                    query.append(pair).append('&');
                }
            }
        }
        return data.baseUrl + r.path + "?" + query + "page=" + page;
    }

    private static String first(JsonObject body, String... keys) {
        for (String key : keys) {
            if (body.has(key) && !body.get(key).isJsonNull()) {
                return body.get(key).getAsString();
            }
        }
        return null;
    }

    private static boolean has(JsonObject body, String... keys) {
        for (String key : keys) {
            if (body.has(key)) {
                return true;
            }
        }
        return false;
    }

    /** A time from the app: with an offset, or local to the guide, or a date. */
    private static Instant parseTime(String value, ZoneId zone) {
        try {
            return OffsetDateTime.parse(value).toInstant();
        } catch (DateTimeParseException e) {
            try {
                return LocalDateTime.parse(value).atZone(zone).toInstant();
            } catch (DateTimeParseException e2) {
                try {
                    return LocalDate.parse(value.length() > 10 ? value.substring(0, 10) : value).atStartOfDay(zone).toInstant();
                } catch (DateTimeParseException e3) {
                    throw Res.invalidInput("Not a time: " + value);
                }
            }
        }
    }

    // ---- messages

    private JsonObject messageJson(JsonObject message) {
        JsonObject json = new JsonObject();
        json.addProperty("id", message.get("id").getAsInt());
        json.addProperty("guide", message.get("guide").getAsInt());
        json.addProperty("inbox", StandInData.integer(message, "inbox"));
        json.addProperty("title", StandInData.str(message, "title"));
        json.addProperty("message", StandInData.str(message, "message"));
        json.addProperty("scheduled_send_time", StandInData.str(message, "sendTime"));
        json.addProperty("is_push_notification", StandInData.bool(message, "push"));
        boolean sent = !Instant.parse(message.get("sendTime").getAsString()).isAfter(Instant.now());
        json.addProperty("push_notification_sent", sent && StandInData.bool(message, "push"));
        json.addProperty("sent", sent);
        return json;
    }

    private Res messages(Req r) {
        JsonObject guide = adminGuide(r, r.qInt("guide"));
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject message : data.messages.values()) {
            if (message.get("guide").getAsInt() == StandInData.id(guide)) {
                list.add(messageJson(message));
            }
        }
        list.sort(Comparator.comparing((JsonObject message) -> message.get("scheduled_send_time").getAsString()).reversed());
        return page(r, list);
    }

    private void applyMessage(JsonObject message, JsonObject body, ZoneId zone) {
        if (has(body, "title")) {
            message.addProperty("title", first(body, "title"));
        }
        if (has(body, "message")) {
            message.addProperty("message", first(body, "message"));
        }
        if (has(body, "inbox")) {
            message.addProperty("inbox", body.get("inbox").isJsonNull() ? null : body.get("inbox").getAsInt());
        }
        if (has(body, "is_push_notification", "isPushNotification")) {
            message.addProperty("push", Boolean.parseBoolean(first(body, "is_push_notification", "isPushNotification")));
        }
        if (has(body, "scheduled_send_time", "scheduledSendTime")) {
            String time = first(body, "scheduled_send_time", "scheduledSendTime");
            message.addProperty("sendTime", StandInData.utc(time == null ? Instant.now() : parseTime(time, zone)));
        }
        String title = StandInData.str(message, "title");
        String text = StandInData.str(message, "message");
        if (title == null || title.trim().isEmpty() || text == null || text.trim().isEmpty()) {
            throw Res.invalidInput("A title and a message are required.");
        }
    }

    /** Without a send time the message is sent at once (and shows in the guide's feed). */
    private Res createMessage(Req r) {
        JsonObject body = r.json();
        String guideId = first(body, "guide", "guide_id");
        JsonObject guide = adminGuide(r, guideId == null ? null : Integer.valueOf(guideId));
        JsonObject message = new JsonObject();
        message.addProperty("id", data.nextIntId());
        message.addProperty("guide", StandInData.id(guide));
        message.addProperty("sendTime", StandInData.utc(Instant.now()));
        applyMessage(message, body, StandInData.zone(guide));
        data.messages.put(message.get("id").getAsInt(), message);
        return Res.json(201, messageJson(message));
    }

    private JsonObject adminMessage(Req r) {
        JsonObject message = data.messages.get(r.intGroup(1));
        if (message == null) {
            throw Res.notFound("Message " + r.group(1));
        }
        adminGuide(r, message.get("guide").getAsInt());
        return message;
    }

    /** Only fields sent change; a message already sent cannot change. */
    private Res updateMessage(Req r) {
        JsonObject message = adminMessage(r);
        if (!Instant.parse(message.get("sendTime").getAsString()).isAfter(Instant.now())) {
            throw Res.invalidInput("The message was sent already.");
        }
        JsonObject changed = message.deepCopy();
        applyMessage(changed, r.json(), StandInData.zone(data.guide(message.get("guide").getAsInt())));
        data.messages.put(r.intGroup(1), changed);
        return Res.json(messageJson(changed));
    }

    private Res deleteMessage(Req r) {
        adminMessage(r);
        data.messages.remove(r.intGroup(1));
        return Res.empty(204);
    }

    // ---- sessions

    private JsonObject translatable(String text) {
        JsonObject field = new JsonObject();
        field.addProperty("en", text);
        return field;
    }

    private JsonObject sessionJson(JsonObject guide, JsonObject session) {
        ZoneId zone = StandInData.zone(guide);
        JsonObject json = new JsonObject();
        json.addProperty("id", session.get("id").getAsInt());
        json.addProperty("guide", StandInData.id(guide));
        json.add("name", translatable(StandInData.str(session, "name")));
        json.add("description_html", translatable(StandInData.str(session, "description")));
        json.addProperty("start_time", StandInData.utc(LocalDateTime.parse(session.get("start").getAsString()).atZone(zone).toInstant()));
        String end = StandInData.str(session, "end", session.get("start").getAsString());
        json.addProperty("end_time", StandInData.utc(LocalDateTime.parse(end).atZone(zone).toInstant()));
        json.addProperty("all_day", StandInData.bool(session, "allDay"));
        json.add("locations", StandInData.ids(StandInData.longs(session, "locations")));
        json.add("tracks", StandInData.ids(StandInData.longs(session, "tracks")));
        json.addProperty("rank", session.has("rank") ? session.get("rank").getAsInt() : 0);
        json.addProperty("last_updated", StandInData.str(session, "lastUpdated"));
        return json;
    }

    /** Sessions starting between min_start_time and max_start_time, or whose name holds "search". */
    private Res sessions(Req r) {
        JsonObject guide = adminGuide(r, r.qInt("guide"));
        ZoneId zone = StandInData.zone(guide);
        Instant min = r.q("min_start_time") == null ? null : parseTime(r.q("min_start_time"), zone);
        Instant max = r.q("max_start_time") == null ? null : parseTime(r.q("max_start_time"), zone);
        String search = r.q("search") == null ? null : r.q("search").toLowerCase(Locale.ROOT);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject session : StandInData.list(guide, "sessions")) {
            if (StandInData.bool(session, "deleted")) {
                continue;
            }
            Instant start = LocalDateTime.parse(session.get("start").getAsString()).atZone(zone).toInstant();
            if ((min != null && start.isBefore(min)) || (max != null && start.isAfter(max))
                    || (search != null && !StandInData.str(session, "name", "").toLowerCase(Locale.ROOT).contains(search))) {
                continue;
            }
            list.add(sessionJson(guide, session));
        }
        list.sort(Comparator.comparing((JsonObject s) -> s.get("start_time").getAsString())
                .thenComparingInt(s -> s.get("rank").getAsInt())
                .thenComparing(s -> s.get("end_time").getAsString())
                .thenComparing(s -> s.getAsJsonObject("name").get("en").getAsString())
                .thenComparing(Comparator.comparingInt((JsonObject s) -> s.get("id").getAsInt()).reversed()));
        return page(r, list);
    }

    private JsonObject adminSession(Req r) {
        JsonObject guide = data.guideOfSession(r.intGroup(1));
        adminGuide(r, StandInData.id(guide));
        return data.session(r.intGroup(1));
    }

    /** Changes only the fields sent, in the guide's unpublished data. */
    private Res updateSession(Req r) {
        JsonObject session = adminSession(r);
        JsonObject guide = data.guideOfSession(r.intGroup(1));
        ZoneId zone = StandInData.zone(guide);
        JsonObject body = r.json();
        data.record("session-edit", body.deepCopy());
        if (body.has("name") && body.get("name").isJsonObject()) {
            String name = StandInData.str(body.getAsJsonObject("name"), "en");
            if (name == null || name.trim().isEmpty()) {
                throw Res.invalidInput("The name is required.");
            }
            session.addProperty("name", name);
        }
        if (body.has("description_html") && body.get("description_html").isJsonObject()) {
            session.addProperty("description", StandInData.str(body.getAsJsonObject("description_html"), "en"));
        }
        for (String[] time : new String[][]{{"start_time", "start"}, {"end_time", "end"}}) {
            if (body.has(time[0]) && !body.get(time[0]).isJsonNull()) {
                session.addProperty(time[1], StandInData.LOCAL.format(LocalDateTime.ofInstant(parseTime(body.get(time[0]).getAsString(), zone), zone)));
            }
        }
        if (body.has("all_day")) {
            session.addProperty("allDay", body.get("all_day").getAsBoolean());
        }
        if (body.has("locations") && body.get("locations").isJsonArray()) {
            for (JsonElement location : body.getAsJsonArray("locations")) {
                location(guide, location.getAsInt());
            }
            session.add("locations", body.get("locations").deepCopy());
        }
        session.addProperty("lastUpdated", StandInData.utc(Instant.now()));
        guide.addProperty("unpublishedChanges", true);
        return Res.json(sessionJson(guide, session));
    }

    private Res deleteSession(Req r) {
        JsonObject session = adminSession(r);
        session.addProperty("deleted", true);
        data.guideOfSession(r.intGroup(1)).addProperty("unpublishedChanges", true);
        return Res.empty(204);
    }

    // ---- locations

    private static JsonObject location(JsonObject guide, int id) {
        for (JsonObject location : StandInData.list(guide, "locations")) {
            if (location.get("id").getAsInt() == id) {
                return location;
            }
        }
        throw Res.notFound("Location " + id);
    }

    private JsonObject locationJson(JsonObject guide, JsonObject location) {
        JsonObject address = new JsonObject();
        address.addProperty("address", StandInData.str(location, "address", StandInData.str(guide.getAsJsonObject("venue"), "name")));
        JsonObject json = new JsonObject();
        json.addProperty("id", location.get("id").getAsInt());
        json.addProperty("guide", StandInData.id(guide));
        json.add("name", translatable(StandInData.str(location, "name")));
        json.addProperty("location_type", StandInData.str(location, "locType"));
        json.add("latitude", location.get("latitude"));
        json.add("longitude", location.get("longitude"));
        json.add("address", address);
        return json;
    }

    private Res locations(Req r) {
        JsonObject guide = adminGuide(r, r.qInt("guide"));
        String search = r.q("search") == null ? null : r.q("search").toLowerCase(Locale.ROOT);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject location : StandInData.list(guide, "locations")) {
            if (search == null || StandInData.str(location, "name", "").toLowerCase(Locale.ROOT).contains(search)) {
                list.add(locationJson(guide, location));
            }
        }
        list.sort(Comparator.comparing(location -> location.getAsJsonObject("name").get("en").getAsString()));
        return page(r, list);
    }

    private Res location(Req r) {
        int userId = data.requireUser(r);
        for (JsonObject guide : data.guides.values()) {
            for (JsonObject location : StandInData.list(guide, "locations")) {
                if (location.get("id").getAsInt() == r.intGroup(1)) {
                    if (!data.isAdmin(guide, userId)) {
                        throw Res.noPermission();
                    }
                    return Res.json(locationJson(guide, location));
                }
            }
        }
        throw Res.notFound("Location " + r.group(1));
    }

    // ---- guides

    private JsonObject guideJson(JsonObject guide) {
        JsonObject json = new JsonObject();
        json.addProperty("id", StandInData.id(guide));
        json.addProperty("name", StandInData.str(guide, "name"));
        json.addProperty("product_identifier", StandInData.str(guide, "productIdentifier"));
        json.addProperty("publish_status", StandInData.bool(guide, "unpublishedChanges") ? "unpublished_changes" : "published");
        json.addProperty("subscription_plan_level", StandInData.str(guide, "subscriptionPlanLevel", "Standard"));
        json.addProperty("last_published", StandInData.utc(Instant.ofEpochSecond(guide.get("publishedAt").getAsLong())));
        return json;
    }

    private Res guide(Req r) {
        return Res.json(guideJson(adminGuide(r, r.intGroup(1))));
    }

    /** Publishes the changes: a new guide version that the app's update check then finds. */
    private Res publish(Req r) {
        JsonObject guide = adminGuide(r, r.intGroup(1));
        data.publish(guide, Math.max(Instant.now().getEpochSecond(), guide.get("publishedAt").getAsLong() + 1), true);
        return Res.json(guideJson(guide));
    }
}
