package com.sydato.android.persistence;

import com.sydato.android.DaoSession;
import com.sydato.android.MessageDao;

import de.greenrobot.dao.query.WhereCondition;

public class InboxPersistence {
    private final MessageDao messageDao;

    public InboxPersistence(DaoSession daoSession) {
        messageDao = daoSession.getMessageDao();
    }

    /**
     * Counts messages in the inbox whose read flag is false; both conditions must hold.
     */
    public long getUnreadMessageCount(long inboxId) {
        final WhereCondition inboxIdCond = MessageDao.Properties.InboxId.eq(Long.valueOf(inboxId));
        final WhereCondition hasReadCond = MessageDao.Properties.HasRead.eq(Boolean.valueOf(false));

        return messageDao.queryBuilder().where(inboxIdCond, hasReadCond).buildCount().count();
    }
}
