/*
 * Writes to-do and My Schedule rows through the app's persistence helpers and checks them through
 * the DAOs of the shared app session. It then resets GuidebookDatabase and opens a new session, so
 * the last checks read the rows back as stored in the database file.
 */
package com.sydato.android.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.sydato.android.AppDriver;
import com.sydato.android.DaoSession;
import com.sydato.android.TodoItem;
import com.sydato.android.TodoItemDao;
import com.sydato.android.TodoList;
import com.sydato.android.guide.GuideEvent;
import com.sydato.android.persistence.migration.GuideGuideProvider;
import com.sydato.android.util.GuideSet;
import com.sydato.android.util.ScheduleUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

/**
 * The app database (GuidebookDatabase) written through its DAOs by the to-do and My Schedule
 * persistence code, and read again from the file after a restart.
 */
@RunWith(RobolectricTestRunner.class)
public class GuidebookDatabaseTest {

    @Test
    public void todoAndMyScheduleRowsAreWrittenAndKept() {
        AppDriver.start();
        AppDriver.download(101);
        Context context = AppDriver.app();
        DaoSession session = Persistence.APP_SESSION.get();

        TodoList list = new TodoListGetter(context, session, 101).get();
        assertEquals(101L, (long) list.getId());
        assertEquals("Harbor Tech Summit", session.getTodoListDetailsDao().load(101L).getName());
        assertEquals("sydato.harbortech", new TodoListGetter(context, session, 101).get().getProductIdentifier());
        TodoItem first = new TodoItemBuilder().setTodoList(list).setTitle("Pack a laptop").build(context, session);
        TodoItem second = new TodoItemBuilder().setTodoList(list).setTitle("Book the ferry").build(context, session);
        // Ranks count up from 0 in the order the items are built: the first item gets 0 and the
        // second gets 1.
        assertEquals(0, (int) session.getTodoItemRankDao().load(first.getId()).getRank());
        assertEquals(1, (int) session.getTodoItemRankDao().load(second.getId()).getRank());

        // the closing panel is two days ahead, so its reminder is set
        GuideEvent panel = Persistence.GUIDE_SESSION.get(101).getGuideEventDao().load(1008L);
        // The 15 is the reminder lead in minutes; the provider wraps the downloaded guide so the
        // event's times can be read from it.
        ScheduleUtil.setAlarm(15, panel, new GuideGuideProvider(GuideSet.get().getDownloadedWithId(101)), context, false);
        assertTrue(ScheduleUtil.isAddedToMySchedule(context, 1008));
        assertFalse(ScheduleUtil.isAddedToMySchedule(context, 1001));
        // The lead time is stored in milliseconds: 15 minutes is 900000 ms.
        assertEquals(TimeUnit.MINUTES.toMillis(15), (long) session.getMyScheduleItemDao().load(1008L).getPrior());
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Exactly one alarm shows that the reminder was scheduled with AlarmManager, not only
        // stored.
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());

        // The reset drops the open database so that the new GuidebookDatabase has to read the file
        // again.
        GuidebookDatabase.resetDb();
        DaoSession reopened = new GuidebookDatabase(context).newAppSession();
        assertEquals(2, reopened.getTodoItemDao().queryBuilder().where(TodoItemDao.Properties.TodoListId.eq(101L)).count());
        assertEquals("Book the ferry", reopened.getTodoItemContentDao().load(second.getId()).getTitle());
        // A My Schedule item added this way is stored as not hidden.
        assertFalse(reopened.getMyScheduleItemDao().load(1008L).getHidden());
    }
}
