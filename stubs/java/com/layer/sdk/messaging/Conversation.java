// Stand-in for the Layer messaging SDK (com.layer.sdk, not served), which keeps the conversations
// and messages in memory on this machine. A conversation between participants (Layer user ids), made by
// LayerClient.newConversation; it keeps its messages in the order they were sent.
package com.layer.sdk.messaging;

import com.layer.sdk.LayerClient;
import com.layer.sdk.exceptions.LayerException;
import com.layer.sdk.query.Queryable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Conversation implements Queryable {
    /**
     * Only this property here; the real class names many more.
     */
    public static class Property {
        public static final String LAST_MESSAGE_SENT_AT = "lastMessage.sentAt";
    }

    final LayerClient client;
    private final List<String> participants;
    private final List<Message> messages = new ArrayList<>();

    public Conversation(LayerClient client, List<String> participants) {
        this.client = client;
        this.participants = Collections.unmodifiableList(participants);
    }

    public List<String> getParticipants() {
        return participants;
    }

    public synchronized List<Message> getMessages() {
        return new ArrayList<>(messages);
    }

    public synchronized Message getLastMessage() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    public Integer getTotalUnreadMessageCount() {
        int count = 0;
        for (Message message : getMessages()) {
            if (message.isUnread()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Stored and announced before returning, with no network step; the real SDK uploads the
     * message to Layer's service.
     */
    public void send(Message message) {
        String userId = client.getAuthenticatedUserId();
        if (userId == null || !participants.contains(userId)) {
            throw new LayerException("Only an authenticated participant can send to this conversation");
        }
        synchronized (this) {
            if (message.getConversation() != null) {
                throw new LayerException("This message has already been sent");
            }
            message.sent(this, userId, messages.size());
            messages.add(message);
        }
        client.notifyChanges();
    }
}
