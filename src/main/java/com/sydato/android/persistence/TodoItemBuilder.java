package com.sydato.android.persistence;

import android.content.Context;

import com.sydato.android.DaoSession;
import com.sydato.android.TodoItem;
import com.sydato.android.TodoItemContent;
import com.sydato.android.TodoItemDao;
import com.sydato.android.TodoItemRank;
import com.sydato.android.TodoList;
import com.sydato.android.controller.sync.SystemTimestampProvider;
import com.sydato.android.controller.sync.UUIDGenerator;
import com.sydato.android.util.TodoUtil;

/**
 * Makes a new, open to-do item at the end of a list. The item, its content and its rank are
 * stored as separate rows that share the item's id.
 */
public class TodoItemBuilder {

    private TodoList todoList;
    private String title;
    private String attachmentName;
    private String attachmentUrl;

    public TodoItemBuilder setTodoList(TodoList todoList) {
        this.todoList = todoList;
        return this;
    }

    public TodoItemBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public TodoItemBuilder setAttachmentName(String attachmentName) {
        this.attachmentName = attachmentName;
        return this;
    }

    public TodoItemBuilder setAttachmentUrl(String attachmentUrl) {
        this.attachmentUrl = attachmentUrl;
        return this;
    }

    /**
     * Stores the rows; sending them to the server is left to the caller.
     */
    public TodoItem build(Context context, DaoSession session) {
        long edited = new SystemTimestampProvider().getTimestamp();
        long version = TodoUtil.getNextVersion(context);
        TodoItemDao todoItemDao = session.getTodoItemDao();
        // Counts every item of the list, hidden ones included, so a list holding 3 items gives the
        // new item rank 3.
        int rank = (int) todoItemDao.queryBuilder().where(TodoItemDao.Properties.TodoListId.eq(todoList.getId())).count();

        TodoItem item = new TodoItem();
        // A new UUID per build, so two items with the same title stay distinct.
        item.setGuid(new UUIDGenerator().generate());
        item.setTodoListId(todoList.getId());
        item.setHidden(false);
        item.setEdited(edited);
        item.setReceived(version);
        // The item is inserted first because the insert gives it the id that the content and rank
        // rows below reuse.
        todoItemDao.insert(item);

        TodoItemContent content = new TodoItemContent();
        content.setId(item.getId());
        content.setTitle(title);
        content.setAttachmentName(attachmentName);
        content.setAttachmentUrl(attachmentUrl);
        content.setCompleted(false);
        content.setEdited(edited);
        content.setReceived(version);
        session.getTodoItemContentDao().insert(content);

        TodoItemRank itemRank = new TodoItemRank();
        itemRank.setId(item.getId());
        itemRank.setRank(rank);
        itemRank.setEdited(edited);
        itemRank.setReceived(version);
        session.getTodoItemRankDao().insert(itemRank);

        return item;
    }
}
