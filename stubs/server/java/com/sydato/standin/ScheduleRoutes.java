// Stands in for the app's REST server (not available here): registration for limited sessions,
// their figures, the connections attending sessions, and the My Schedule and to-do syncs.
package com.sydato.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class ScheduleRoutes {

    private final StandInData data;

    ScheduleRoutes(StandInData data) {
        this.data = data;
    }

    void register(StandInServer server) {
        server.route("POST", "/service/v2/register-for-session/", this::registerForSession);
        server.route("GET", "/ua/v2/limited_event/(\\d+)/", r -> Res.json(limitedEvent(data.session(r.intGroup(1)), data.userOf(r))));
        server.route("GET", "/ua/v2/schedule_connections/", this::scheduleConnections);
        server.route("GET", "/ua/v2/event-connections/(\\d+)/", this::eventConnections);
        server.route("GET", "/ua/v2/my-schedule-items/", this::syncDown);
        server.route("POST", "/ua/v2/my-schedule-items/", this::syncUp);
        server.route("GET", "/ua/v2/todo-items/", this::todoSyncDown);
        server.route("POST", "/ua/v2/todo-items/", this::todoSyncUp);
    }

    private static Instant instant(JsonObject guide, String localTime) {
        return localTime == null ? null : LocalDateTime.parse(localTime).atZone(StandInData.zone(guide)).toInstant();
    }

    /**
     * Registers the user, or puts them on the waitlist when the session is full and they asked for
     * it; refused before registration opens, once the session started, when full, or (unless told
     * to ignore them) when it overlaps sessions of the user's schedule.
     */
    private Res registerForSession(Req r) {
        int userId = data.requireUser(r);
        JsonObject body = r.json();
        if (!body.has("event_id")) {
            throw Res.invalidInput("event_id is required.");
        }
        long sessionId = body.get("event_id").getAsLong();
        JsonObject session = data.session(sessionId);
        JsonObject guide = data.guideOfSession(sessionId);
        List<Integer> registered = data.registered.computeIfAbsent(sessionId, k -> new ArrayList<>());
        List<Integer> waitlisted = data.waitlisted.computeIfAbsent(sessionId, k -> new ArrayList<>());
        Integer capacity = StandInData.integer(session, "maxCapacity");
        Instant now = Instant.now();
        List<Long> conflicts = new ArrayList<>();
        String status;
        if (registered.contains(userId)) {
            status = "registered";
        } else if (waitlisted.contains(userId)) {
            status = "waitlisted";
        } else if (session.has("registrationStart") && !session.get("registrationStart").isJsonNull()
                && now.isBefore(instant(guide, session.get("registrationStart").getAsString()))) {
            status = "not_open";
        } else if (!now.isBefore(instant(guide, session.get("start").getAsString()))) {
            status = "closed";
        } else if (!(conflicts = conflicts(userId, guide, session)).isEmpty() && !StandInData.bool(body, "ignore_conflicts")) {
            status = "conflict";
        } else if (capacity != null && registered.size() >= capacity) {
            if (StandInData.bool(body, "waitlist") && StandInData.bool(session, "waitlist")) {
                waitlisted.add(userId);
                data.putScheduleItem(userId, sessionId, guide, 2);
                status = "waitlisted";
            } else {
                status = "full";
            }
        } else {
            registered.add(userId);
            data.putScheduleItem(userId, sessionId, guide, 1);
            status = "registered";
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("status", status);
        answer.add("conflicts", StandInData.ids(conflicts));
        answer.addProperty("max_capacity", capacity);
        answer.addProperty("registered_users", registered.size());
        answer.addProperty("waitlist", StandInData.bool(session, "waitlist"));
        return Res.json(answer);
    }

    /** Sessions of the user's schedule in this guide whose times overlap the session's. */
    private List<Long> conflicts(int userId, JsonObject guide, JsonObject session) {
        List<Long> result = new ArrayList<>();
        Instant start = instant(guide, session.get("start").getAsString());
        Instant end = session.has("end") ? instant(guide, session.get("end").getAsString()) : start;
        for (JsonObject item : data.scheduleItems.getOrDefault(userId, Map.of()).values()) {
            long otherId = item.get("id").getAsLong();
            Integer status = StandInData.integer(item, "status");
            if (otherId == session.get("id").getAsLong() || StandInData.bool(item, "hidden") || (status != null && status < 0)
                    || item.get("guide_id").getAsInt() != StandInData.id(guide)) {
                continue;
            }
            JsonObject other;
            try {
                other = data.session(otherId);
            } catch (Res.HttpError e) {
                continue;
            }
            Instant otherStart = instant(guide, other.get("start").getAsString());
            Instant otherEnd = other.has("end") ? instant(guide, other.get("end").getAsString()) : otherStart;
            if (otherStart.isBefore(end) && start.isBefore(otherEnd)) {
                result.add(otherId);
            }
        }
        return result;
    }

    /** The session's figures and, for a signed-in user, their connections who have it in their schedule. */
    private JsonObject limitedEvent(JsonObject session, Integer viewer) {
        long sessionId = session.get("id").getAsLong();
        JsonArray attending = new JsonArray();
        if (viewer != null) {
            for (int userId : connectionsAttending(viewer, sessionId)) {
                attending.add(String.valueOf(userId));
            }
        }
        JsonObject json = new JsonObject();
        json.addProperty("id", sessionId);
        json.addProperty("max_capacity", StandInData.integer(session, "maxCapacity"));
        json.addProperty("registered_users", data.registered.getOrDefault(sessionId, List.of()).size());
        json.addProperty("waitlist", StandInData.bool(session, "waitlist"));
        json.add("connections_attending_event", attending);
        return json;
    }

    private List<Integer> connectionsAttending(int viewer, long sessionId) {
        List<Integer> result = new ArrayList<>();
        for (Map.Entry<Integer, Map<Long, JsonObject>> schedule : data.scheduleItems.entrySet()) {
            JsonObject item = schedule.getValue().get(sessionId);
            Integer status = item == null ? null : StandInData.integer(item, "status");
            if (schedule.getKey() != viewer && item != null && !StandInData.bool(item, "hidden") && (status == null || status > 0)
                    && data.connected(viewer, schedule.getKey())) {
                result.add(schedule.getKey());
            }
        }
        return result;
    }

    private Res scheduleConnections(Req r) {
        int viewer = data.requireUser(r);
        JsonObject guide = data.guide(r.qInt("guide") == null ? -1 : r.qInt("guide"));
        JsonArray objects = new JsonArray();
        for (JsonObject session : StandInData.list(guide, "sessions")) {
            if (!StandInData.bool(session, "deleted")) {
                objects.add(limitedEvent(session, viewer));
            }
        }
        JsonObject meta = new JsonObject();
        meta.addProperty("limit", 0);
        meta.addProperty("total_count", objects.size());
        JsonObject body = new JsonObject();
        body.add("meta", meta);
        body.add("objects", objects);
        return Res.json(body);
    }

    private Res eventConnections(Req r) {
        int viewer = data.requireUser(r);
        long sessionId = data.session(r.intGroup(1)).get("id").getAsLong();
        JsonArray users = new JsonArray();
        for (int userId : connectionsAttending(viewer, sessionId)) {
            users.add(data.userJson(userId, viewer));
        }
        JsonObject body = new JsonObject();
        body.add("objects", users);
        return Res.json(body);
    }

    /** The user's My Schedule items changed after version "since", and the current version. */
    private Res syncDown(Req r) {
        int userId = data.requireUser(r);
        long since = r.q("since") == null ? 0 : Long.parseLong(r.q("since"));
        JsonArray items = new JsonArray();
        for (JsonObject item : data.scheduleItems.getOrDefault(userId, Map.of()).values()) {
            if (item.get("version").getAsLong() > since) {
                items.add(item.deepCopy());
            }
        }
        JsonObject body = new JsonObject();
        body.addProperty("version", data.scheduleVersion);
        body.add("items", items);
        return Res.json(body);
    }

    /**
     * Stores the items the app changed. An item hidden or with status -2 (unregister) gives up its
     * place in a limited session, which moves the first on the waitlist up.
     */
    private Res syncUp(Req r) {
        int userId = data.requireUser(r);
        JsonArray stored = new JsonArray();
        for (JsonElement element : r.json().has("items") ? r.json().getAsJsonArray("items") : new JsonArray()) {
            JsonObject sent = element.getAsJsonObject();
            long sessionId = sent.get("id").getAsLong();
            JsonObject guide = data.guideOfSession(sessionId);
            Integer status = StandInData.integer(sent, "status");
            boolean leaving = StandInData.bool(sent, "hidden") || (status != null && status == -2);
            if (leaving) {
                release(sessionId, userId, guide);
            }
            JsonObject item = data.putScheduleItem(userId, sessionId, guide, leaving ? status : keepStatus(userId, sessionId, status));
            item.add("hidden", sent.has("hidden") ? sent.get("hidden") : item.get("hidden"));
            item.add("prior", sent.has("prior") ? sent.get("prior") : item.get("prior"));
            if (sent.has("edited") && !sent.get("edited").isJsonNull()) {
                item.add("edited", sent.get("edited"));
            }
            stored.add(item.deepCopy());
        }
        JsonObject body = new JsonObject();
        body.addProperty("version", data.scheduleVersion);
        body.add("items", stored);
        return Res.json(body);
    }

    /** A registration the server holds wins over the status the app sent. */
    private Integer keepStatus(int userId, long sessionId, Integer sent) {
        if (data.registered.getOrDefault(sessionId, List.of()).contains(userId)) {
            return 1;
        }
        if (data.waitlisted.getOrDefault(sessionId, List.of()).contains(userId)) {
            return 2;
        }
        return sent;
    }

    private void release(long sessionId, int userId, JsonObject guide) {
        List<Integer> registered = data.registered.getOrDefault(sessionId, new ArrayList<>());
        List<Integer> waitlisted = data.waitlisted.getOrDefault(sessionId, new ArrayList<>());
        boolean hadPlace = registered.remove((Integer) userId);
        waitlisted.remove((Integer) userId);
        if (hadPlace && !waitlisted.isEmpty()) {
            int next = waitlisted.remove(0);
            registered.add(next);
            data.putScheduleItem(next, sessionId, guide, 1);
        }
    }

    /** The user's to-do lists (by id, the guide's) and items (by guid) changed after "since". */
    private Res todoSyncDown(Req r) {
        int userId = data.requireUser(r);
        long since = r.q("since") == null ? 0 : Long.parseLong(r.q("since"));
        JsonArray lists = new JsonArray();
        for (JsonObject list : data.todoLists.getOrDefault(userId, Map.of()).values()) {
            if (list.get("version").getAsLong() > since) {
                lists.add(list.deepCopy());
            }
        }
        JsonArray items = new JsonArray();
        for (JsonObject item : data.todoItems.getOrDefault(userId, Map.of()).values()) {
            if (item.get("version").getAsLong() > since) {
                items.add(item.deepCopy());
            }
        }
        JsonObject body = new JsonObject();
        body.addProperty("version", data.todoVersion);
        body.add("lists", lists);
        body.add("items", items);
        return Res.json(body);
    }

    /** Stores the lists and items the app changed, each as sent, under a new version. */
    private Res todoSyncUp(Req r) {
        int userId = data.requireUser(r);
        JsonObject body = r.json();
        JsonArray lists = new JsonArray();
        for (JsonObject list : StandInData.list(body, "lists")) {
            if (!list.has("id") || list.get("id").isJsonNull()) {
                throw Res.invalidInput("A list needs its id.");
            }
            JsonObject stored = list.deepCopy();
            stored.addProperty("version", ++data.todoVersion);
            data.todoLists.computeIfAbsent(userId, k -> new java.util.TreeMap<>()).put(list.get("id").getAsLong(), stored);
            lists.add(stored.deepCopy());
        }
        JsonArray items = new JsonArray();
        for (JsonObject item : StandInData.list(body, "items")) {
            String guid = StandInData.str(item, "guid");
            if (guid == null) {
                throw Res.invalidInput("An item needs its guid.");
            }
            JsonObject stored = item.deepCopy();
            stored.addProperty("version", ++data.todoVersion);
            data.todoItems.computeIfAbsent(userId, k -> new java.util.LinkedHashMap<>()).put(guid, stored);
            items.add(stored.deepCopy());
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("version", data.todoVersion);
        answer.add("lists", lists);
        answer.add("items", items);
        return Res.json(answer);
    }
}
