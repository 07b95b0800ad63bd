// Stands in for the app's REST server (not available here): finding guides (categories,
// recommendations, search), a guide's info, details and redeem codes, its bundle, version, manifest
// and files, ratings, deferred downloads, the pages, feeds and images the guides link to, and the
// app's own pages.
package com.sydato.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class GuideRoutes {

    private final StandInData data;

    GuideRoutes(StandInData data) {
        this.data = data;
    }

    void register(StandInServer server) {
        server.route("GET", "/service/v2/categories/(?:(\\d+)/)?", this::category);
        server.route("GET", "/service/v2/recommendedGuides/(?:(\\d+)/)?", this::recommended);
        server.route("GET", "/service/v2/search/", this::search);
        server.route("GET", "/service/v2/redeem/", this::redeem);
        server.route("GET", "/service/v2/guides/(\\d+)/", r -> Res.json(guideInfo(data.guide(r.intGroup(1)))));
        server.route("GET", "/service/v2/guides/(\\d+)/details/", this::details);
        server.route("GET", "/service/v2/guides/([^/]+)/bundle/", this::bundle);
        server.route("GET", "/service/v2/guides/([^/]+)/version/", this::version);
        server.route("POST", "/service/v2/guides/([^/]+)/rate/", this::rate);
        server.route("GET", "/service/v2/guides/([^/]+)/ratings/", this::ratings);
        server.route("DELETE", "/api/fingerprint-device/", this::deferredDownload);
        server.route("GET", "/rss/([^/]+)/", this::rss);
        server.route("GET", "/pages/([^/]+)/([^/]+)/", this::page);
        server.route("GET", "/pages/([^/]+)/", this::appPage);
        server.route("GET", "/media/files/([^/]+)", r -> image(data.file(r.group(1)), r.group(1)));
        server.route("GET", "/media/avatars/(\\d+)\\.png", r -> image(data.avatars.get(r.intGroup(1)), "a.png"));
        server.route("GET", "/media/photos/(\\d+)/[a-z]+\\.jpg", r -> image(data.photoImages.get(r.intGroup(1)), "a.jpg"));
        // the static host: a guide's files by name, /service/{product identifier}/{file}?version=N
        server.route("GET", "/service/([^/]+)/([^/]+)", this::staticFile);
    }

    // ---- finding guides

    private Res category(Req r) {
        int id = r.group(1) == null ? 1 : r.intGroup(1);
        JsonObject category = category(id);
        String filter = r.q("filter");
        JsonArray items = new JsonArray();
        if (filter == null) {
            for (JsonObject child : children(id)) {
                items.add(categoryItem(child));
            }
        }
        List<JsonObject> guides = listedGuides(id);
        guides.removeIf(guide -> !matchesFilter(guide, filter));
        guides.sort(Comparator.comparing(guide -> guide.get("startDate").getAsString()));
        for (JsonObject guide : limit(guides, r.qInt("limit"))) {
            items.add(browseItem(guide));
        }
        JsonObject body = new JsonObject();
        body.add("data", items);
        body.add("filters", category.has("filters") ? category.get("filters").deepCopy() : new JsonArray());
        return Res.json(body);
    }

    private Res recommended(Req r) {
        List<JsonObject> guides = listedGuides(r.group(1) == null ? 1 : r.intGroup(1));
        guides.removeIf(guide -> !matchesFilter(guide, "Upcoming"));
        double latitude = parseDouble(r.q("lat"));
        double longitude = parseDouble(r.q("long"));
        if (latitude == 0 && longitude == 0) {
            guides.sort(Comparator.comparing(guide -> guide.get("startDate").getAsString()));
        } else {
            guides.sort(Comparator.comparingDouble(guide -> distance(guide, latitude, longitude)));
        }
        JsonArray items = new JsonArray();
        for (JsonObject guide : limit(guides, r.qInt("limit"))) {
            items.add(browseItem(guide));
        }
        JsonObject body = new JsonObject();
        body.add("data", items);
        return Res.json(body);
    }

    /** Guides whose name or place (venue, street, city, state) holds every word of the query. */
    private Res search(Req r) {
        String query = r.q("q") == null ? "" : r.q("q").toLowerCase(Locale.ROOT);
        List<JsonObject> guides = listedGuides(r.qInt("catid") == null || r.qInt("catid") < 0 ? 1 : r.qInt("catid"));
        JsonArray items = new JsonArray();
        guides.sort(Comparator.comparing(guide -> guide.get("startDate").getAsString()));
        for (JsonObject guide : guides) {
            JsonObject venue = guide.getAsJsonObject("venue");
            String text = String.join(" ", String.valueOf(StandInData.str(guide, "name")), String.valueOf(StandInData.str(guide, "shortName")),
                    String.valueOf(StandInData.str(venue, "name")), String.valueOf(StandInData.str(venue, "street")),
                    String.valueOf(StandInData.str(venue, "city")), String.valueOf(StandInData.str(venue, "state"))).toLowerCase(Locale.ROOT);
            boolean matches = true;
            for (String word : query.trim().split("\\s+")) {
                matches &= text.contains(word);
            }
            if (matches) {
                items.add(searchItem(guide));
            }
        }
        JsonObject body = new JsonObject();
        body.add("data", items);
        return Res.json(body);
    }

    private JsonObject category(int id) {
        for (JsonElement category : data.categories) {
            if (category.getAsJsonObject().get("id").getAsInt() == id) {
                return category.getAsJsonObject();
            }
        }
        throw Res.notFound("Category " + id);
    }

    private List<JsonObject> children(int id) {
        List<JsonObject> children = new ArrayList<>();
        for (JsonElement category : data.categories) {
            if (Integer.valueOf(id).equals(StandInData.integer(category.getAsJsonObject(), "parent"))) {
                children.add(category.getAsJsonObject());
            }
        }
        return children;
    }

    private Set<Integer> subtree(int id) {
        Set<Integer> ids = new HashSet<>();
        ids.add(id);
        for (JsonObject child : children(id)) {
            ids.addAll(subtree(child.get("id").getAsInt()));
        }
        return ids;
    }

    /** The public guides filed under the category or one below it. */
    private List<JsonObject> listedGuides(int categoryId) {
        Set<Integer> categories = subtree(categoryId);
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject guide : data.guides.values()) {
            if (StandInData.bool(guide, "private")) {
                continue;
            }
            for (Long category : StandInData.longs(guide, "categories")) {
                if (categories.contains(category.intValue())) {
                    result.add(data.published(guide));
                    break;
                }
            }
        }
        return result;
    }

    /** "Upcoming" keeps guides not yet over, "Past" those that are; other filters keep all. */
    private static boolean matchesFilter(JsonObject guide, String filter) {
        if (filter == null) {
            return true;
        }
        boolean over = LocalDateTime.parse(guide.get("endDate").getAsString()).toLocalDate().plusDays(1)
                .atStartOfDay(StandInData.zone(guide)).toInstant().isBefore(java.time.Instant.now());
        if ("Upcoming".equalsIgnoreCase(filter)) {
            return !over;
        }
        if ("Past".equalsIgnoreCase(filter)) {
            return over;
        }
        return true;
    }

    private static List<JsonObject> limit(List<JsonObject> guides, Integer limit) {
        return limit == null || limit <= 0 || limit >= guides.size() ? guides : guides.subList(0, limit);
    }

    private static double parseDouble(String value) {
        try {
            return value == null ? 0 : Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Kilometres from the point to the guide's venue. */
    private static double distance(JsonObject guide, double latitude, double longitude) {
        JsonObject venue = guide.getAsJsonObject("venue");
        double lat1 = Math.toRadians(latitude);
        double lat2 = Math.toRadians(venue.get("latitude").getAsDouble());
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(venue.get("longitude").getAsDouble() - longitude);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    // ---- the JSON of a guide

    private String icon(JsonObject guide) {
        return data.baseUrl + "/service/" + guide.get("productIdentifier").getAsString() + "/" + StandInData.str(guide, "icon", "logo.png");
    }

    private static JsonObject venue(JsonObject guide) {
        JsonObject venue = guide.getAsJsonObject("venue");
        JsonObject json = new JsonObject();
        for (String key : new String[]{"name", "street", "city", "state", "zipcode"}) {
            json.addProperty(key, StandInData.str(venue, key));
        }
        json.add("latitude", venue.get("latitude"));
        json.add("longitude", venue.get("longitude"));
        return json;
    }

    private JsonObject browseItem(JsonObject guide) {
        JsonObject item = new JsonObject();
        item.addProperty("type", "guide");
        item.addProperty("id", StandInData.id(guide));
        item.addProperty("name", StandInData.str(guide, "name"));
        item.addProperty("icon", icon(guide));
        item.addProperty("startDate", StandInData.str(guide, "startDate"));
        item.addProperty("endDate", StandInData.str(guide, "endDate"));
        item.addProperty("gb_url", "gb://guide/" + StandInData.id(guide));
        item.addProperty("productIdentifier", StandInData.str(guide, "productIdentifier"));
        item.addProperty("ownerId", String.valueOf(StandInData.integer(guide, "ownerId")));
        item.addProperty("guideVersion", guide.get("guideVersion").getAsInt());
        item.addProperty("minAppVersion-Android", guide.get("minAppVersion").getAsInt());
        item.add("venue", venue(guide));
        return item;
    }

    private JsonObject categoryItem(JsonObject category) {
        JsonObject item = new JsonObject();
        item.addProperty("type", "category");
        item.addProperty("id", category.get("id").getAsInt());
        item.addProperty("name", StandInData.str(category, "name"));
        item.addProperty("slug", StandInData.str(category, "slug"));
        item.addProperty("description", StandInData.str(category, "description"));
        item.addProperty("image", category.has("image") ? data.baseUrl + "/media/files/" + category.get("image").getAsString() : null);
        List<String> filters = new ArrayList<>();
        if (category.has("filters")) {
            for (JsonElement filter : category.getAsJsonArray("filters")) {
                filters.add(filter.getAsString());
            }
        }
        item.addProperty("filters", String.join(",", filters));
        return item;
    }

    private JsonObject searchItem(JsonObject guide) {
        JsonObject item = new JsonObject();
        int id = StandInData.id(guide);
        item.addProperty("id", id);
        item.addProperty("ownerId", StandInData.integer(guide, "ownerId"));
        item.addProperty("gb_url", "gb://guide/" + id);
        item.addProperty("landing_url", data.baseUrl + "/pages/" + StandInData.str(guide, "productIdentifier") + "/about/");
        item.addProperty("productIdentifier", StandInData.str(guide, "productIdentifier"));
        item.addProperty("default_venue", StandInData.str(guide.getAsJsonObject("venue"), "name"));
        item.addProperty("large_icon", icon(guide));
        item.addProperty("icon", icon(guide));
        item.addProperty("name", StandInData.str(guide, "name"));
        item.addProperty("url", "gb://guide/" + id);
        item.addProperty("startDate", StandInData.str(guide, "startDate"));
        item.addProperty("endDate", StandInData.str(guide, "endDate"));
        item.add("venue", venue(guide));
        item.addProperty("minAppVersion-Android", guide.get("minAppVersion").getAsInt());
        item.addProperty("bundleVersion", guide.get("bundleVersion").getAsInt());
        item.addProperty("guideVersion", guide.get("guideVersion").getAsInt());
        return item;
    }

    private JsonObject guideInfo(JsonObject draft) {
        JsonObject guide = data.published(draft);
        JsonObject info = new JsonObject();
        info.addProperty("id", StandInData.id(guide));
        info.addProperty("productIdentifier", StandInData.str(guide, "productIdentifier"));
        info.addProperty("name", StandInData.str(guide, "name"));
        info.addProperty("description", StandInData.str(guide, "description"));
        info.addProperty("startDate", StandInData.str(guide, "startDate"));
        info.addProperty("endDate", StandInData.str(guide, "endDate"));
        info.addProperty("icon", icon(guide));
        info.add("venue", venue(guide));
        info.addProperty("guideVersion", guide.get("guideVersion").getAsInt());
        info.addProperty("bundleVersion", guide.get("bundleVersion").getAsInt());
        info.addProperty("private", StandInData.bool(guide, "private"));
        info.addProperty("minAppVersion-android", guide.get("minAppVersion").getAsInt());
        info.addProperty("ownerId", StandInData.integer(guide, "ownerId"));
        return info;
    }

    private Res details(Req r) {
        JsonObject guide = data.published(data.guide(r.intGroup(1)));
        JsonObject venue = guide.getAsJsonObject("venue");
        JsonObject location = new JsonObject();
        location.add("id", venue.get("id"));
        location.addProperty("guideId", StandInData.id(guide));
        for (String key : new String[]{"name", "description", "street", "city", "state", "zipcode"}) {
            location.addProperty(key, StandInData.str(venue, key));
        }
        location.add("latitude", venue.get("latitude"));
        location.add("longitude", venue.get("longitude"));
        location.add("zoom", venue.get("zoom"));
        JsonObject body = new JsonObject();
        body.addProperty("description", StandInData.str(guide, "description"));
        body.add("location", location);
        return Res.json(body);
    }

    // ---- redeem codes

    /**
     * A code or passphrase of a guide of the app's catalogue answers that guide as a store item
     * (XML); any other code answers a JSON error.
     */
    private Res redeem(Req r) {
        String code = r.q("code") == null ? "" : r.q("code").trim();
        Set<Integer> catalogue = subtree(r.qInt("category_id") == null ? 1 : r.qInt("category_id"));
        for (JsonObject draft : data.guides.values()) {
            boolean inCatalogue = false;
            for (Long category : StandInData.longs(draft, "categories")) {
                inCatalogue |= catalogue.contains(category.intValue());
            }
            if (!inCatalogue || !draft.has("codes")) {
                continue;
            }
            for (JsonElement guideCode : draft.getAsJsonArray("codes")) {
                if (guideCode.getAsString().equalsIgnoreCase(code)) {
                    return Res.text(200, "application/xml; charset=utf-8", storeItem(data.published(draft)));
                }
            }
        }
        JsonObject error = new JsonObject();
        error.addProperty("error", "Invalid redeem code");
        return Res.json(error);
    }

    /** The guide as a store item: the redeem answer, and summary.xml in its bundle. */
    String storeItem(JsonObject guide) {
        JsonObject venue = guide.getAsJsonObject("venue");
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        xml.append("<storeItem id=\"").append(StandInData.id(guide)).append("\">");
        element(xml, "productIdentifier", StandInData.str(guide, "productIdentifier"));
        element(xml, "name", StandInData.str(guide, "name"));
        element(xml, "ownerId", String.valueOf(StandInData.integer(guide, "ownerId")));
        element(xml, "guideVersion", guide.get("guideVersion").getAsString());
        element(xml, "bundleVersion", guide.get("bundleVersion").getAsString());
        element(xml, "startDate", StandInData.str(guide, "startDate"));
        element(xml, "endDate", StandInData.str(guide, "endDate"));
        element(xml, "icon", icon(guide));
        element(xml, "minAppVersion-android", guide.get("minAppVersion").getAsString());
        xml.append("<venue id=\"").append(venue.get("id").getAsInt()).append("\">");
        element(xml, "name", StandInData.str(venue, "name"));
        xml.append("<address>");
        element(xml, "street", StandInData.str(venue, "street"));
        element(xml, "city", StandInData.str(venue, "city"));
        element(xml, "state", StandInData.str(venue, "state"));
        element(xml, "zip", StandInData.str(venue, "zipcode"));
        element(xml, "zoom", StandInData.str(venue, "zoom"));
        element(xml, "longitude", StandInData.str(venue, "longitude"));
        element(xml, "latitude", StandInData.str(venue, "latitude"));
        xml.append("</address></venue></storeItem>\n");
        return xml.toString();
    }

    static void element(StringBuilder xml, String name, String text) {
        xml.append('<').append(name).append('>').append(escape(text == null ? "" : text)).append("</").append(name).append('>');
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- bundles, versions, files

    private Res bundle(Req r) throws IOException {
        JsonObject guide = data.published(data.guideByProductIdentifier(r.group(1)));
        return Res.bytes("application/zip", new GuideBundleBuilder(data, guide).zip());
    }

    /** The versions as the app's version check reads them: numbers as strings. */
    private Res version(Req r) {
        JsonObject guide = data.published(data.guideByProductIdentifier(r.group(1)));
        JsonObject body = new JsonObject();
        body.addProperty("bundleVersion", guide.get("bundleVersion").getAsString());
        body.addProperty("guideVersion", guide.get("guideVersion").getAsString());
        body.addProperty("mandatory", StandInData.bool(guide, "updateMandatory"));
        body.addProperty("message", StandInData.str(guide, "updateMessage", ""));
        return Res.json(body);
    }

    private Res staticFile(Req r) throws IOException {
        JsonObject guide = data.published(data.guideByProductIdentifier(r.group(1)));
        byte[] content = new GuideBundleBuilder(data, guide).file(r.group(2));
        if (content == null) {
            throw Res.notFound("File " + r.group(2));
        }
        return image(content, r.group(2));
    }

    private static Res image(byte[] content, String name) {
        if (content == null) {
            throw Res.notFound(name);
        }
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") ? "image/jpeg"
                : name.endsWith(".json") ? "application/json" : "application/octet-stream";
        return Res.bytes(type, content);
    }

    // ---- ratings

    private static String ratingKey(String productIdentifier, String type, String objectId) {
        return productIdentifier + "|" + type + "|" + objectId;
    }

    /** One rating per user (or per device when signed out), 1 to 5 stars. */
    private Res rate(Req r) {
        data.guideByProductIdentifier(r.group(1));
        Integer rating;
        try {
            rating = Integer.valueOf(String.valueOf(r.field("rating")).trim());
        } catch (NumberFormatException e) {
            rating = null;
        }
        if (rating == null || rating < 1 || rating > 5 || r.field("objID") == null || r.field("type") == null) {
            throw Res.invalidInput("A rating of 1 to 5 for an objID and type is required.");
        }
        Integer user = data.userOf(r);
        String rater = user != null ? "u" + user : "d" + r.header("X-GB-UID");
        data.ratings.computeIfAbsent(ratingKey(r.group(1), r.field("type"), r.field("objID").trim()), k -> new java.util.HashMap<>())
                .put(rater, rating);
        return Res.json(ratingsOf(ratingKey(r.group(1), r.field("type"), r.field("objID").trim())));
    }

    private Res ratings(Req r) {
        data.guideByProductIdentifier(r.group(1));
        return Res.json(ratingsOf(ratingKey(r.group(1), r.q("type"), r.q("objID"))));
    }

    private JsonObject ratingsOf(String key) {
        Map<String, Integer> votes = data.ratings.getOrDefault(key, Map.of());
        double sum = 0;
        for (int vote : votes.values()) {
            sum += vote;
        }
        JsonObject body = new JsonObject();
        body.addProperty("averageRating", votes.isEmpty() ? 0f : (float) (sum / votes.size()));
        body.addProperty("numRatings", votes.size());
        return body;
    }

    // ---- deferred downloads, feeds, pages

    /** Takes the guide waiting for this device, answered as a link whose fourth part is its id. */
    private Res deferredDownload(Req r) {
        Integer guideId = data.deferredDownloads.poll();
        if (guideId == null) {
            return Res.empty(204);
        }
        return Res.text(200, "text/plain; charset=utf-8", data.baseUrl + "/" + guideId + "/download");
    }

    private Res rss(Req r) {
        JsonObject guide = data.guideByProductIdentifier(r.group(1));
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel>");
        element(xml, "title", StandInData.str(guide, "name"));
        element(xml, "link", data.baseUrl + "/pages/" + r.group(1) + "/about/");
        for (JsonObject item : StandInData.list(guide, "rss")) {
            xml.append("<item>");
            element(xml, "title", StandInData.str(item, "title"));
            element(xml, "link", StandInData.str(item, "link", "").replace("{server}", data.baseUrl));
            element(xml, "description", StandInData.str(item, "description"));
            element(xml, "pubDate", StandInData.str(item, "pubDate"));
            xml.append("</item>");
        }
        xml.append("</channel></rss>\n");
        return Res.text(200, "application/rss+xml; charset=utf-8", xml.toString());
    }

    private Res page(Req r) {
        JsonObject guide = data.guideByProductIdentifier(r.group(1));
        JsonObject pages = guide.getAsJsonObject("pages");
        if (pages == null || !pages.has(r.group(2))) {
            throw Res.notFound("Page " + r.group(2));
        }
        return Res.text(200, "text/html; charset=utf-8", pages.get(r.group(2)).getAsString());
    }

    /** A page of the app's own, not a guide's (seed file NAME.html): the agreement, the SSO sign-in. */
    private Res appPage(Req r) {
        byte[] page = data.file(r.group(1) + ".html");
        if (page == null) {
            throw Res.notFound("Page " + r.group(1));
        }
        return Res.bytes("text/html; charset=utf-8", page);
    }
}
