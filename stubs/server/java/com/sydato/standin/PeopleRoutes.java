// Stands in for the app's REST server (not available here): check-in to a guide, its attendees,
// connections between users and their invitations, and a user's activity alerts.
package com.sydato.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.util.Iterator;
import java.util.List;

final class PeopleRoutes {

    private final StandInData data;

    PeopleRoutes(StandInData data) {
        this.data = data;
    }

    void register(StandInServer server) {
        server.route("POST", "/ua/v1/attendance/(\\d+)/", this::setAttendance);
        server.route("GET", "/ua/v1/attendance/(\\d+)/", this::getAttendance);
        server.route("GET", "/ua/v1/guide/(\\d+)/attendees/", this::attendees);
        server.route("GET", "/api/user-connections/", this::connections);
        server.route("DELETE", "/api/user-connections/(\\d+)/", this::removeConnection);
        server.route("GET", "/api/connection-invitations/", this::invitations);
        server.route("POST", "/api/connection-invitations/", this::invite);
        server.route("POST", "/api/connection-invitations/(\\d+)/accept/", this::accept);
        server.route("DELETE", "/api/connection-invitations/(\\d+)/", this::cancel);
        server.route("GET", "/api/user/(\\d+)/app-activity-feed/", this::activity);
    }

    private Res setAttendance(Req r) {
        int userId = data.requireUser(r);
        JsonObject guide = data.guide(r.intGroup(1));
        String attending = r.q("attending");
        if (attending == null) {
            throw Res.invalidInput("attending is required.");
        }
        if (Boolean.parseBoolean(attending)) {
            data.attendees(StandInData.id(guide)).add(userId);
        } else {
            data.attendees(StandInData.id(guide)).remove(userId);
        }
        data.attendanceTimes.put(StandInData.id(guide) + "|" + userId, StandInData.utc(Instant.now()));
        return Res.json(new JsonObject());
    }

    private Res getAttendance(Req r) {
        int userId = data.requireUser(r);
        JsonObject attendance = new JsonObject();
        attendance.addProperty("attending", data.attendees(StandInData.id(data.guide(r.intGroup(1)))).contains(userId));
        JsonObject body = new JsonObject();
        body.add("data", attendance);
        return Res.json(body);
    }

    /** The users checked in to the guide; with "since", those changed or checked in after it. */
    private Res attendees(Req r) {
        int guideId = StandInData.id(data.guide(r.intGroup(1)));
        Integer viewer = data.userOf(r);
        long since = r.q("since") == null ? 0 : Long.parseLong(r.q("since"));
        if (since > 100000000000L) {
            since /= 1000;
        }
        JsonArray users = new JsonArray();
        for (int userId : data.attendees(guideId)) {
            JsonObject user = data.users.get(userId);
            if (user == null || StandInData.bool(user, "deleted")) {
                continue;
            }
            String checkedIn = data.attendanceTimes.get(guideId + "|" + userId);
            long changed = Math.max(user.has("updated") ? user.get("updated").getAsLong() : 0,
                    checkedIn == null ? 0 : Instant.parse(checkedIn).getEpochSecond());
            if (since <= 0 || changed > since) {
                users.add(data.userJson(userId, viewer));
            }
        }
        JsonObject body = new JsonObject();
        body.add("data", users);
        return Res.json(body);
    }

    private JsonObject connectionGuide(Integer guideId) {
        JsonObject guide = guideId == null ? null : data.guides.get(guideId);
        JsonObject json = new JsonObject();
        json.addProperty("id", guideId == null ? null : String.valueOf(guideId));
        json.addProperty("name", StandInData.str(guide, "name"));
        return json;
    }

    private JsonObject connectionJson(JsonObject connection, int viewer) {
        List<Long> pair = StandInData.longs(connection, "users");
        int other = (int) (pair.get(0) == viewer ? pair.get(1) : pair.get(0)).longValue();
        JsonObject json = new JsonObject();
        json.addProperty("id", connection.get("id").getAsLong());
        json.add("connection_guide", connectionGuide(StandInData.integer(connection, "guide")));
        json.add("connection_user", data.userJson(other, viewer));
        return json;
    }

    private JsonObject invitationJson(JsonObject invitation, int viewer) {
        JsonObject json = new JsonObject();
        json.addProperty("id", invitation.get("id").getAsLong());
        json.add("inviter", data.userJson(invitation.get("inviter").getAsInt(), viewer));
        json.add("invitee", data.userJson(invitation.get("invitee").getAsInt(), viewer));
        json.add("connection_guide", connectionGuide(StandInData.integer(invitation, "guide")));
        return json;
    }

    private Res connections(Req r) {
        int viewer = data.requireUser(r);
        Integer guide = r.qInt("guide");
        JsonArray list = new JsonArray();
        for (JsonObject connection : data.connections.values()) {
            if (StandInData.longs(connection, "users").contains((long) viewer)
                    && (guide == null || guide.equals(StandInData.integer(connection, "guide")))) {
                list.add(connectionJson(connection, viewer));
            }
        }
        return Res.json(list);
    }

