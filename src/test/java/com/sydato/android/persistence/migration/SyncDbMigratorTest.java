/*
 * Builds an older app database by creating the legacy tasks and myalerts tables in the current app
 * database and filling them, then runs Utils.migrateToSyncDb. The checks follow each row to its
 * new place: tasks become to-do items, and alerts become My Schedule items with alarms. The legacy
 * tables are dropped.
 */
package com.sydato.android.persistence.migration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.sydato.android.Alert;
import com.sydato.android.AlertDao;
import com.sydato.android.AppDriver;
import com.sydato.android.DaoSession;
import com.sydato.android.Task;
import com.sydato.android.TaskDao;
import com.sydato.android.guide.GuideEvent;
import com.sydato.android.persistence.GuidebookDatabase;
import com.sydato.android.persistence.Persistence;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

/**
 * Legacy to-do tasks and reminders of an older app database move into the synced to-do and My
 * Schedule tables at start (Utils.migrateToSyncDb), and the legacy tables go.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncDbMigratorTest {

    @Test
    public void legacyTasksAndAlertsMoveToTheSyncTables() {
        AppDriver.start();
        AppDriver.download(101);
        Context context = AppDriver.app();
        DaoSession session = new GuidebookDatabase(context).newAppSession();
        SQLiteDatabase database = session.getDatabase();
        // Passing true makes createTable skip a table that already exists, so it does not fail.
        TaskDao.createTable(database, true);
        AlertDao.createTable(database, true);
        // The three tasks cover the cases: one for the downloaded guide, one for a product
        // identifier with no downloaded guide, and a second for the same guide, to check ranks.
        session.getTaskDao().insert(new Task(11L, "sydato.harbortech", "Pack a laptop", null, null, true));
        session.getTaskDao().insert(new Task(12L, "sydato.gone", "Return the badge", "badge.pdf", "http://127.0.0.1/badge.pdf", false));
        session.getTaskDao().insert(new Task(13L, "sydato.harbortech", "Book the ferry", null, null, false));
        GuideEvent panel = Persistence.GUIDE_SESSION.get(101).getGuideEventDao().load(1008L);
        // This is the only alert that names both a downloaded guide and an event the guide holds;
        // its times are taken from that event.
        session.getAlertDao().insert(new Alert(1L, "sydato.harbortech", "1008", "Closing Panel",
                panel.getLocalStartTimeString(), panel.getLocalEndTimeString(), 30));
        // Alerts for an unknown product, or for an event id the guide lacks, are not carried over,
        // which leaves one My Schedule item.
        session.getAlertDao().insert(new Alert(2L, "sydato.gone", "1008", "Elsewhere", null, null, 10));
        session.getAlertDao().insert(new Alert(3L, "sydato.harbortech", "4242", "Not in the guide", null, null, 10));

        Utils.migrateToSyncDb(context);

        assertFalse(Utils.tableExists(database, "tasks"));
        assertFalse(Utils.tableExists(database, "myalerts"));
        assertEquals(101L, (long) session.getTodoItemDao().load(11L).getTodoListId());
        // A task whose product matches no downloaded guide goes to list -1, whose details row has
        // no name.
        assertEquals(-1L, (long) session.getTodoItemDao().load(12L).getTodoListId());
        assertEquals("Harbor Tech Summit", session.getTodoListDetailsDao().load(101L).getName());
        assertNull(session.getTodoListDetailsDao().load(-1L).getName());
        assertTrue(session.getTodoItemContentDao().load(11L).getCompleted());
        assertEquals("badge.pdf", session.getTodoItemContentDao().load(12L).getAttachmentName());
        // Task 13 is the third task migrated and gets rank 2, although it is only the second item
        // of list 101.
        assertEquals(2, (int) session.getTodoItemRankDao().load(13L).getRank());

        assertEquals(1, session.getMyScheduleItemDao().count());
        // The alert's 30 minutes become a lead of 1800000 ms, and the guide id 101 is found from
        // the alert's product identifier.
        assertEquals(TimeUnit.MINUTES.toMillis(30), (long) session.getMyScheduleItemDao().load(1008L).getPrior());
        assertEquals(101, (int) session.getMyScheduleItemDao().load(1008L).getGuideId());
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The migrated reminder is scheduled as well, so one alarm is set.
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
    }
}
