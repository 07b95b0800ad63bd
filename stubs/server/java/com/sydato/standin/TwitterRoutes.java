// Stands in for Twitter's API (not available here): OAuth 1 sign-in (request token, the
// authorization page, access token) and statuses/update, each request's HMAC-SHA1 signature checked
// against the consumer's secret and the secret of the token this stand-in issued; each status
// posted is kept as a "tweet" record.
package com.sydato.standin;

import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class TwitterRoutes {

    /** The apps registered here, key to secret: the app's, as its strings.xml holds them. */
    private static final Map<String, String> CONSUMERS = Map.of("sydato-android", "sydato-android-consumer-secret");
    private static final DateTimeFormatter CREATED_AT = DateTimeFormatter.ofPattern("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);

    private final StandInData data;
    private final SecureRandom random = new SecureRandom();
    /** Request tokens, by token: secret, callback, and once authorized verifier and screen_name. */
    private final Map<String, JsonObject> requestTokens = new HashMap<>();
    /** Access tokens, by token: secret, screen_name. */
    private final Map<String, JsonObject> accessTokens = new HashMap<>();

    TwitterRoutes(StandInData data) {
        this.data = data;
    }

    void register(StandInServer server) {
        server.route("POST", "/oauth/request_token", this::requestToken);
        server.route("GET", "/oauth/authorize", this::authorizePage);
        server.route("POST", "/oauth/authorize", this::authorize);
        server.route("POST", "/oauth/access_token", this::accessToken);
        server.route("POST", "/1.1/statuses/update.json", this::update);
    }

    private Res requestToken(Req r) throws Exception {
        Map<String, String> parameters = signed(r, null);
        if (parameters.get("oauth_callback") == null) {
            throw Res.invalidInput("oauth_callback is required.");
        }
        JsonObject token = newToken(requestTokens);
        token.addProperty("callback", parameters.get("oauth_callback"));
        return form("oauth_token=" + token.get("token").getAsString() + "&oauth_token_secret="
                + token.get("secret").getAsString() + "&oauth_callback_confirmed=true");
    }

    /** The page the user signs in on: a screen name, and a button that lets the app post as it. */
    private Res authorizePage(Req r) {
        // Any screen name typed into this page is accepted without a password or a signed-in
        // account, unlike Twitter, whose authorization page makes the user sign in to a real
        // account first.
        String token = requestToken(r.q("oauth_token")).get("token").getAsString();
        return Res.text(200, "text/html; charset=utf-8", "<html><body><form method=\"post\" action=\"/oauth/authorize\">"
                + "<p>Let the app post to Twitter for you.</p><input type=\"hidden\" name=\"oauth_token\" value=\"" + token + "\">"
                + "<input name=\"screen_name\" placeholder=\"Screen name\"><button>Authorize app</button></form></body></html>");
    }

    /** The page's form: on to the app's callback with the token's verifier. */
    private Res authorize(Req r) {
        JsonObject token = requestToken(r.field("oauth_token"));
        if (r.field("screen_name") == null || r.field("screen_name").isBlank()) {
            throw Res.invalidInput("screen_name is required.");
        }
        token.addProperty("verifier", HexFormat.of().formatHex(bytes()));
        token.addProperty("screen_name", r.field("screen_name").trim());
        return Res.redirect(token.get("callback").getAsString() + "?oauth_token=" + token.get("token").getAsString()
                + "&oauth_verifier=" + token.get("verifier").getAsString());
    }

    private Res accessToken(Req r) throws Exception {
        Map<String, String> parameters = signed(r, requestTokens);
        JsonObject request = requestTokens.get(parameters.get("oauth_token"));
        if (!request.has("verifier") || !request.get("verifier").getAsString().equals(parameters.get("oauth_verifier"))) {
            throw Res.notAuthorized();
        }
        requestTokens.remove(parameters.get("oauth_token"));
        JsonObject token = newToken(accessTokens);
        token.add("screen_name", request.get("screen_name"));
        // The reply carries no user_id, unlike Twitter's access-token reply, which gives user_id
        // alongside screen_name.
        return form("oauth_token=" + token.get("token").getAsString() + "&oauth_token_secret=" + token.get("secret").getAsString()
                + "&screen_name=" + encode(token.get("screen_name").getAsString()));
    }

    private Res update(Req r) throws Exception {
        JsonObject token = accessTokens.get(signed(r, accessTokens).get("oauth_token"));
        String status = r.field("status");
        // Only an empty status is refused here, while Twitter also rejects a status that repeats
        // the account's last one or runs past its length limit.
        if (status == null || status.isEmpty()) {
            throw Res.invalidInput("status is required.");
        }
        JsonObject record = new JsonObject();
        record.addProperty("status", status);
        record.add("screen_name", token.get("screen_name"));
        data.record("tweet", record);

        // The reply holds only id, created_at and text, unlike Twitter's Tweet object, which also
        // carries the user, entities and other fields.
        JsonObject tweet = new JsonObject();
        tweet.addProperty("id", data.nextId());
        tweet.addProperty("created_at", CREATED_AT.format(ZonedDateTime.now()));
        tweet.addProperty("text", status);
        return Res.json(tweet);
    }

    private JsonObject requestToken(String token) {
        JsonObject request = token == null ? null : requestTokens.get(token);
        if (request == null) {
            throw Res.notAuthorized();
        }
        return request;
    }

    private JsonObject newToken(Map<String, JsonObject> tokens) {
        JsonObject token = new JsonObject();
        token.addProperty("token", HexFormat.of().formatHex(bytes()));
        token.addProperty("secret", HexFormat.of().formatHex(bytes()));
        tokens.put(token.get("token").getAsString(), token);
        return token;
    }

    private byte[] bytes() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        return bytes;
    }

    /**
     * The parameters of the request (its query, form body and OAuth header), once its signature
     * holds for the consumer's secret and the secret of its token among tokens (none when tokens is
     * null).
     */
    private Map<String, String> signed(Req r, Map<String, JsonObject> tokens) throws Exception {
        String header = r.header("Authorization");
        if (header == null || !header.startsWith("OAuth ")) {
            throw Res.notAuthorized();
        }
        Map<String, String> oauth = new HashMap<>();
        for (String pair : header.substring("OAuth ".length()).split(",")) {
            String[] keyValue = pair.trim().split("=", 2);
            oauth.put(keyValue[0], URLDecoder.decode(keyValue[1].replace("\"", ""), StandardCharsets.UTF_8));
        }
        // oauth_timestamp, oauth_nonce and oauth_signature_method are never read, so an old
        // timestamp or a reused nonce passes here, unlike Twitter, which refuses both.
        String consumerSecret = CONSUMERS.get(oauth.get("oauth_consumer_key"));
        JsonObject token = tokens == null ? null : tokens.get(oauth.get("oauth_token"));
        if (consumerSecret == null || (tokens != null && token == null)) {
            throw Res.notAuthorized();
        }

        // The signature base string (RFC 5849, 3.4.1): the method, the URL, and every parameter of
        // the query, the form body and the header but the signature, sorted.
        Map<String, String> parameters = new TreeMap<>();
        Map<String, String> all = new HashMap<>(r.query);
        all.putAll(Req.parseForm(new String(r.body, StandardCharsets.UTF_8)));
        all.putAll(oauth);
        all.remove("oauth_signature");
        all.remove("realm");
        for (Map.Entry<String, String> parameter : all.entrySet()) {
            parameters.put(encode(parameter.getKey()), encode(parameter.getValue()));
        }
        StringBuilder normalized = new StringBuilder();
        for (Map.Entry<String, String> parameter : parameters.entrySet()) {
            normalized.append(normalized.length() == 0 ? "" : "&").append(parameter.getKey()).append('=').append(parameter.getValue());
        }
        String base = r.method + "&" + encode(data.baseUrl + r.path) + "&" + encode(normalized.toString());
        String key = encode(consumerSecret) + "&" + (token == null ? "" : encode(token.get("secret").getAsString()));
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        String signature = Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes(StandardCharsets.UTF_8)));
        if (!signature.equals(oauth.get("oauth_signature"))) {
            throw Res.notAuthorized();
        }
        return all;
    }

    private static String encode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }

    private static Res form(String body) {
        return Res.text(200, "application/x-www-form-urlencoded", body);
    }
}
