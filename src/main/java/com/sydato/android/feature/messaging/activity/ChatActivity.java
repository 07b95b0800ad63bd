/*
 * Shows and sends the messages of a one-to-one conversation with the user passed to start. The
 * screen gets the shared Layer client through MessagingHelper and opens the conversation by that
 * user's legacy id. While resumed, it listens for Layer change events; each one re-queries the
 * conversation's messages, replaces the adapter's list, scrolls to the newest message and marks
 * unread ones read. sendMessage does not refresh the list itself, so new messages appear when
 * refresh runs again.
 */
package com.sydato.android.feature.messaging.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.feature.messaging.util.MessagingHelper;
import com.sydato.android.rest.model.User;
import com.sydato.android.util.ActionBarUtil;
import com.sydato.android.util.DateUtil;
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
import java.util.List;

/**
 * The conversation of the current user with one other user: its messages, oldest first, and a
 * field to send a new one. Layer must be authenticated before this screen opens.
 */
public class ChatActivity extends ObservableActivity implements LayerChangeEventListener {

    /**
     * The shared client from MessagingHelper.
     */
    private LayerClient layerClient;
    /**
     * Stays null when onCreate finishes early; onResume and onPause check it.
     */
    private Conversation conversation;
    private RecyclerView messageList;
    private EditText messageInput;
    /**
     * The list is replaced as a whole on every refresh.
     */
    private final MessageAdapter adapter = new MessageAdapter();

    public static void start(Context context, User user) {
        Intent intent = new Intent(context, ChatActivity.class);
        // The key "user" must match the one onCreate reads; the User travels as a Parcelable.
        intent.putExtra("user", user);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        User user = getIntent().getParcelableExtra("user");
        layerClient = new MessagingHelper(this).getLayerClient();
        // With no user or no Layer session the screen closes before conversation is set, so no
        // listener is ever registered.
        if (user == null || !layerClient.isAuthenticated()) {
            finish();
            return;
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The title is the other user's name.
        getSupportActionBar().setTitle(LocaleUtil.getName(this, user.getFirstName(), user.getLastName()));
        ActionBarUtil.setBackButtonIcon(toolbar, R.drawable.ic_actionbar_back, R.color.navbar_icon_primary);

        // The other user is named by legacy id, the same kind of id MessagingHelper gives Layer
        // for the current user.
        conversation = layerClient.newConversation(user.getIdLegacy());

        messageList = (RecyclerView) findViewById(R.id.chatMessageList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Stacking from the end keeps a short list near the bottom, next to the input.
        layoutManager.setStackFromEnd(true);
        messageList.setLayoutManager(layoutManager);
        messageList.setAdapter(adapter);

        messageInput = (EditText) findViewById(R.id.chatMessageInput);
        findViewById(R.id.chatSendButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (conversation != null) {
            // Listens only while resumed; the refresh catches changes made while paused.
            layerClient.registerEventListener(this);
            refresh();
        }
    }

    @Override
    protected void onPause() {
        if (conversation != null) {
            // Matches the registration in onResume, with the same null check.
            layerClient.unregisterEventListener(this);
        }
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onChangeEvent(LayerChangeEvent event) {
        refresh();
    }

    /**
     * Shows the conversation's messages and marks them read.
     */
    private void refresh() {
        // All messages of this conversation in ascending position order, so the oldest comes
        // first.
        List<Message> messages = layerClient.executeQueryForObjects(Query.builder(Message.class)
                .predicate(new Predicate(Message.Property.CONVERSATION, Predicate.Operator.EQUAL_TO, conversation))
                .sortDescriptor(new SortDescriptor(Message.Property.POSITION, SortDescriptor.Order.ASCENDING))
                .build());
        adapter.setMessages(messages);
        // An empty list is not scrolled, since position -1 does not exist.
        if (!messages.isEmpty()) {
            messageList.scrollToPosition(messages.size() - 1);
        }

        // Everything shown is marked read, so the messages stop matching the IS_UNREAD query in
        // MessagingHelper.getUnreadMessageCount.
        for (Message message : messages) {
            if (message.isUnread()) {
                message.markAsRead();
            }
        }
    }

    private void sendMessage() {
        // Whitespace-only input is ignored and the field is left as it is.
        String text = messageInput.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            return;
        }

        // Sends one message with a single text part; the field is cleared only after send is
        // called.
        conversation.send(layerClient.newMessage(layerClient.newMessagePart(text)));
        messageInput.setText("");
    }

    private class MessageAdapter extends RecyclerView.Adapter<MessageViewHolder> {
        private final List<Message> messages = new ArrayList<>();

        /**
         * Copies the query result into the adapter's own list; notifyDataSetChanged rebinds every
         * row.
         */
        void setMessages(List<Message> newMessages) {
            messages.clear();
            messages.addAll(newMessages);
            notifyDataSetChanged();
        }

        @Override
        public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MessageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_chat_message_item, parent, false));
        }

        @Override
        public void onBindViewHolder(MessageViewHolder holder, int position) {
            holder.configure(messages.get(position));
        }

        @Override
        public int getItemCount() {
            return messages.size();
        }
    }

    private class MessageViewHolder extends RecyclerView.ViewHolder {
        private final TextView text;
        private final TextView time;

        MessageViewHolder(View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(R.id.chatMessageText);
            time = (TextView) itemView.findViewById(R.id.chatMessageTime);
        }

        void configure(Message message) {
            // The current user's own messages sit on the right, the other user's on the left.
            boolean own = message.getSender() != null
                    && TextUtils.equals(message.getSender().getUserId(), layerClient.getAuthenticatedUserId());
            ((LinearLayout) itemView).setGravity(own ? Gravity.END : Gravity.START);

            // The text is the first part's bytes read as UTF-8, which matches the single-part
            // messages sendMessage builds.
            text.setText(new String(message.getMessageParts().get(0).getData(), StandardCharsets.UTF_8));
            // Only the time is shown, through DateUtil.formatTime.
            time.setText(DateUtil.formatTime(itemView.getContext(), message.getSentAt()));
        }
    }
}
