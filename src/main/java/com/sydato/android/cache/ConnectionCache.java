/*
 * Stores the current user's connections in a per-user cache database. From them it derives the
 * list of connected users, or it removes one connection by id.
 */
package com.sydato.android.cache;

import android.content.Context;

import com.sydato.android.rest.model.Connection;
import com.sydato.android.rest.model.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Cache of the current user's connections, keyed by connection id.
 */
public class ConnectionCache extends Cache {

    private static final String DB_NAME = "connections";

    public ConnectionCache(Context context, String userId) {
        super(context, String.format("%s:%s", DB_NAME, userId));
    }

    public List<Connection> getConnections() {
        return readAll(Connection.class);
    }

    /**
     * The connected people, in the order of the connections.
     */
    public List<User> getConnectionUsers() {
        // Null connections and connections without a user are skipped, so this list can be shorter
        // than getConnections.
        List<User> users = new ArrayList<>();
        for (Connection connection : getConnections()) {
            if (connection != null && connection.getConnectionUser() != null) {
                users.add(connection.getConnectionUser());
            }
        }
        return users;
    }

    /**
     * Scans every stored connection and deletes each one whose id matches. An unknown id deletes
     * nothing.
     */
    public void removeConnection(long connectionId) {
        for (Connection connection : getConnections()) {
            if (connection != null && connection.getId() == connectionId) {
                delete(connection);
            }
        }
    }

    @Override
    protected String generateKey(Object obj) {
        // Zero-padded ids keep the text order of the keys equal to numeric order.
        return String.format("%020d", ((Connection) obj).getId());
    }
}
