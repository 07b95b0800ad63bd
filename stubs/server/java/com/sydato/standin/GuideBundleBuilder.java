// Stands in for the app's REST server (not available here): builds a guide's bundle, a zip of its
// guide.db, manifest.json, summary.xml and files, from the guide's published data, in the format the
// app reads.
package com.sydato.standin;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sydato.android.guide.DaoMaster;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class GuideBundleBuilder {

    private final StandInData data;
    private final JsonObject guide;
    private final int guideId;
    private SQLiteDatabase db;
    private long rowId;

    /** @param guide a published guide (StandInData.published) */
    GuideBundleBuilder(StandInData data, JsonObject guide) {
        this.data = data;
        this.guide = guide;
        this.guideId = StandInData.id(guide);
    }

    byte[] zip() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            put(zip, "guide.db", database());
            put(zip, "manifest.json", manifest().getBytes(StandardCharsets.UTF_8));
            put(zip, "summary.xml", new GuideRoutes(data).storeItem(guide).getBytes(StandardCharsets.UTF_8));
            if (guide.has("files")) {
                for (Map.Entry<String, JsonElement> file : guide.getAsJsonObject("files").entrySet()) {
                    put(zip, file.getKey(), data.file(file.getValue().getAsString()));
                }
            }
        }
        return bytes.toByteArray();
    }

    private static void put(ZipOutputStream zip, String name, byte[] content) throws IOException {
        if (content == null) {
            return;
        }
        zip.putNextEntry(new ZipEntry(name));
        zip.write(content);
        zip.closeEntry();
    }

    /** A bundle file by name: guide.db, manifest.json or one of the guide's files; null if none. */
    byte[] file(String name) throws IOException {
        if ("guide.db".equals(name)) {
            return database();
        }
        if ("manifest.json".equals(name)) {
            return manifest().getBytes(StandardCharsets.UTF_8);
        }
        JsonObject files = guide.getAsJsonObject("files");
        return files != null && files.has(name) ? data.file(files.get(name).getAsString()) : null;
    }

    /** One line of JSON: the versions and each file's version, the time it was last published. */
    String manifest() {
        JsonObject manifest = new JsonObject();
        manifest.addProperty("bundleVersion", guide.get("bundleVersion").getAsInt());
        manifest.addProperty("guideVersion", guide.get("guideVersion").getAsInt());
        manifest.addProperty("minAppVersion-android", guide.get("minAppVersion").getAsInt());
        manifest.add("files", guide.getAsJsonObject("fileVersions").deepCopy());
        return manifest.toString();
    }

    byte[] database() throws IOException {
        File file = File.createTempFile("stand-in-guide", ".db");
        file.delete();
        db = SQLiteDatabase.openOrCreateDatabase(file, null);
        try {
            DaoMaster.createAllTables(db, false);
            db.beginTransaction();
            writeGuide();
            writeMenu();
            writeSchedule();
            writePlaces();
            db.setTransactionSuccessful();
        } finally {
            if (db.inTransaction()) {
                db.endTransaction();
            }
            db.close();
        }
        byte[] content = Files.readAllBytes(file.toPath());
        for (String suffix : new String[]{"", "-journal", "-wal", "-shm"}) {
            new File(file.getPath() + suffix).delete();
        }
        return content;
    }

    private void writeGuide() {
        ZoneId zone = StandInData.zone(guide);
        String published = StandInData.LOCAL.format(LocalDateTime.ofInstant(Instant.ofEpochSecond(guide.get("publishedAt").getAsLong()), zone));
        ContentValues row = new ContentValues();
        row.put("id", guideId);
        row.put("productIdentifier", text("productIdentifier"));
        row.put("name", text("name"));
        row.put("description", text("description"));
        row.put("image", text("image"));
        row.put("icon", text("icon"));
        row.put("rank", 0);
        row.put("guideVersion", guide.get("guideVersion").getAsInt());
        row.put("bundleVersion", guide.get("bundleVersion").getAsInt());
        row.put("updateDate", published);
        row.put("startDate", text("startDate"));
        row.put("endDate", text("endDate"));
        row.put("timezone", text("timezone"));
        row.put("shortName", text("shortName"));
        row.put("owner_id", StandInData.integer(guide, "ownerId"));
        insert("guidebook_guide", row);

        JsonObject venue = guide.getAsJsonObject("venue");
        row = new ContentValues();
        row.put("id", StandInData.integer(venue, "id"));
        row.put("guide_id", guideId);
        for (String key : new String[]{"name", "description", "image", "street", "city", "state", "zipcode"}) {
            row.put(key, StandInData.str(venue, key));
        }
        row.put("longitude", venue.get("longitude").getAsDouble());
        row.put("latitude", venue.get("latitude").getAsDouble());
        row.put("zoom", StandInData.integer(venue, "zoom"));
        row.put("last_updated", published);
        insert("guidebook_venue", row);

        long optionId = 0;
        JsonObject options = guide.getAsJsonObject("options").deepCopy();
        options.addProperty("minAppVersion-android", String.valueOf(guide.get("minAppVersion").getAsInt()));
        for (Map.Entry<String, JsonElement> option : options.entrySet()) {
            row = new ContentValues();
            row.put("id", ++optionId);
            row.put("key", option.getKey());
            row.put("value", option.getValue().getAsString());
            insert("guidebook_options", row);
        }

        for (JsonObject sponsor : StandInData.list(guide, "sponsors")) {
            row = new ContentValues();
            row.put("id", sponsor.get("id").getAsLong());
            row.put("guide_id", guideId);
            row.put("image", StandInData.str(sponsor, "image"));
            row.put("url", server(StandInData.str(sponsor, "url")));
            row.put("weight", sponsor.has("weight") ? sponsor.get("weight").getAsInt() : 0);
            insert("guidebook_sponsor", row);
        }

        for (JsonObject app : StandInData.list(guide, "externalApps")) {
            row = new ContentValues();
            row.put("id", app.get("id").getAsLong());
            row.put("guide_id", guideId);
            row.put("url", StandInData.str(app, "url"));
            row.put("android_intent_activity_path", StandInData.str(app, "activity"));
            insert("guidebook_externalapp", row);
        }
    }

    private void writeMenu() {
        for (JsonObject item : StandInData.list(guide, "menuItems")) {
            ContentValues row = new ContentValues();
            row.put("id", item.get("id").getAsLong());
            row.put("guide_id", guideId);
            row.put("parent_id", StandInData.integer(item, "parentId"));
            row.put("name", StandInData.str(item, "name"));
            row.put("purpose", StandInData.str(item, "purpose"));
            row.put("url", server(StandInData.str(item, "url")));
            row.put("image", StandInData.str(item, "image"));
            row.put("rank", StandInData.integer(item, "rank"));
            insert("guidebook_menuitem", row);
        }
    }

    private void writeSchedule() {
        for (JsonObject track : StandInData.list(guide, "tracks")) {
            ContentValues row = new ContentValues();
            row.put("id", track.get("id").getAsLong());
            row.put("guide_id", guideId);
            row.put("name", StandInData.str(track, "name"));
            row.put("color", StandInData.str(track, "color"));
            row.put("rank", StandInData.integer(track, "rank"));
            insert("guidebook_track", row);
        }
        for (JsonObject location : StandInData.list(guide, "locations")) {
            ContentValues row = new ContentValues();
            row.put("id", location.get("id").getAsLong());
            row.put("guide_id", guideId);
            row.put("name", StandInData.str(location, "name"));
            row.put("locType", StandInData.str(location, "locType"));
            row.put("latitude", location.has("latitude") ? location.get("latitude").getAsDouble() : null);
            row.put("longitude", location.has("longitude") ? location.get("longitude").getAsDouble() : null);
            insert("guidebook_location", row);
        }
        for (JsonObject map : StandInData.list(guide, "maps")) {
            ContentValues row = new ContentValues();
            row.put("id", map.get("id").getAsLong());
            row.put("guide_id", guideId);
            row.put("name", StandInData.str(map, "name"));
            row.put("map_type", StandInData.str(map, "mapType"));
            row.put("rank", StandInData.integer(map, "rank"));
            insert("guidebook_map", row);
            for (Long location : StandInData.longs(map, "regions")) {
                row = new ContentValues();
                row.put("id", ++rowId);
                row.put("map_id", map.get("id").getAsLong());
                row.put("location_id", location);
                insert("guidebook_region", row);
            }
        }
        for (JsonObject session : StandInData.list(guide, "sessions")) {
            if (StandInData.bool(session, "deleted")) {
                continue;
            }
            long id = session.get("id").getAsLong();
            List<Long> tracks = StandInData.longs(session, "tracks");
            List<Long> locations = StandInData.longs(session, "locations");
            ContentValues row = new ContentValues();
            row.put("id", id);
            row.put("guide_id", guideId);
            row.put("import_id", StandInData.str(session, "importId"));
            row.put("name", StandInData.str(session, "name"));
            row.put("description", StandInData.str(session, "description"));
            row.put("image", StandInData.str(session, "image"));
            row.put("allowRating", flag(session, "allowRating", true));
            row.put("addToSchedule", flag(session, "addToSchedule", true));
            row.put("deleted", 0);
            row.put("last_updated", StandInData.str(session, "lastUpdated"));
            row.put("locations", join(locations, ","));
            row.put("links", session.has("links") ? server(session.get("links").toString()) : null);
            row.put("startTime", StandInData.str(session, "start"));
            row.put("endTime", StandInData.str(session, "end"));
            row.put("tracks", join(tracks, ","));
            row.put("rank", session.has("rank") ? session.get("rank").getAsInt() : 0);
            row.put("allday", flag(session, "allDay", false));
            Integer capacity = StandInData.integer(session, "maxCapacity");
            row.put("max_capacity", capacity);
            row.put("registered_attendees", capacity == null ? null : data.registered.getOrDefault(id, List.of()).size());
            row.put("waitlist", session.has("waitlist") ? flag(session, "waitlist", false) : null);
            row.put("require_login", session.has("requireLogin") ? flag(session, "requireLogin", false) : null);
            row.put("registration_start_date", StandInData.str(session, "registrationStart"));
            insert("guidebook_event", row);
            for (Long track : tracks) {
                link("guidebook_event_track", "event_id", id, "track_id", track);
                link("guidebook_event_scheduletrack", "event_id", id, "schedule_id", track);
            }
            for (Long location : locations) {
                link("guidebook_event_location", "event_id", id, "location_id", location);
                metadata("event", id, location);
            }
        }
    }

    private void writePlaces() {
        for (JsonObject category : StandInData.list(guide, "poiCategories")) {
            ContentValues row = new ContentValues();
            row.put("id", category.get("id").getAsLong());
            row.put("guide_id", guideId);
            row.put("name", StandInData.str(category, "name"));
            row.put("rank", StandInData.integer(category, "rank"));
            insert("guidebook_poi_category", row);
        }
        for (JsonObject poi : StandInData.list(guide, "pois")) {
            long id = poi.get("id").getAsLong();
            List<Long> categories = StandInData.longs(poi, "categories");
            ContentValues row = new ContentValues();
            row.put("id", id);
            row.put("guide_id", guideId);
            row.put("name", StandInData.str(poi, "name"));
            row.put("description", StandInData.str(poi, "description"));
            row.put("image", StandInData.str(poi, "image"));
            row.put("label", StandInData.str(poi, "label"));
            row.put("links", poi.has("links") ? server(poi.get("links").toString()) : null);
            row.put("categories", join(categories, "|"));
            row.put("rank", StandInData.integer(poi, "rank"));
            row.put("addToTodo", flag(poi, "addToTodo", true));
            insert("guidebook_poi", row);
            for (Long category : categories) {
                link("guidebook_poi_category_lookup", "poi_id", id, "category_id", category);
            }
            for (Long location : StandInData.longs(poi, "locations")) {
                link("guidebook_poi_location", "poi_id", id, "location_id", location);
                metadata("poi", id, location);
            }
        }
    }

    private void link(String table, String firstColumn, long first, String secondColumn, long second) {
        ContentValues row = new ContentValues();
        row.put("id", ++rowId);
        row.put(firstColumn, first);
        row.put(secondColumn, second);
        insert(table, row);
    }

    private void metadata(String type, long objectId, long locationId) {
        ContentValues row = new ContentValues();
        row.put("id", ++rowId);
        row.put("obj_type", type);
        row.put("obj_id", objectId);
        row.put("loc_id", locationId);
        insert("guidebook_location_metadata", row);
    }

    private void insert(String table, ContentValues row) {
        db.insertOrThrow(table, null, row);
    }

    private String text(String key) {
        return StandInData.str(guide, key);
    }

    /** Links to the server itself are written in the seed data as "{server}". */
    private String server(String value) {
        return value == null ? null : value.replace("{server}", data.baseUrl);
    }

    private static int flag(JsonObject object, String key, boolean fallback) {
        return (object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsBoolean() : fallback) ? 1 : 0;
    }

    private static String join(List<Long> values, String separator) {
        if (values.isEmpty()) {
            return null;
        }
        StringBuilder result = new StringBuilder();
        for (Long value : values) {
            if (result.length() > 0) {
                result.append(separator);
            }
            result.append(value);
        }
        return result.toString();
    }
}
