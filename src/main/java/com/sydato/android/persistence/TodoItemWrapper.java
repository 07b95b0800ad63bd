package com.sydato.android.persistence;

import android.content.Context;

import com.sydato.android.DaoSession;
import com.sydato.android.TodoItem;
import com.sydato.android.TodoItemContent;
import com.sydato.android.TodoItemContentDao;
import com.sydato.android.controller.sync.SystemTimestampProvider;
import com.sydato.android.util.TodoUtil;

/**
 * One to-do item with its content. Every change stamps the changed row with the edit time and
 * the next local version, so the sync picks it up.
 */
public class TodoItemWrapper {

    private final Context context;
    private final DaoSession session;
    private final TodoItem todoItem;
    private final TodoItemContent content;

    /**
     * The visible item that links to the POI, or null when the POI is not on the to-do list.
     */
    public static TodoItemWrapper getTodoItemWrapper(Context context, String guideId, String poiId) {
        // Both ids must be numeric strings; Long.parseLong throws NumberFormatException otherwise.
        String url = TodoUtil.getPoiUrl(Long.parseLong(guideId), Long.parseLong(poiId));
        DaoSession session = new GuidebookDatabase(context).newAppSession();
        // Several content rows can carry the same URL; the first whose item row exists and is not
        // hidden wins.
        for (TodoItemContent content : session.getTodoItemContentDao().queryBuilder()
                .where(TodoItemContentDao.Properties.AttachmentUrl.eq(url)).list()) {
            TodoItem item = session.getTodoItemDao().load(content.getId());
            if (item != null && !item.getHidden()) {
                return new TodoItemWrapper(context, item);
            }
        }
        return null;
    }

    public TodoItemWrapper(Context context, TodoItem todoItem) {
        this.context = context;
        this.session = new GuidebookDatabase(context).newAppSession();
        this.todoItem = todoItem;
        // Loaded once, so changes made to this row elsewhere are not seen by the getters.
        this.content = session.getTodoItemContentDao().load(todoItem.getId());
    }

    public long getLongId() {
        return todoItem.getId();
    }

    public String getTitle() {
        return content.getTitle();
    }

    public String getAttachmentName() {
        return content.getAttachmentName();
    }

    public String getAttachmentUrl() {
        return content.getAttachmentUrl();
    }

    public boolean isCompleted() {
        return content.getCompleted();
    }

    public void setCompleted(boolean completed) {
        content.setCompleted(completed);
        content.setEdited(getTimestamp());
        content.setReceived(TodoUtil.getNextVersion(context));
        // Only the content row is stamped and written; the item row keeps its old version.
        session.getTodoItemContentDao().update(content);
        TodoUtil.syncUp(context);
    }

    public void setHiddenNoSync(boolean hidden) {
        todoItem.setHidden(hidden);
        todoItem.setEdited(getTimestamp());
        todoItem.setReceived(TodoUtil.getNextVersion(context));
        // Stores the change without pushing it, leaving a later sync to carry it.
        session.getTodoItemDao().update(todoItem);
    }

    /**
     * Writes locally first, then pushes, so the sync sees the new state.
     */
    public void setHidden(boolean hidden) {
        setHiddenNoSync(hidden);
        TodoUtil.syncUp(context);
    }

    private long getTimestamp() {
        return new SystemTimestampProvider().getTimestamp();
    }
}
