// Stand-in for the Layer messaging SDK's client (com.layer.sdk.LayerClient, not served). It keeps
// the conversations and messages of its app id in memory on this machine, so every user who signs
// in on it sees the conversations they take part in. Authentication runs as in the SDK: a nonce
// challenge goes to the registered authentication listeners (the app's provider), which answer it
// with an identity token from the app's server: a JWT whose claims carry the user id ("prn") and
// the nonce ("nce"). Its signature is not checked here.
package com.layer.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.layer.sdk.changes.LayerChangeEvent;
import com.layer.sdk.exceptions.LayerException;
import com.layer.sdk.listeners.LayerAuthenticationListener;
import com.layer.sdk.listeners.LayerChangeEventListener;
import com.layer.sdk.messaging.Conversation;
import com.layer.sdk.messaging.Message;
import com.layer.sdk.messaging.MessagePart;
import com.layer.sdk.query.Predicate;
import com.layer.sdk.query.Query;
import com.layer.sdk.query.Queryable;
import com.layer.sdk.query.SortDescriptor;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class LayerClient {
    private static final Map<String, LayerClient> CLIENTS = new HashMap<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<LayerAuthenticationListener> authenticationListeners = new CopyOnWriteArrayList<>();
    private final List<LayerChangeEventListener> eventListeners = new CopyOnWriteArrayList<>();
    private final List<Conversation> conversations = new ArrayList<>();
    private volatile String authenticatedUserId;
    private String pendingNonce;

    /** One client, and so one store of conversations, per app id. */
    public static LayerClient newInstance(Context context, String appId) {
        // The context is ignored here, while the real newInstance uses it.
        synchronized (CLIENTS) {
            LayerClient client = CLIENTS.get(appId);
            if (client == null) {
                client = new LayerClient();
                CLIENTS.put(appId, client);
            }
            return client;
        }
    }

    /** Nothing to connect to: the conversations are kept on this machine. */
    public void connect() {
    }

    public boolean isAuthenticated() {
        return authenticatedUserId != null;
    }

    public String getAuthenticatedUserId() {
        return authenticatedUserId;
    }

    public void registerAuthenticationListener(LayerAuthenticationListener listener) {
        if (!authenticationListeners.contains(listener)) {
            authenticationListeners.add(listener);
        }
    }

    public void unregisterAuthenticationListener(LayerAuthenticationListener listener) {
        authenticationListeners.remove(listener);
    }

    public void registerEventListener(LayerChangeEventListener listener) {
        if (!eventListeners.contains(listener)) {
            eventListeners.add(listener);
        }
    }

    public void unregisterEventListener(LayerChangeEventListener listener) {
        eventListeners.remove(listener);
    }

    /**
     * Sends a new nonce challenge to the authentication listeners on a background thread; once
     * authenticated, onAuthenticated follows at once.
     */
    public void authenticate() {
        final String userId = authenticatedUserId;
        if (userId != null) {
            for (final LayerAuthenticationListener listener : authenticationListeners) {
                mainHandler.post(() -> listener.onAuthenticated(this, userId));
            }
            return;
        }
        final String nonce = UUID.randomUUID().toString();
        synchronized (this) {
            pendingNonce = nonce;
        }
        new Thread(() -> {
            for (LayerAuthenticationListener listener : authenticationListeners) {
                listener.onAuthenticationChallenge(this, nonce);
            }
        }, "layer-authentication").start();
    }

    /**
     * Decodes the token on the calling thread with no network call, where the real SDK sends it to
     * Layer's service; only the nonce and user id claims are read.
     */
    public void answerAuthenticationChallenge(String identityToken) {
        String userId = null;
        String error;
        synchronized (this) {
            try {
                String[] parts = identityToken == null ? new String[0] : identityToken.split("\\.");
                if (parts.length < 2) {
                    throw new JSONException("not a JWT");
                }
                JSONObject claims = new JSONObject(new String(Base64.decode(parts[1],
                        Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING), StandardCharsets.UTF_8));
                if (pendingNonce == null || !pendingNonce.equals(claims.optString("nce", null))) {
                    error = "The identity token does not answer the pending challenge";
                } else if (claims.optString("prn", "").isEmpty()) {
                    error = "The identity token names no user";
                } else {
                    userId = claims.getString("prn");
                    authenticatedUserId = userId;
                    pendingNonce = null;
                    error = null;
                }
            } catch (JSONException | IllegalArgumentException e) {
                error = "Invalid identity token: " + e.getMessage();
            }
        }
        final String authenticated = userId;
        final LayerException exception = error == null ? null : new LayerException(error);
        for (final LayerAuthenticationListener listener : authenticationListeners) {
            mainHandler.post(() -> {
                if (exception == null) {
                    listener.onAuthenticated(this, authenticated);
                } else {
                    listener.onAuthenticationError(this, exception);
                }
            });
        }
    }

    public void deauthenticate() {
        authenticatedUserId = null;
        for (final LayerAuthenticationListener listener : authenticationListeners) {
            mainHandler.post(() -> listener.onDeauthenticated(this));
        }
    }

    /**
     * The conversation of the authenticated user with these other participants: the one they
     * already have, or a new one.
     */
    public Conversation newConversation(String... participants) {
        String userId = requireAuthenticatedUserId();
        LinkedHashSet<String> all = new LinkedHashSet<>();
        all.add(userId);
        all.addAll(Arrays.asList(participants));
        Conversation conversation;
        synchronized (this) {
            for (Conversation existing : conversations) {
                if (new HashSet<>(existing.getParticipants()).equals(all)) {
                    return existing;
                }
            }
            conversation = new Conversation(this, new ArrayList<>(all));
            conversations.add(conversation);
        }
        notifyChanges();
        return conversation;
    }

    public Message newMessage(MessagePart... parts) {
        return new Message(Arrays.asList(parts));
    }

    /** A text/plain part. */
    public MessagePart newMessagePart(String text) {
        return new MessagePart(text.getBytes(StandardCharsets.UTF_8));
    }

    /** The authenticated user's conversations or messages that match the query, in its order. */
    @SuppressWarnings("unchecked")
    public <T extends Queryable> List<T> executeQueryForObjects(Query<T> query) {
        List<Queryable> candidates = new ArrayList<>();
        String userId = authenticatedUserId;
        synchronized (this) {
            for (Conversation conversation : conversations) {
                if (userId == null || !conversation.getParticipants().contains(userId)) {
                    continue;
                }
                if (query.getQueryClass() == Conversation.class) {
                    candidates.add(conversation);
                } else if (query.getQueryClass() == Message.class) {
                    candidates.addAll(conversation.getMessages());
                }
            }
        }
        List<T> results = new ArrayList<>();
        for (Queryable candidate : candidates) {
            if (query.getPredicate() == null || matches(query.getPredicate(), candidate)) {
                results.add((T) candidate);
            }
        }
        final SortDescriptor sort = query.getSortDescriptor();
        if (sort != null) {
            Collections.sort(results, (a, b) -> {
                Comparable<Object> x = (Comparable<Object>) valueOf(a, sort.getProperty());
                Comparable<Object> y = (Comparable<Object>) valueOf(b, sort.getProperty());
                int order = x == null ? (y == null ? 0 : -1) : (y == null ? 1 : x.compareTo(y));
                return sort.getOrder() == SortDescriptor.Order.DESCENDING ? -order : order;
            });
        }
        return results;
    }

    public <T extends Queryable> Long executeQueryForCount(Query<T> query) {
        return (long) executeQueryForObjects(query).size();
    }

    /** Tells the event listeners, on the main thread, of a change made by this client's objects. */
    public void notifyChanges() {
        final LayerChangeEvent event = new LayerChangeEvent();
        for (final LayerChangeEventListener listener : eventListeners) {
            mainHandler.post(() -> {
                if (eventListeners.contains(listener)) {
                    listener.onChangeEvent(event);
                }
            });
        }
    }

    private String requireAuthenticatedUserId() {
        String userId = authenticatedUserId;
        if (userId == null) {
            throw new LayerException("Not authenticated");
        }
        return userId;
    }

    private static boolean matches(Predicate predicate, Queryable object) {
        Object value = valueOf(object, predicate.getProperty());
        Object wanted = predicate.getValue();
        switch (predicate.getOperator()) {
            case NOT_EQUAL_TO:
                return !equal(value, wanted);
            default:
                return equal(value, wanted);
        }
    }

    private static boolean equal(Object value, Object wanted) {
        if (value instanceof Number && wanted instanceof Number) {
            return ((Number) value).longValue() == ((Number) wanted).longValue();
        }
        return Objects.equals(value, wanted);
    }

    private static Object valueOf(Queryable object, String property) {
        if (object instanceof Conversation) {
            Conversation conversation = (Conversation) object;
            switch (property) {
                case Conversation.Property.LAST_MESSAGE_SENT_AT:
                    Message last = conversation.getLastMessage();
                    return last == null ? null : last.getSentAt();
            }
        } else if (object instanceof Message) {
            Message message = (Message) object;
            switch (property) {
                case Message.Property.CONVERSATION:
                    return message.getConversation();
                case Message.Property.POSITION:
                    return message.getPosition();
                case Message.Property.IS_UNREAD:
                    return message.isUnread();
            }
        }
        // Only the four properties in the switches above can be filtered or sorted on here, and
        // any other throws, while the real SDK queries many more.
        throw new IllegalArgumentException("No property " + property + " on " + object.getClass().getSimpleName());
    }
}
