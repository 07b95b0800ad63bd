// Stands in for the app's REST server (not available here): a guide's activity feed, posts and
// comments, likes and who liked, photo albums and uploads, and reports.
package com.sydato.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Instant;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Serves the feed, comment, like, photo and report routes that register binds on the given server,
 * with every handler reading and changing the shared StandInData. Likes are kept as
 * "liker|content_type|object_id" strings, where the liker is "u" plus a user id or "d" plus the
 * X-GB-UID device id. Counts and "who liked" lists are found by scanning those strings. Comments
 * without a contentType are feed posts, and the others are replies to the object they name. feed
 * sorts posts and already-sent admin messages newest first, then inserts the check-in, latest
 * check-in and session cards at fixed positions and appends the sponsor cards. New likes, replies
 * and user tags add activity events for the affected user, deleting a comment also removes its
 * replies recursively, and deleting a photo drops the posts that carry it.
 */
final class FeedRoutes {

    private static final int PAGE_SIZE = 20;

    private final StandInData data;

    FeedRoutes(StandInData data) {
        this.data = data;
    }

    void register(StandInServer server) {
        server.route("GET", "/api/feed/([^/]+)/", this::feed);
        server.route("GET", "/api/sub-comments/([^/]+)/([^/]+)/(\\d+)/", this::subComments);
        server.route("GET", "/api/comment-discussions/([^/]+)/([^/]+)/(\\d+)/", this::discussion);
        server.route("POST", "/api/comments/", this::createComment);
        server.route("DELETE", "/api/comments/(\\d+)/", this::deleteComment);
        server.route("POST", "/api/comments/(\\d+)/report/", this::reportComment);
        server.route("GET", "/ua/v2/user-likes/", this::likes);
        server.route("GET", "/ua/v2/user-likes/(\\d+)", this::like);
        server.route("PATCH", "/ua/v2/user-likes/", this::setLike);
        server.route("GET", "/api/who-liked-object/([^/]+)/([^/]+)/(\\d+)/", this::whoLiked);
        server.route("GET", "/service/v2/guides/([^/]+)/photos/", this::album);
        server.route("POST", "/service/v2/guides/([^/]+)/photos/upload/", this::uploadPhoto);
        server.route("POST", "/service/v2/guides/([^/]+)/photos/report/(\\d+)/", this::reportPhoto);
        server.route("DELETE", "/api/photos/(\\d+)/", this::deletePhoto);
        server.route("POST", "/api/photos/create-photo-for-feed/", this::photoPost);
    }

    // ---- likes

    /** Likes are the signed-in user's, or the device's (X-GB-UID) when signed out. */
    private String liker(Req r) {
        Integer user = data.userOf(r);
        if (user != null) {
            return "u" + user;
        }
        String device = r.header("X-GB-UID");
        if (device == null || device.isEmpty()) {
            throw Res.notAuthorized();
        }
        return "d" + device;
    }

    private int likeCount(String contentType, int objectId) {
        int count = 0;
        for (String like : data.likes) {
            if (like.endsWith("|" + contentType + "|" + objectId)) {
                count++;
            }
        }
        return count;
    }

    private boolean liked(Integer viewer, String contentType, int objectId) {
        return viewer != null && data.likes.contains("u" + viewer + "|" + contentType + "|" + objectId);
    }

    private static JsonObject likeJson(String contentType, int objectId, boolean liked) {
        JsonObject like = new JsonObject();
        like.addProperty("object_id", objectId);
        like.addProperty("content_type", contentType);
        like.addProperty("liked", liked);
        return like;
    }

