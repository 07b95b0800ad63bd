/*
 * A Task that makes sure a message row exists. execute loads the message by id from the app
 * database and, only if it is absent, inserts it as unread in the guide's first inbox. It returns
 * either the stored message or the new one.
 */
package com.sydato.android.controller;

import android.content.Context;

import com.sydato.android.Message;
import com.sydato.android.MessageDao;
import com.sydato.android.network.Task;
import com.sydato.android.persistence.Persistence;

/**
 * Records a message that a push announced as unread in its guide's inbox, which the guide menu
 * counts; a message already known keeps its read state.
 */
public class UpdateMessages extends Task<Message> {

    private final long inboxId;
    private final long messageId;

    /**
     * Throws when the guide is not downloaded, as then it has no inbox here.
     */
    public static UpdateMessages fromGuideId(int guideId, int messageId, Context context) {
        // Uses the first inbox that the guide's menu items hold.
        long inboxId = Persistence.MENU_ITEMS_PERSISTENCE.get(guideId).getFirstInboxId();
        return new UpdateMessages(inboxId, messageId);
    }

    private UpdateMessages(long inboxId, long messageId) {
        this.inboxId = inboxId;
        this.messageId = messageId;
    }

    @Override
    protected Message execute() {
        MessageDao messageDao = Persistence.APP_SESSION.get().getMessageDao();
        Message message = messageDao.load(messageId);
        if (message == null) {
            // The false is the read flag, so a new row counts as unread. An existing row is
            // returned unchanged.
            message = new Message(messageId, inboxId, false);
            messageDao.insert(message);
        }
        return message;
    }
}
