package com.sydato.android.persistence;

import android.content.Context;

import com.sydato.android.DaoSession;
import com.sydato.android.TodoList;
import com.sydato.android.TodoListDetails;
import com.sydato.android.controller.sync.SystemTimestampProvider;
import com.sydato.android.persistence.migration.GuideGuideProvider;
import com.sydato.android.persistence.migration.GuideProvider;
import com.sydato.android.util.TodoUtil;

/**
 * The to-do list of a guide, which is keyed by the guide id. A guide without one gets a new,
 * empty list named after the guide.
 */
public class TodoListGetter {

    private final Context context;
    private final DaoSession session;
    private final int guideId;

    public TodoListGetter(Context context, DaoSession session, int guideId) {
        this.context = context;
        this.session = session;
        this.guideId = guideId;
    }

    public TodoList get() {
        // The int guide id is widened to long, the list's key.
        TodoList todoList = session.getTodoListDao().load((long) guideId);
        if (todoList == null) {
            todoList = create();
        }
        return todoList;
    }

    private TodoList create() {
        GuideProvider guideProvider = new GuideGuideProvider(guideId);
        long edited = new SystemTimestampProvider().getTimestamp();
        long version = TodoUtil.getNextVersion(context);

        TodoList todoList = new TodoList();
        todoList.setId((long) guideId);
        // The product identifier and the name are null when the guide is not on the device.
        todoList.setProductIdentifier(guideProvider.exists() ? guideProvider.getProductIdentifier() : null);
        todoList.setEdited(edited);
        todoList.setReceived(version);
        // A plain insert, since get() has just found no list with this id.
        session.getTodoListDao().insert(todoList);

        TodoListDetails details = new TodoListDetails();
        details.setId((long) guideId);
        details.setName(guideProvider.exists() ? guideProvider.getName() : null);
        details.setEdited(edited);
        details.setReceived(version);
        // insertOrReplace overwrites any details row left under this id without a list row.
        session.getTodoListDetailsDao().insertOrReplace(details);

        return todoList;
    }
}
