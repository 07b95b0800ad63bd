package com.sydato.android.persistence.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.sydato.android.Alert;
import com.sydato.android.AlertDao;
import com.sydato.android.DaoMaster;
import com.sydato.android.DaoSession;
import com.sydato.android.MyScheduleItem;
import com.sydato.android.MyScheduleItemDao;
import com.sydato.android.Task;
import com.sydato.android.TaskDao;
import com.sydato.android.TodoItemContentDao;
import com.sydato.android.TodoItemDao;
import com.sydato.android.TodoItemRankDao;
import com.sydato.android.TodoListDao;
import com.sydato.android.TodoListDetailsDao;
import com.sydato.android.core.sync.TimestampProvider;
import com.sydato.android.guide.GuideEvent;
import com.sydato.android.util.ScheduleUtil;
import com.sydato.android.util.TodoUtil;

import java.util.Iterator;
import java.util.List;

public class SyncDbMigrator {

    private final Context context;
    private final SQLiteDatabase database;
    private final DaoSession daoSession;
    private final GuideSetProvider guideSetProvider;
    private final TimestampProvider timestampProvider;
    private final GUIDGenerator guidGenerator;
    private final GuideEventProvider guideEventProvider;

    public SyncDbMigrator(Context context, SQLiteDatabase database, GuideSetProvider guideSetProvider, TimestampProvider timestampProvider, GUIDGenerator guidGenerator, GuideEventProvider guideEventProvider) {
        this.context = context;
        this.database = database;
        // One greenDAO session over the given database; every DAO used below comes from it.
        this.daoSession = new DaoMaster(database).newSession();
        this.guideSetProvider = guideSetProvider;
        this.timestampProvider = timestampProvider;
        this.guidGenerator = guidGenerator;
        this.guideEventProvider = guideEventProvider;
    }

    public void migrateToSyncDb() {
        // A table dropped by an earlier successful run is skipped, so calling again only syncs.
        if (Utils.tableExists(database, "tasks")) {
            migrateTaskTable();
        }
        if (Utils.tableExists(database, "myalerts")) {
            migrateAlertTable();
        }

        // Runs even when neither table existed or a migration failed.
        sync();
    }

    private void migrateTaskTable() {
        TaskDao taskDao = daoSession.getTaskDao();
        TodoListDao todoListDao = daoSession.getTodoListDao();
        TodoListDetailsDao todoListDetailsDao = daoSession.getTodoListDetailsDao();
        TodoItemDao todoItemDao = daoSession.getTodoItemDao();
        TodoItemContentDao todoItemContentDao = daoSession.getTodoItemContentDao();
        TodoItemRankDao todoItemRankDao = daoSession.getTodoItemRankDao();

        try {
            List<Task> tasks = taskDao.loadAll();
            // Ranks follow loadAll order: the first task gets 0, the second 1, and so on.
            int rankIndex = 0;
            for (Task task : tasks) {
                GuideGuideProvider guideProvider = new GuideGuideProvider(guideSetProvider.get(task.getProductIdentifier()));
                TaskMigration taskMigration = new TaskMigration(task, guideProvider, timestampProvider, guidGenerator, rankIndex++, 1L);
                // insertOrReplace overwrites any row with the same key instead of failing on it.
                todoListDao.insertOrReplace(taskMigration.toTodoList());
                todoListDetailsDao.insertOrReplace(taskMigration.toTodoListDetails());
                todoItemDao.insertOrReplace(taskMigration.toTodoItem());
                todoItemContentDao.insertOrReplace(taskMigration.toTodoItemContent());
                todoItemRankDao.insertOrReplace(taskMigration.toTodoItemRank());
            }
            // Reached only if every task converted; the second argument allows the table to be
            // already absent.
            TaskDao.dropTable(database, true);
        } catch (Exception e) {
            // on failure the old table is kept
            e.printStackTrace();
        }
    }

    private void migrateAlertTable() {
        AlertDao alertDao = daoSession.getAlertDao();
        MyScheduleItemDao scheduleItemDao = daoSession.getMyScheduleItemDao();

        String guideProductId = null;
        GuideGuideProvider guideProvider = null;

        try {
            Iterator<Alert> alertIterator = alertDao.loadAll().iterator();
            while (alertIterator.hasNext()) {
                Alert alert = alertIterator.next();

                // The provider is rebuilt only when the product identifier changes from the last
                // one that existed; an alert for a missing guide is skipped and clears the cached
                // id, so the next alert rebuilds the provider it replaced.
                if (!alert.getProductIdentifier().equals(guideProductId)) {
                    guideProvider = new GuideGuideProvider(guideSetProvider.get(alert.getProductIdentifier()));
                    if (!guideProvider.exists()) {
                        guideProductId = null;
                        continue;
                    } else {
                        guideProductId = alert.getProductIdentifier();
                    }
                }

                // A non-numeric event id throws NumberFormatException, which ends the whole loop
                // and keeps the table. An alert whose event is not found is skipped and gets no
                // schedule item, yet is still dropped with the table.
                GuideEvent event = guideEventProvider.getGuideEvent(guideProvider, Long.valueOf(alert.getEventIdString()));
                if (event == null) {
                    continue;
                }

                MyScheduleItemCreator creator = new MyScheduleItemCreator(alert.getAlertTime().intValue(), event, guideProvider, timestampProvider, 1L);
                MyScheduleItem item = creator.toMyScheduleItem();
                scheduleItemDao.insertOrReplace(item);
                // The old alarm is always cancelled. A new one is set only when the reminder,
                // computed from the new item's prior value in the guide's time zone, is still
                // ahead.
                ScheduleUtil.cancelOldEventAlertAlarm(context, alert);
                if (ScheduleUtil.isReminderInFuture(event, guideProvider.getDateTimeZone(), item.getPrior())) {
                    ScheduleUtil.createEventAlertAlarm(context, alert, guideProvider.getDateTimeZone().toTimeZone(), guideProvider.getGuideId(), false);
                }
            }

            AlertDao.dropTable(database, true);
        } catch (Exception e) {
            // on failure the old table is kept
            e.printStackTrace();
        }
    }

    private void sync() {
        TodoUtil.syncUp(context);
        ScheduleUtil.syncUp(context);
    }

}