    private Res removeConnection(Req r) {
        int viewer = data.requireUser(r);
        JsonObject connection = data.connections.get((long) r.intGroup(1));
        if (connection == null || !StandInData.longs(connection, "users").contains((long) viewer)) {
            throw Res.notFound("Connection " + r.group(1));
        }
        data.connections.remove((long) r.intGroup(1));
        return Res.empty(204);
    }

    /** The invitations the user sent or received. */
    private Res invitations(Req r) {
        int viewer = data.requireUser(r);
        Integer guide = r.qInt("guide");
        JsonArray list = new JsonArray();
        for (JsonObject invitation : data.invitations.values()) {
            boolean mine = invitation.get("inviter").getAsInt() == viewer || invitation.get("invitee").getAsInt() == viewer;
            if (mine && (guide == null || guide.equals(StandInData.integer(invitation, "guide")))) {
                list.add(invitationJson(invitation, viewer));
            }
        }
        return Res.json(list);
    }

    /** Body: the invitee ("invitee", "invitee_id" or "user") and the guide ("guide" or "guide_id"). */
    private Res invite(Req r) {
        int viewer = data.requireUser(r);
        JsonObject body = r.json();
        Integer invitee = firstInt(body, "invitee", "invitee_id", "user", "user_id");
        Integer guide = firstInt(body, "guide", "guide_id", "connection_guide");
        if (invitee == null || invitee == viewer) {
            throw Res.invalidInput("An invitee other than the user is required.");
        }
        data.user(invitee);
        if (data.connected(viewer, invitee)) {
            throw new Res.HttpError(409, 6, "Already connected.");
        }
        for (JsonObject invitation : data.invitations.values()) {
            int from = invitation.get("inviter").getAsInt();
            int to = invitation.get("invitee").getAsInt();
            if ((from == viewer && to == invitee) || (from == invitee && to == viewer)) {
                throw new Res.HttpError(409, 6, "An invitation between these users is pending.");
            }
        }
        JsonObject invitation = new JsonObject();
        invitation.addProperty("id", data.nextId());
        invitation.addProperty("inviter", viewer);
        invitation.addProperty("invitee", invitee);
        invitation.addProperty("guide", guide);
        data.invitations.put(invitation.get("id").getAsLong(), invitation);
        return Res.json(201, invitationJson(invitation, viewer));
    }

    private static Integer firstInt(JsonObject body, String... keys) {
        for (String key : keys) {
            if (body.has(key) && !body.get(key).isJsonNull()) {
                return body.get(key).isJsonObject() ? StandInData.integer(body.getAsJsonObject(key), "id") : body.get(key).getAsInt();
            }
        }
        return null;
    }

    /** Only the invitee accepts; the invitation becomes a connection. */
    private Res accept(Req r) {
        int viewer = data.requireUser(r);
        JsonObject invitation = data.invitations.get((long) r.intGroup(1));
        if (invitation == null || invitation.get("invitee").getAsInt() != viewer) {
            throw Res.notFound("Invitation " + r.group(1));
        }
        data.invitations.remove((long) r.intGroup(1));
        JsonObject connection = new JsonObject();
        connection.addProperty("id", data.nextId());
        JsonArray pair = new JsonArray();
        pair.add(invitation.get("inviter").getAsInt());
        pair.add(viewer);
        connection.add("users", pair);
        connection.add("guide", invitation.get("guide"));
        data.connections.put(connection.get("id").getAsLong(), connection);
        return Res.json(connectionJson(connection, viewer));
    }

    private Res cancel(Req r) {
        int viewer = data.requireUser(r);
        JsonObject invitation = data.invitations.get((long) r.intGroup(1));
        if (invitation == null || (invitation.get("inviter").getAsInt() != viewer && invitation.get("invitee").getAsInt() != viewer)) {
            throw Res.notFound("Invitation " + r.group(1));
        }
        data.invitations.remove((long) r.intGroup(1));
        return Res.empty(204);
    }

    /** The user's alerts, newest first, with the number unread; reading them marks them read. */
    private Res activity(Req r) {
        int viewer = data.requireUser(r);
        if (r.intGroup(1) != viewer) {
            throw Res.noPermission();
        }
        List<JsonObject> events = data.activityEvents.getOrDefault(viewer, List.of());
        JsonArray results = new JsonArray();
        int unread = 0;
        for (JsonObject event : events) {
            results.add(event.deepCopy());
            if (!StandInData.bool(event, "read")) {
                unread++;
            }
        }
        for (Iterator<JsonObject> it = events.iterator(); it.hasNext(); ) {
            it.next().addProperty("read", true);
        }
        JsonObject body = new JsonObject();
        body.add("results", results);
        body.addProperty("num_unread", unread);
        return Res.json(body);
    }
}
