/*
 * Each to* method builds one row from the task and the guide; nothing is stored here. The edit
 * time and the GUID are fixed once in the constructor, so every row built from one migration
 * shares the same timestamp, and calling toTodoItem twice gives the same GUID. The rank and the
 * version come from the caller.
 */
package com.sydato.android.persistence.migration;

import com.sydato.android.Task;
import com.sydato.android.TodoItem;
import com.sydato.android.TodoItemContent;
import com.sydato.android.TodoItemRank;
import com.sydato.android.TodoList;
import com.sydato.android.TodoListDetails;
import com.sydato.android.core.sync.TimestampProvider;

/**
 * Turns one legacy task into the rows of the synced to-do tables. A guide has one to-do list,
 * keyed by the guide id, and the item rows are keyed by the task id, so migrating the same tasks
 * again replaces the rows written before.
 */
public class TaskMigration {

    private final Task task;
    private final GuideProvider guideProvider;
    private final long edited;
    private final String guid;
    private final int rank;
    private final long version;

    public TaskMigration(Task task, GuideProvider guideProvider, TimestampProvider timestampProvider, GUIDGenerator guidGenerator, int rank, long version) {
        this.task = task;
        this.guideProvider = guideProvider;
        this.edited = timestampProvider.getTimestamp();
        // Generated even when toTodoItem is never called.
        this.guid = guidGenerator.generate();
        this.rank = rank;
        this.version = version;
    }

    /**
     * Tasks of a guide that is no longer on the device all go to list -1, the id GuideProvider
     * reports for a missing guide.
     */
    private long getTodoListId() {
        // The int guide id widened to long; the list rows and the item's list id all use it.
        return guideProvider.getGuideId();
    }

    public TodoList toTodoList() {
        TodoList todoList = new TodoList();
        todoList.setId(getTodoListId());
        // Taken from the task, not the guide provider, so it does not depend on exists().
        todoList.setProductIdentifier(task.getProductIdentifier());
        todoList.setEdited(edited);
        todoList.setReceived(version);
        return todoList;
    }

    public TodoListDetails toTodoListDetails() {
        TodoListDetails details = new TodoListDetails();
        details.setId(getTodoListId());
        // The name is null when the guide is not on the device.
        details.setName(guideProvider.exists() ? guideProvider.getName() : null);
        details.setEdited(edited);
        details.setReceived(version);
        return details;
    }

    public TodoItem toTodoItem() {
        TodoItem item = new TodoItem();
        // The task id becomes the id of the item, content and rank rows alike.
        item.setId(task.getId());
        item.setGuid(guid);
        item.setTodoListId(getTodoListId());
        item.setHidden(false);
        item.setEdited(edited);
        item.setReceived(version);
        return item;
    }

    public TodoItemContent toTodoItemContent() {
        TodoItemContent content = new TodoItemContent();
        content.setId(task.getId());
        content.setTitle(task.getTitle());
        content.setAttachmentName(task.getAttachmentName());
        content.setAttachmentUrl(task.getAttachmentUrl());
        // The completed flag carries over from the task, so finished tasks stay finished.
        content.setCompleted(task.getCompleted());
        content.setEdited(edited);
        content.setReceived(version);
        return content;
    }

    public TodoItemRank toTodoItemRank() {
        TodoItemRank itemRank = new TodoItemRank();
        itemRank.setId(task.getId());
        itemRank.setRank(rank);
        itemRank.setEdited(edited);
        itemRank.setReceived(version);
        return itemRank;
    }
}
