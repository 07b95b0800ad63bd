// Stand-in for the Layer messaging SDK (com.layer.sdk, not served), which keeps the conversations
// and messages in memory on this machine. A message: made by LayerClient.newMessage, sent with
// Conversation.send; unread for each participant but its sender until that one marks it read.
package com.layer.sdk.messaging;

import com.layer.sdk.query.Queryable;

import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Message implements Queryable {
    /**
     * Three properties here; the real class names more.
     */
    public static class Property {
        public static final String CONVERSATION = "conversation";
        public static final String POSITION = "position";
        public static final String IS_UNREAD = "isUnread";
    }

    private final List<MessagePart> parts;
    private final Set<String> readBy = new HashSet<>();
    private Conversation conversation;
    private Actor sender;
    private Date sentAt;
    private long position;

    public Message(List<MessagePart> parts) {
        this.parts = Collections.unmodifiableList(parts);
    }

    void sent(Conversation conversation, String senderId, long position) {
        this.conversation = conversation;
        this.sender = new Actor(senderId);
        this.sentAt = new Date();
        this.position = position;
        readBy.add(senderId);
    }

    /** Null until the message is sent. */
    public Conversation getConversation() {
        return conversation;
    }

    public List<MessagePart> getMessageParts() {
        return parts;
    }

    public Actor getSender() {
        return sender;
    }

    public Date getSentAt() {
        return sentAt;
    }

    public long getPosition() {
        return position;
    }

    /** Whether the authenticated user has yet to read this message. */
    public Boolean isUnread() {
        synchronized (readBy) {
            String userId = conversation == null ? null : conversation.client.getAuthenticatedUserId();
            return userId != null && !readBy.contains(userId);
        }
    }

    /**
     * Records the read on this machine only; the real SDK also sends a read receipt to the other
     * participants.
     */
    public void markAsRead() {
        boolean changed;
        synchronized (readBy) {
            String userId = conversation == null ? null : conversation.client.getAuthenticatedUserId();
            changed = userId != null && readBy.add(userId);
        }
        if (changed) {
            conversation.client.notifyChanges();
        }
    }
}