    private Res likes(Req r) {
        String liker = liker(r);
        JsonArray objects = new JsonArray();
        for (String like : data.likes) {
            String[] parts = like.split("\\|");
            if (parts[0].equals(liker)) {
                objects.add(likeJson(parts[1], Integer.parseInt(parts[2]), true));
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

    /** The liker's like of the object with this id, of whatever content type. */
    private Res like(Req r) {
        String liker = liker(r);
        for (String like : data.likes) {
            String[] parts = like.split("\\|");
            if (parts[0].equals(liker) && parts[2].equals(r.group(1))) {
                return Res.json(likeJson(parts[1], Integer.parseInt(parts[2]), true));
            }
        }
        throw Res.notFound("Like " + r.group(1));
    }

    private Res setLike(Req r) {
        String liker = liker(r);
        JsonObject body = r.json();
        String contentType = StandInData.str(body, "content_type");
        if (contentType == null || !body.has("object_id")) {
            throw Res.invalidInput("object_id and content_type are required.");
        }
        int objectId = body.get("object_id").getAsInt();
        String key = liker + "|" + contentType + "|" + objectId;
        if (StandInData.bool(body, "liked")) {
            if (data.likes.add(key) && liker.startsWith("u")) {
                int author = authorOf(contentType, objectId);
                if (author > 0) {
                    data.addActivityEvent(author, Integer.parseInt(liker.substring(1)), "user_liked_content", contentType, objectId, guideOf(contentType, objectId));
                }
            }
        } else {
            data.likes.remove(key);
        }
        return Res.json(likeJson(contentType, objectId, StandInData.bool(body, "liked")));
    }

    private Res whoLiked(Req r) {
        Integer viewer = data.userOf(r);
        String suffix = "|" + r.group(2) + "|" + r.group(3);
        List<Integer> users = new ArrayList<>();
        for (String like : data.likes) {
            if (like.startsWith("u") && like.endsWith(suffix)) {
                users.add(Integer.parseInt(like.substring(1, like.indexOf('|'))));
            }
        }
        users.sort(Integer::compare);
        int page = r.qInt("page") == null ? 1 : Math.max(1, r.qInt("page"));
        JsonArray results = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(users.size(), page * PAGE_SIZE); i++) {
            results.add(data.userJson(users.get(i), viewer));
        }
        JsonObject body = new JsonObject();
        body.addProperty("count", users.size());
        body.addProperty("next", page * PAGE_SIZE < users.size() ? data.baseUrl + r.path + "?page=" + (page + 1) : null);
        body.addProperty("previous", page > 1 ? data.baseUrl + r.path + "?page=" + (page - 1) : null);
        body.add("results", results);
        return Res.json(body);
    }

    private int authorOf(String contentType, int objectId) {
        if ("comment".equals(contentType) && data.comments.containsKey(objectId)) {
            return data.comments.get(objectId).get("author").getAsInt();
        }
        if (("album_photo".equals(contentType) || "photo".equals(contentType)) && data.photos.containsKey(objectId)) {
            return data.photos.get(objectId).get("author").getAsInt();
        }
        return -1;
    }

    private JsonObject guideOf(String contentType, int objectId) {
        Integer guideId = null;
        if ("comment".equals(contentType) && data.comments.containsKey(objectId)) {
            guideId = data.comments.get(objectId).get("guide").getAsInt();
        } else if (data.photos.containsKey(objectId)) {
            guideId = data.photos.get(objectId).get("guide").getAsInt();
        }
        return guideId == null ? null : data.guides.get(guideId);
    }

    // ---- cards

    private JsonObject tagsJson(JsonObject comment) {
        JsonObject tags = new JsonObject();
        for (JsonObject tag : StandInData.list(comment, "tags")) {
            tags.add("<@" + tag.get("content_type").getAsString() + ":" + tag.get("object_id").getAsLong() + ">", tag.deepCopy());
        }
        return tags;
    }

    private JsonObject photoJson(int photoId) {
        JsonObject photo = data.photos.get(photoId);
        JsonObject image = new JsonObject();
        image.addProperty("medium_url", photoUrl(photoId, "medium"));
        image.addProperty("large_url", photoUrl(photoId, "large"));
        JsonObject json = new JsonObject();
        json.addProperty("id", photoId);
        json.addProperty("album", photo.get("album").getAsInt());
        json.addProperty("url", photoUrl(photoId, "large"));
        json.addProperty("like_count", likeCount("photo", photoId) + likeCount("album_photo", photoId));
        json.add("image", image);
        return json;
    }

    private String photoUrl(int photoId, String size) {
        return data.baseUrl + "/media/photos/" + photoId + "/" + size + ".jpg";
    }

    private List<JsonObject> replies(String contentType, int objectId) {
        List<JsonObject> replies = new ArrayList<>();
        for (JsonObject comment : data.comments.values()) {
            if (contentType.equals(StandInData.str(comment, "contentType")) && objectId == StandInData.integer(comment, "objectId")) {
                replies.add(comment);
            }
        }
        replies.sort(Comparator.comparing(comment -> comment.get("created").getAsString()));
        return replies;
    }

    /** A post or a comment as a feed card; a comment carries the object it answers. */
    private JsonObject postJson(JsonObject comment, Integer viewer) {
        int id = comment.get("id").getAsInt();
        JsonObject card = new JsonObject();
        card.addProperty("card_type", "comment");
        card.addProperty("id", id);
        card.addProperty("text", StandInData.str(comment, "text"));
        card.add("author", data.userJson(comment.get("author").getAsInt(), viewer));
        card.addProperty("created_at", StandInData.str(comment, "created"));
        card.add("photo", comment.has("photo") ? photoJson(comment.get("photo").getAsInt()) : null);
        card.addProperty("like_count", likeCount("comment", id));
        card.addProperty("liked", liked(viewer, "comment", id));
        card.add("tags", tagsJson(comment));
        if (comment.has("contentType") && !comment.get("contentType").isJsonNull()) {
            card.addProperty("object_id", comment.get("objectId").getAsInt());
            card.add("comments", new JsonArray());
        } else {
            JsonArray replies = new JsonArray();
            for (JsonObject reply : replies("comment", id)) {
                replies.add(postJson(reply, viewer));
            }
            card.add("comments", replies);
        }
        card.addProperty("card_hash", "comment:" + id + ":" + card.get("like_count") + ":" + card.getAsJsonArray("comments").size());
        return card;
    }

    private List<JsonObject> posts(int guideId) {
        List<JsonObject> posts = new ArrayList<>();
        for (JsonObject comment : data.comments.values()) {
            if (comment.get("guide").getAsInt() == guideId && (!comment.has("contentType") || comment.get("contentType").isJsonNull())) {
                posts.add(comment);
            }
        }
        return posts;
    }

    /**
     * The guide's feed, newest first: posts and sent admin messages, with the latest check-ins,
     * upcoming and popular sessions and the sponsors among them.
     */
    private Res feed(Req r) {
        JsonObject guide = data.guideByProductIdentifier(r.group(1));
        int guideId = StandInData.id(guide);
        Integer viewer = data.userOf(r);
        List<JsonObject> timed = new ArrayList<>();
        for (JsonObject post : posts(guideId)) {
            timed.add(postJson(post, viewer));
        }
        for (JsonObject message : data.messages.values()) {
            if (message.get("guide").getAsInt() == guideId && !Instant.parse(message.get("sendTime").getAsString()).isAfter(Instant.now())) {
                JsonObject card = new JsonObject();
                card.addProperty("card_type", "admin_post");
                card.addProperty("card_hash", "admin_post:" + message.get("id").getAsInt());
                card.addProperty("id", message.get("id").getAsInt());
                card.addProperty("title", StandInData.str(message, "title"));
                card.addProperty("message", StandInData.str(message, "message"));
                card.addProperty("scheduled_send_time", StandInData.str(message, "sendTime"));
                card.addProperty("created_at", StandInData.str(message, "sendTime"));
                card.addProperty("like_count", 0);
                card.add("comments", new JsonArray());
                card.add("tags", new JsonObject());
                timed.add(card);
            }
        }
        timed.sort(Comparator.comparing((JsonObject card) -> card.get("created_at").getAsString()).reversed());
        List<JsonObject> cards = new ArrayList<>(timed);
        JsonObject checkIns = latestCheckIns(guideId, viewer);
        if (checkIns != null) {
            cards.add(Math.min(1, cards.size()), checkIns);
        }
        // Asks the user to check in to the guide, unless known to be checked in (the app drops the
        // card for its checked-in user).
        if (viewer == null || !data.attendees(guideId).contains(viewer)) {
            JsonObject checkIn = new JsonObject();
            checkIn.addProperty("card_type", "check_in");
            checkIn.addProperty("card_hash", "check_in:" + guideId);
            cards.add(0, checkIn);
        }
        JsonObject upcoming = sessionCard(guide, "upcoming_session");
        if (upcoming != null) {
            cards.add(Math.min(2, cards.size()), upcoming);
        }
        JsonObject popular = sessionCard(guide, "most_popular_session");
        if (popular != null) {
            cards.add(Math.min(4, cards.size()), popular);
        }
        for (JsonObject sponsor : StandInData.list(guide, "sponsors")) {
            JsonObject card = new JsonObject();
            card.addProperty("card_type", "sponsor");
            card.addProperty("card_hash", "sponsor:" + sponsor.get("id").getAsLong());
            card.addProperty("id", sponsor.get("id").getAsInt());
            card.addProperty("name", StandInData.str(sponsor, "name"));
            card.addProperty("title", StandInData.str(sponsor, "title"));
            card.addProperty("text", StandInData.str(sponsor, "text"));
            card.addProperty("url", StandInData.str(sponsor, "url", "").replace("{server}", data.baseUrl));
            card.addProperty("image_url", data.baseUrl + "/service/" + r.group(1) + "/" + StandInData.str(sponsor, "image"));
            card.addProperty("logo_url", data.baseUrl + "/service/" + r.group(1) + "/" + StandInData.str(sponsor, "image"));
            card.addProperty("like_count", 0);
            card.add("comments", new JsonArray());
            card.add("tags", new JsonObject());
            cards.add(card);
        }
        JsonArray list = new JsonArray();
        cards.forEach(list::add);
        JsonObject body = new JsonObject();
        body.add("cards", list);
        return Res.json(body);
    }

    private JsonObject latestCheckIns(int guideId, Integer viewer) {
        List<Map.Entry<String, String>> checkIns = new ArrayList<>();
        for (Map.Entry<String, String> entry : data.attendanceTimes.entrySet()) {
            int userId = Integer.parseInt(entry.getKey().substring(entry.getKey().indexOf('|') + 1));
            if (entry.getKey().startsWith(guideId + "|") && data.attendees(guideId).contains(userId)) {
                checkIns.add(entry);
            }
        }
        if (checkIns.isEmpty()) {
            return null;
        }
        checkIns.sort(Map.Entry.<String, String>comparingByValue().reversed());
        JsonArray attendance = new JsonArray();
        for (Map.Entry<String, String> entry : checkIns.subList(0, Math.min(5, checkIns.size()))) {
            JsonObject item = new JsonObject();
            item.add("user", data.userJson(Integer.parseInt(entry.getKey().substring(entry.getKey().indexOf('|') + 1)), viewer));
            item.addProperty("attending", true);
            item.addProperty("guide_id", guideId);
            item.addProperty("last_updated", entry.getValue());
            attendance.add(item);
        }
        JsonObject card = new JsonObject();
        card.addProperty("card_type", "latest_check_in");
        card.addProperty("card_hash", "latest_check_in:" + checkIns.get(0).getValue());
        card.add("attendance", attendance);
        return card;
    }

    /** The next sessions to start, or those most often in users' schedules; null when there are none. */
    private JsonObject sessionCard(JsonObject guide, String type) {
        List<JsonObject> sessions = new ArrayList<>();
        for (JsonObject session : StandInData.list(guide, "sessions")) {
            boolean upcoming = LocalDateTime.parse(session.get("start").getAsString()).atZone(StandInData.zone(guide)).toInstant().isAfter(Instant.now());
            if (!StandInData.bool(session, "deleted") && (upcoming || !"upcoming_session".equals(type))) {
                sessions.add(session);
            }
        }
        if ("upcoming_session".equals(type)) {
            sessions.sort(Comparator.comparing(session -> session.get("start").getAsString()));
        } else {
            sessions.removeIf(session -> inSchedules(session.get("id").getAsLong()) == 0);
            sessions.sort(Comparator.comparingInt(session -> -inSchedules(session.get("id").getAsLong())));
        }
        if (sessions.isEmpty()) {
            return null;
        }
        JsonArray ids = new JsonArray();
        for (JsonObject session : sessions.subList(0, Math.min(3, sessions.size()))) {
            ids.add(session.get("id").getAsInt());
        }
        JsonObject card = new JsonObject();
        card.addProperty("card_type", type);
        card.addProperty("card_hash", type + ":" + ids);
        card.add("session_ids", ids);
        return card;
    }

    private int inSchedules(long sessionId) {
        int count = 0;
        for (Map<Long, JsonObject> schedule : data.scheduleItems.values()) {
            JsonObject item = schedule.get(sessionId);
            if (item != null && !StandInData.bool(item, "hidden")) {
                count++;
            }
        }
        return count;
    }

    private Res subComments(Req r) {
        data.guideByProductIdentifier(r.group(1));
        Integer viewer = data.userOf(r);
        int objectId = Integer.parseInt(r.group(3));
        JsonArray comments = new JsonArray();
        for (JsonObject reply : replies(r.group(2), objectId)) {
            comments.add(postJson(reply, viewer));
        }
        JsonObject body = new JsonObject();
        body.add("comments", comments);
        body.add("feed_card", "comment".equals(r.group(2)) && data.comments.containsKey(objectId) ? postJson(data.comments.get(objectId), viewer) : null);
        return Res.json(body);
    }

    /** The guide's posts that tag the object, newest first. */
    private Res discussion(Req r) {
        JsonObject guide = data.guideByProductIdentifier(r.group(1));
        Integer viewer = data.userOf(r);
        List<JsonObject> posts = posts(StandInData.id(guide));
        // the path may name the type with its app label ("schedule.session"), the tags without it
        String type = r.group(2).substring(r.group(2).lastIndexOf('.') + 1);
        posts.removeIf(post -> !tagsJson(post).has("<@" + type + ":" + r.group(3) + ">"));
        posts.sort(Comparator.comparing((JsonObject post) -> post.get("created").getAsString()).reversed());
        JsonArray cards = new JsonArray();
        for (JsonObject post : posts) {
            cards.add(postJson(post, viewer));
        }
        JsonObject body = new JsonObject();
        body.add("cards", cards);
        return Res.json(body);
    }

    // ---- posting

    /**
     * A comment on the object the body names (content_type, object_id), or, without one, a post in
     * the guide's feed; posts are refused where the guide switched posting off.
     */
    private Res createComment(Req r) {
        int author = data.requireUser(r);
        JsonObject body = r.json();
        JsonObject guide = data.guideByProductIdentifier(StandInData.str(body, "product_identifier", ""));
        String text = StandInData.str(body, "text");
        if (text == null || text.trim().isEmpty()) {
            throw Res.invalidInput("The text is empty.");
        }
        String contentType = StandInData.str(body, "content_type");
        Integer objectId = StandInData.integer(body, "object_id");
        boolean isComment = contentType != null && !contentType.isEmpty() && objectId != null && objectId > 0;
        if (isComment) {
            checkTarget(contentType, objectId);
        } else if ("1".equals(StandInData.option(guide, "disableFeedPosting"))) {
            throw Res.noPermission();
        }
        JsonObject comment = newComment(guide, author, text.trim(), body.has("tags") && body.get("tags").isJsonArray() ? body.getAsJsonArray("tags") : new JsonArray());
        if (isComment) {
            comment.addProperty("contentType", contentType);
            comment.addProperty("objectId", objectId);
            int targetAuthor = authorOf(contentType, objectId);
            if (targetAuthor > 0) {
                data.addActivityEvent(targetAuthor, author, "user_posted_comment", contentType, objectId, guide);
            }
        }
        return Res.json(201, postJson(comment, author));
    }

    private void checkTarget(String contentType, int objectId) {
        boolean exists;
        switch (contentType) {
            case "comment":
                exists = data.comments.containsKey(objectId);
                break;
            case "album_photo":
            case "photo":
                exists = data.photos.containsKey(objectId);
                break;
            case "session":
                data.session(objectId);
                exists = true;
                break;
            case "user":
                data.user(objectId);
                exists = true;
                break;
            default:
                throw Res.invalidInput("Unknown content_type " + contentType);
        }
        if (!exists) {
            throw Res.notFound(contentType + " " + objectId);
        }
    }

    private JsonObject newComment(JsonObject guide, int author, String text, JsonArray tags) {
        JsonObject comment = new JsonObject();
        int id = data.nextIntId();
        comment.addProperty("id", id);
        comment.addProperty("guide", StandInData.id(guide));
        comment.addProperty("author", author);
        comment.addProperty("text", text);
        comment.add("tags", tags.deepCopy());
        comment.addProperty("created", StandInData.utc(Instant.now()));
        data.comments.put(id, comment);
        for (JsonObject tag : StandInData.list(comment, "tags")) {
            if ("user".equals(StandInData.str(tag, "content_type"))) {
                data.addActivityEvent(tag.get("object_id").getAsInt(), author, "user_tagged_other_user", "comment", id, guide);
            }
        }
        return comment;
    }

    /** The author or an admin of the guide deletes a post or comment, with its replies. */
    private Res deleteComment(Req r) {
        int userId = data.requireUser(r);
        JsonObject comment = data.comments.get(r.intGroup(1));
        if (comment == null) {
            throw Res.notFound("Comment " + r.group(1));
        }
        if (comment.get("author").getAsInt() != userId && !data.isAdmin(data.guide(comment.get("guide").getAsInt()), userId)) {
            throw Res.noPermission();
        }
        removeComment(r.intGroup(1));
        return Res.empty(204);
    }

    private void removeComment(int id) {
        data.comments.remove(id);
        for (JsonObject reply : replies("comment", id)) {
            removeComment(reply.get("id").getAsInt());
        }
    }

    private Res reportComment(Req r) {
        if (!data.comments.containsKey(r.intGroup(1))) {
            throw Res.notFound("Comment " + r.group(1));
        }
        return report(r, "comment", r.intGroup(1));
    }

    private Res report(Req r, String contentType, int objectId) {
        JsonObject report = new JsonObject();
        report.addProperty("content_type", contentType);
        report.addProperty("object_id", objectId);
        report.addProperty("device", r.header("X-GB-UID"));
        report.addProperty("user", data.userOf(r));
        data.record("report", report);
        return Res.json(new JsonObject());
    }

    // ---- photos

    private JsonObject albumPhotoJson(JsonObject photo, Integer viewer) {
        int id = photo.get("id").getAsInt();
        int author = photo.get("author").getAsInt();
        JsonObject user = data.users.get(author);
        JsonObject json = new JsonObject();
        json.addProperty("id", id);
        json.addProperty("album", photo.get("album").getAsInt());
        json.addProperty("url", photoUrl(id, "large"));
        json.addProperty("small", photoUrl(id, "small"));
        json.addProperty("medium", photoUrl(id, "medium"));
        json.addProperty("large", photoUrl(id, "large"));
        json.addProperty("caption", StandInData.str(photo, "caption"));
        json.add("author", data.userJson(author, viewer));
        json.addProperty("username", StandInData.str(user, "firstName") + " " + StandInData.str(user, "lastName"));
        json.addProperty("user_avatar", data.avatarUrl(author));
        json.addProperty("like_count", likeCount("album_photo", id) + likeCount("photo", id));
        json.add("tags", tagsJson(photo));
        json.addProperty("uploaded", photo.get("uploaded").getAsLong());
        return json;
    }

    private Res album(Req r) {
        JsonObject guide = data.guideByProductIdentifier(r.group(1));
        Integer album = r.qInt("album");
        Integer viewer = data.userOf(r);
        List<JsonObject> photos = new ArrayList<>();
        for (JsonObject photo : data.photos.values()) {
            if (photo.get("guide").getAsInt() == StandInData.id(guide) && (album == null || album == photo.get("album").getAsInt())) {
                photos.add(photo);
            }
        }
        photos.sort(Comparator.comparingLong((JsonObject photo) -> photo.get("uploaded").getAsLong()).reversed());
        JsonArray list = new JsonArray();
        for (JsonObject photo : photos) {
            list.add(albumPhotoJson(photo, viewer));
        }
        return Res.json(list);
    }

    /** Keeps the uploaded image, served under /media/photos/. */
    private JsonObject newPhoto(JsonObject guide, int author, String albumId, Req.Part image, String caption, JsonArray tags) {
        if (image == null || image.data.length == 0) {
            throw Res.invalidInput("An image is required.");
        }
        int album;
        try {
            album = Integer.parseInt(albumId == null ? "" : albumId.replace("\"", "").trim());
        } catch (NumberFormatException e) {
            throw Res.invalidInput("An album is required.");
        }
        boolean knownAlbum = false;
        for (JsonObject guideAlbum : StandInData.list(guide, "albums")) {
            knownAlbum |= guideAlbum.get("id").getAsInt() == album;
        }
        if (!knownAlbum) {
            throw Res.notFound("Album " + album);
        }
        JsonObject photo = new JsonObject();
        int id = data.nextIntId();
        photo.addProperty("id", id);
        photo.addProperty("guide", StandInData.id(guide));
        photo.addProperty("album", album);
        photo.addProperty("author", author);
        photo.addProperty("caption", caption);
        photo.add("tags", tags);
        photo.addProperty("uploaded", System.currentTimeMillis());
        data.photos.put(id, photo);
        data.photoImages.put(id, image.data);
        return photo;
    }

    private Res uploadPhoto(Req r) {
        int author = data.requireUser(r);
        JsonObject guide = data.guideByProductIdentifier(r.group(1));
        JsonObject photo = newPhoto(guide, author, r.field("album"), r.part("imgFile"), r.field("caption"), new JsonArray());
        return Res.json(201, albumPhotoJson(photo, author));
    }

    /** A photo added to the album and posted in the feed with its caption and tags. */
    private Res photoPost(Req r) {
        int author = data.requireUser(r);
        String productIdentifier = r.field("product_identifier");
        JsonObject guide = data.guideByProductIdentifier(productIdentifier == null ? "" : productIdentifier.replace("\"", "").trim());
        if ("1".equals(StandInData.option(guide, "disableFeedPosting"))) {
            throw Res.noPermission();
        }
        JsonArray tags = new JsonArray();
        String tagText = r.field("tags");
        if (tagText != null && !tagText.trim().isEmpty()) {
            JsonElement parsed = JsonParser.parseString(tagText);
            if (parsed.isJsonArray()) {
                tags = parsed.getAsJsonArray();
            } else if (parsed.isJsonObject()) {
                for (Map.Entry<String, JsonElement> tag : parsed.getAsJsonObject().entrySet()) {
                    tags.add(tag.getValue());
                }
            }
        }
        String caption = r.field("caption") == null ? "" : r.field("caption");
        JsonObject photo = newPhoto(guide, author, r.field("album"), r.part("image"), caption, tags);
        JsonObject post = newComment(guide, author, caption, tags);
        post.addProperty("photo", photo.get("id").getAsInt());
        return Res.json(201, postJson(post, author));
    }

    private Res deletePhoto(Req r) {
        int userId = data.requireUser(r);
        JsonObject photo = data.photos.get(r.intGroup(1));
        if (photo == null) {
            throw Res.notFound("Photo " + r.group(1));
        }
        if (photo.get("author").getAsInt() != userId && !data.isAdmin(data.guide(photo.get("guide").getAsInt()), userId)) {
            throw Res.noPermission();
        }
        data.photos.remove(r.intGroup(1));
        data.photoImages.remove(r.intGroup(1));
        data.comments.values().removeIf(comment -> comment.has("photo") && comment.get("photo").getAsInt() == r.intGroup(1));
        return Res.empty(204);
    }

    private Res reportPhoto(Req r) {
        data.guideByProductIdentifier(r.group(1));
        if (!data.photos.containsKey(r.intGroup(2))) {
            throw Res.notFound("Photo " + r.group(2));
        }
        return report(r, "album_photo", r.intGroup(2));
    }
}
