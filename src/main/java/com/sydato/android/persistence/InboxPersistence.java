package com.sydato.android.persistence;

import com.sydato.android.DaoSession;
import com.sydato.android.MessageDao;

import de.greenrobot.dao.c.k;

public class InboxPersistence {
    private final MessageDao messageDao;

    public InboxPersistence(DaoSession daoSession) {
        messageDao = daoSession.getMessageDao();
    }

    /**
     * Counts messages in the inbox whose read flag is false; both conditions must hold.
     */
    public long getUnreadMessageCount(long inboxId) {
        final k inboxIdCond = MessageDao.Properties.InboxId.a(Long.valueOf(inboxId));
        final k hasReadCond = MessageDao.Properties.HasRead.a(Boolean.valueOf(false));

        return messageDao.queryBuilder().a(inboxIdCond, hasReadCond).b().b();
    }
}
