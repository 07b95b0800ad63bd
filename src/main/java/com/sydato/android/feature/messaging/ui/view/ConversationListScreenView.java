/*
 * Lists the current user's Layer conversations and opens ChatActivity for the tapped one. Once
 * inflated, the view sets up its list; while attached, it listens for Layer change events and
 * refreshes on each one. Every refresh rebuilds an id-to-user map from the cached attendees of the
 * open guide and the user's connections, then re-queries the conversations that have a message and
 * shows or hides the empty view. If Layer has no session but the app user is logged in, attaching
 * starts authentication and refreshes again once it succeeds.
 */
package com.sydato.android.feature.messaging.ui.view;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.cache.AttendeeCache;
import com.sydato.android.cache.ConnectionCache;
import com.sydato.android.feature.messaging.activity.ChatActivity;
import com.sydato.android.feature.messaging.util.MessagingHelper;
import com.sydato.android.feature.messaging.util.provider.LayerAuthenticationProvider;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.rest.model.User;
import com.sydato.android.util.AccountUtil;
import com.sydato.android.util.DateUtil;
import com.sydato.android.util.GlobalsUtil;
import com.sydato.android.util.LocaleUtil;
import com.layer.sdk.LayerClient;
import com.layer.sdk.changes.LayerChangeEvent;
import com.layer.sdk.listeners.LayerChangeEventListener;
import com.layer.sdk.messaging.Conversation;
import com.layer.sdk.messaging.Message;
import com.layer.sdk.query.Predicate;
import com.layer.sdk.query.Query;
import com.layer.sdk.query.SortDescriptor;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The current user's conversations, the latest first; a tap opens the chat. The other people are
 * looked up among the current user's connections and the open guide's attendees.
 */
public class ConversationListScreenView extends FrameLayout implements LayerChangeEventListener {

    /**
     * Set in onFinishInflate, so they stay null in layout preview; the attach and detach callbacks
     * check edit mode before using them.
     */
    private MessagingHelper messagingHelper;
    private LayerClient layerClient;
    private View emptyView;
    private final ConversationAdapter adapter = new ConversationAdapter();
    /**
     * Keyed by legacy id, the id participants are compared by; it is cleared and refilled on every
     * refresh.
     */
    private final Map<String, User> people = new HashMap<>();

    public ConversationListScreenView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Layout preview stops here, with no client and no list setup.
        if (isInEditMode()) {
            return;
        }

        messagingHelper = new MessagingHelper(getContext());
        layerClient = messagingHelper.getLayerClient();

        RecyclerView conversationList = (RecyclerView) findViewById(R.id.conversationList);
        conversationList.setLayoutManager(new LinearLayoutManager(getContext()));
        conversationList.setAdapter(adapter);
        emptyView = findViewById(R.id.conversationListEmpty);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (isInEditMode()) {
            return;
        }
        // Registered before authentication starts, so changes that sync after sign-in also refresh
        // the list.
        layerClient.registerEventListener(this);

        // Authentication is tried only for a logged-in app user; otherwise the list shows whatever
        // the client already holds.
        if (!layerClient.isAuthenticated() && SessionState.getInstance(getContext()).isUserLoggedIn()) {
            messagingHelper.authenticate(new LayerAuthenticationProvider.Callback() {
                @Override
                public void onSuccess(LayerAuthenticationProvider provider, String userId) {
                    refresh();
                }

                // On error nothing more happens, and the list stays as the refresh below drew it.
                @Override
                public void onError(LayerAuthenticationProvider provider, String error) {
                }
            });
        }
        // Runs right away, without waiting for authentication, so cached conversations show at
        // once.
        refresh();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (!isInEditMode()) {
            // Matches the registration in onAttachedToWindow.
            layerClient.unregisterEventListener(this);
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onChangeEvent(LayerChangeEvent event) {
        refresh();
    }

    private void refresh() {
        // People are loaded first so the rows bound after setConversations can find names.
        loadPeople();

        // Conversations with no last send time, meaning no message yet, are left out; the newest
        // activity comes first.
        List<Conversation> conversations = layerClient.executeQueryForObjects(Query.builder(Conversation.class)
                .predicate(new Predicate(Conversation.Property.LAST_MESSAGE_SENT_AT, Predicate.Operator.NOT_EQUAL_TO, null))
                .sortDescriptor(new SortDescriptor(Conversation.Property.LAST_MESSAGE_SENT_AT, SortDescriptor.Order.DESCENDING))
                .build());
        adapter.setConversations(conversations);
        // The empty view shows only when the query returned nothing.
        emptyView.setVisibility(conversations.isEmpty() ? VISIBLE : GONE);
    }

    /**
     * Attendees go in first and connections second, so when both hold the same legacy id the
     * connection's record replaces the attendee's.
     */
    private void loadPeople() {
        people.clear();
        if (GlobalsUtil.GUIDE != null) {
            // Each cache is opened for this refresh and closed after it is read.
            AttendeeCache attendeeCache = new AttendeeCache(getContext(), GlobalsUtil.GUIDE.getProductIdentifier());
            for (User attendee : attendeeCache.getAttendees()) {
                people.put(attendee.getIdLegacy(), attendee);
            }
            attendeeCache.close();
        }
        if (GlobalsUtil.CURRENT_USER != null) {
            ConnectionCache connectionCache = new ConnectionCache(getContext(), GlobalsUtil.CURRENT_USER.getIdLegacy());
            for (User connection : connectionCache.getConnectionUsers()) {
                people.put(connection.getIdLegacy(), connection);
            }
            connectionCache.close();
        }
    }

    /**
     * The other participant of a conversation; only the id is known of someone not found.
     */
    private User getOtherPerson(Conversation conversation) {
        // Returns the first participant who is not the signed-in Layer user; null when there is no
        // such participant.
        for (String participant : conversation.getParticipants()) {
            if (!participant.equals(layerClient.getAuthenticatedUserId())) {
                User person = people.get(participant);
                if (person == null) {
                    person = new User();
                    person.setIdLegacy(participant);
                }
                return person;
            }
        }
        return null;
    }

    private class ConversationAdapter extends RecyclerView.Adapter<ConversationViewHolder> {
        private final List<Conversation> conversations = new ArrayList<>();

        void setConversations(List<Conversation> newConversations) {
            conversations.clear();
            conversations.addAll(newConversations);
            notifyDataSetChanged();
        }

        @Override
        public ConversationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ConversationViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_conversation_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ConversationViewHolder holder, int position) {
            holder.configure(conversations.get(position));
        }

        @Override
        public int getItemCount() {
            return conversations.size();
        }
    }

    private class ConversationViewHolder extends RecyclerView.ViewHolder {
        private final ImageView avatar;
        private final TextView name;
        private final TextView lastMessage;
        private final TextView time;

        ConversationViewHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.conversationAvatar);
            name = (TextView) itemView.findViewById(R.id.conversationName);
            lastMessage = (TextView) itemView.findViewById(R.id.conversationLastMessage);
            time = (TextView) itemView.findViewById(R.id.conversationTime);
        }

        void configure(Conversation conversation) {
            final User person = getOtherPerson(conversation);
            Message last = conversation.getLastMessage();

            // With no other participant, name and avatar are not set here and a tap does nothing.
            if (person != null) {
                // Uses the first and last name when either is known; a placeholder from
                // getOtherPerson has neither, so its legacy id is shown.
                name.setText(person.getFirstName() != null || person.getLastName() != null
                        ? LocaleUtil.getName(getContext(), person.getFirstName(), person.getLastName())
                        : person.getIdLegacy());
                AccountUtil.setAvatarThumbnail(getContext(), avatar, person.getAvatar(), person.getFirstName(), true);
            }
            // The first part's bytes are read as UTF-8, the same way as in ChatActivity.
            lastMessage.setText(new String(last.getMessageParts().get(0).getData(), StandardCharsets.UTF_8));
            // Date and time, since rows can span days; chat rows show only the time.
            time.setText(DateUtil.formatDateTime(getContext(), last.getSentAt()));

            // Conversations with unread messages stand out in bold.
            boolean unread = conversation.getTotalUnreadMessageCount() > 0;
            name.setTypeface(null, unread ? Typeface.BOLD : Typeface.NORMAL);
            lastMessage.setTypeface(null, unread ? Typeface.BOLD : Typeface.NORMAL);

            // The listener is set again on every bind, so a recycled row opens the person it now
            // shows.
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (person != null) {
                        ChatActivity.start(v.getContext(), person);
                    }
                }
            });
        }
    }
}
