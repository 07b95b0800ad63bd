/*
 * Keeps the local to-do rows in step with the server. Each local change is stamped with a counter
 * from getNextVersion. syncUp sends every list and item whose newest stamp is above LAST_SYNCED_UP
 * and then raises that mark to the highest stamp sent; syncDown asks for what changed since
 * LAST_SYNCED_DOWN. Both run as a SyncTask, whose execute passes the server's answer to apply and
 * broadcasts when rows were stored. apply stamps the rows it stores with the current
 * LAST_SYNCED_UP, so they never count as local changes, and it leaves alone rows whose local
 * changes are not yet sent.
 */
package com.sydato.android.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.annotations.SerializedName;
import com.sydato.android.DaoSession;
import com.sydato.android.TodoItem;
import com.sydato.android.TodoItemContent;
import com.sydato.android.TodoItemDao;
import com.sydato.android.TodoItemRank;
import com.sydato.android.TodoList;
import com.sydato.android.TodoListDetails;
import com.sydato.android.controller.sync.TodoVersionManager;
import com.sydato.android.core.messaging.BroadcastMessageManager;
import com.sydato.android.network.ApiUtil;
import com.sydato.android.network.Task;
import com.sydato.android.persistence.GuidebookDatabase;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.persistence.TodoListGetter;

import java.util.ArrayList;
import java.util.List;

import support_retrofit.RetrofitError;
import support_retrofit.http.Body;
import support_retrofit.http.GET;
import support_retrofit.http.Header;
import support_retrofit.http.POST;
import support_retrofit.http.Query;

/**
 * The to-do lists, one per guide, and their sync with the server. An item is stored in three
 * rows (item, content, rank) that share its id; on the server it is known by its guid.
 */
public class TodoUtil {

    /**
     * Key of the counter that getNextVersion raises; it lives in the same preferences file as the
     * two sync marks.
     */
    private static final String KEY_VERSION = "version";

    public static String getPoiUrl(long guideId, long poiId) {
        return "gb://guide/" + guideId + "/poi/?id=" + poiId;
    }

    /**
     * Gives every downloaded guide its to-do list, and sends new lists up when asked to.
     */
    public static void createTodoListIfNull(Context context, boolean syncUp) {
        DaoSession session = getAppSession(context);
        for (Guide guide : GuideSet.get()) {
            // Guides in the set that are not downloaded get no list.
            if (GuideSet.get().getDownloadedWithId(guide.getGuideId()) != null) {
                new TodoListGetter(context, session, guide.getGuideId()).get();
            }
        }
        if (syncUp) {
            syncUp(context);
        }
    }

    /**
     * Empties all five to-do tables; the version counter and the sync marks in the preferences are
     * not touched here.
     */
    public static void clearTodoDb(Context context) {
        DaoSession session = getAppSession(context);
        session.getTodoItemRankDao().deleteAll();
        session.getTodoItemContentDao().deleteAll();
        session.getTodoItemDao().deleteAll();
        session.getTodoListDetailsDao().deleteAll();
        session.getTodoListDao().deleteAll();
    }

    /**
     * The local version a change of a to-do row is stamped with; rows stamped after the last
     * sync up are sent by the next one.
     */
    public static synchronized long getNextVersion(Context context) {
        // A missing counter reads as 0, so the first stamp is 1. Because the method is
        // synchronized, the read, the increment and the commit happen as one step, so two callers
        // in this process never get the same number.
        SharedPreferences preferences = getVersionPreferences(context);
        long version = preferences.getLong(KEY_VERSION, 0) + 1;
        preferences.edit().putLong(KEY_VERSION, version).commit();
        return version;
    }

    /**
     * Sends the lists and items changed since the last sync up.
     */
    public static void syncUp(Context context) {
        // The task holds the application context rather than the caller's context.
        final Context appContext = context.getApplicationContext();
        // Without a signed-in user nothing is sent and the mark stays where it is, so the changes
        // are still pending after sign-in.
        if (!SessionState.getInstance(appContext).isUserLoggedIn()) {
            return;
        }
        new SyncTask(appContext) {
            @Override
            protected SyncData sync(TodoApi api, String authorization, DaoSession session) {
                long lastSyncedUp = getVersionPreferences(appContext).getLong(TodoVersionManager.LAST_SYNCED_UP, 0);
                // version ends as the highest stamp among the rows sent. Example: with mark 5, a
                // list stamped 7 and an item stamped 9, both are sent and version ends at 9.
                long version = lastSyncedUp;
                SyncData changes = new SyncData();

                for (TodoList todoList : session.getTodoListDao().loadAll()) {
                    TodoListDetails details = session.getTodoListDetailsDao().load(todoList.getId());
                    // A list counts as changed when either its list row or its details row has the
                    // newer stamp; a missing details row or a missing stamp counts as 0.
                    long received = Math.max(version(todoList.getReceived()), details != null ? version(details.getReceived()) : 0);
                    if (received > lastSyncedUp) {
                        changes.lists.add(new SyncList(todoList, details));
                        version = Math.max(version, received);
                    }
                }
                for (TodoItem item : session.getTodoItemDao().loadAll()) {
                    TodoItemContent content = session.getTodoItemContentDao().load(item.getId());
                    TodoItemRank rank = session.getTodoItemRankDao().load(item.getId());
                    // getReceived takes the newest stamp of the item, content and rank rows, so a
                    // change to any one of them sends the whole item.
                    long received = getReceived(item, content, rank);
                    if (received > lastSyncedUp) {
                        changes.items.add(new SyncItem(item, content, rank));
                        version = Math.max(version, received);
                    }
                }
                // With nothing to send no request is made, the mark stays, and execute reports no
                // change.
                if (changes.lists.isEmpty() && changes.items.isEmpty()) {
                    return null;
                }
                // A RetrofitError thrown here leaves before the mark is raised, so the same rows
                // are sent again next time.
                SyncData response = api.syncUp(changes, authorization);
                // The mark is raised before apply runs, so apply stamps the server's answer with
                // it and those rows are not sent back. Any row stamped after the scan gets a
                // higher number and stays pending.
                getVersionPreferences(appContext).edit().putLong(TodoVersionManager.LAST_SYNCED_UP, version).commit();
                return response;
            }
        }.queueSerial();
    }

    /**
     * Takes the lists and items changed on the server since the last sync down.
     */
    public static void syncDown(Context context) {
        final Context appContext = context.getApplicationContext();
        if (!SessionState.getInstance(appContext).isUserLoggedIn()) {
            return;
        }
        new SyncTask(appContext) {
            @Override
            protected SyncData sync(TodoApi api, String authorization, DaoSession session) {
                long lastSyncedDown = getVersionPreferences(appContext).getLong(TodoVersionManager.LAST_SYNCED_DOWN, 0);
                SyncData response = api.syncDown(lastSyncedDown, authorization);
                // The new mark is the answer's version, not a value taken from the rows. A failed
                // call throws before this line, so the old mark is kept.
                if (response != null) {
                    getVersionPreferences(appContext).edit().putLong(TodoVersionManager.LAST_SYNCED_DOWN, response.version).commit();
                }
                return response;
            }
        }.queueSerial();
    }

    /**
     * Stores the server's lists and items, except those changed here since the last sync up,
     * whose change is still to be sent.
     */
    private static boolean apply(Context context, DaoSession session, SyncData data) {
        // Read after the sync has run, so after a sync up this is the mark that was just raised.
        long lastSyncedUp = getVersionPreferences(context).getLong(TodoVersionManager.LAST_SYNCED_UP, 0);
        boolean changed = false;

        if (data.lists != null) {
            for (SyncList syncList : data.lists) {
                TodoList todoList = session.getTodoListDao().load(syncList.id);
                TodoListDetails details = session.getTodoListDetailsDao().load(syncList.id);
                // Example: with mark 9 and a local list stamped 11, the local rows are kept and
                // the server's are dropped; the next sync up sends the local rows.
                if ((todoList != null && version(todoList.getReceived()) > lastSyncedUp)
                        || (details != null && version(details.getReceived()) > lastSyncedUp)) {
                    continue;
                }
                // Both rows take the server's edited time and the mark as their received stamp.
                // That stamp is not above the mark, so the rows do not count as local changes.
                session.getTodoListDao().insertOrReplace(new TodoList(syncList.id, syncList.productIdentifier, syncList.edited, lastSyncedUp));
                session.getTodoListDetailsDao().insertOrReplace(new TodoListDetails(syncList.id, syncList.name, syncList.edited, lastSyncedUp));
                changed = true;
            }
        }

        if (data.items != null) {
            for (SyncItem syncItem : data.items) {
                // Items are matched by guid, not by local id.
                TodoItem item = session.getTodoItemDao().queryBuilder()
                        .where(TodoItemDao.Properties.Guid.eq(syncItem.guid)).unique();
                // An unknown guid makes a new item. A known item with local changes newer than the
                // mark is skipped, as lists are.
                if (item == null) {
                    item = new TodoItem();
                    item.setGuid(syncItem.guid);
                } else if (getReceived(item, session.getTodoItemContentDao().load(item.getId()),
                        session.getTodoItemRankDao().load(item.getId())) > lastSyncedUp) {
                    continue;
                }
                item.setTodoListId(syncItem.listId);
                item.setHidden(syncItem.hidden);
                item.setEdited(syncItem.edited);
                item.setReceived(lastSyncedUp);
                // The item row is written first; the content and rank rows below are keyed by its
                // id.
                session.getTodoItemDao().insertOrReplace(item);

                session.getTodoItemContentDao().insertOrReplace(new TodoItemContent(item.getId(), syncItem.title,
                        syncItem.attachmentName, syncItem.attachmentUrl, syncItem.completed, syncItem.edited, lastSyncedUp));
                session.getTodoItemRankDao().insertOrReplace(new TodoItemRank(item.getId(), syncItem.rank, syncItem.edited, lastSyncedUp));
                changed = true;
            }
        }
        // True when any row was stored, which makes the task broadcast the change.
        return changed;
    }

    /**
     * Newest stamp over an item's three rows. Missing rows are left out and missing stamps count
     * as 0.
     */
    private static long getReceived(TodoItem item, TodoItemContent content, TodoItemRank rank) {
        long received = version(item.getReceived());
        if (content != null) {
            received = Math.max(received, version(content.getReceived()));
        }
        if (rank != null) {
            received = Math.max(received, version(rank.getReceived()));
        }
        return received;
    }

    /**
     * A null stamp reads as 0, which is never above a mark, so a row that was never stamped is
     * never sent.
     */
    private static long version(Long received) {
        return received != null ? received : 0;
    }

    private static DaoSession getAppSession(Context context) {
        return new GuidebookDatabase(context).newAppSession();
    }

    private static SharedPreferences getVersionPreferences(Context context) {
        return context.getSharedPreferences(TodoVersionManager.PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * One sync call in the background; the screens are told when items changed.
     */
    private abstract static class SyncTask extends Task<Boolean> {

        private final Context context;

        private SyncTask(Context context) {
            this.context = context;
        }

        /**
         * Runs in the background. Returns the server's answer for apply to store, or null when
         * there is nothing to store.
         */
        protected abstract SyncData sync(TodoApi api, String authorization, DaoSession session);

        @Override
        protected Boolean execute() {
            DaoSession session = getAppSession(context);
            try {
                // The session data is sent as the Authorization header.
                SyncData response = sync(ApiUtil.newApi(context, TodoApi.class), SessionState.getInstance(context).getData(), session);
                // True only when an answer came back and apply stored at least one row.
                return response != null && apply(context, session, response);
            } catch (RetrofitError e) {
                // A failed request is printed and reported as no change; the sync marks stay as
                // they were.
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute() {
            // A false or missing result sends no broadcast.
            if (Boolean.TRUE.equals(getResult())) {
                BroadcastMessageManager messageManager = new BroadcastMessageManager(context);
                // Both messages go out, because a sync can change item rows and content rows
                // alike.
                messageManager.sendMessage("ITEM");
                messageManager.sendMessage("CONTENT");
            }
        }
    }

    /**
     * GET passes the sync-down mark as since, and POST sends the changes as the body. Both carry
     * the Authorization header, and both answers are read as SyncData.
     */
    interface TodoApi {

        @GET("/ua/v2/todo-items/")
        SyncData syncDown(@Query("since") long since, @Header("Authorization") String authorization);

        @POST("/ua/v2/todo-items/")
        SyncData syncUp(@Body SyncData body, @Header("Authorization") String authorization);
    }

    /**
     * Lists and items; the server's answers also carry its version.
     */
    private static class SyncData {
        /**
         * The server's version, which becomes the sync-down mark; it stays 0 in what the device
         * sends.
         */
        @SerializedName("version")
        private long version;

        /**
         * The lists start empty so that syncUp can add to them. An answer holding null for a field
         * leaves it null, which apply checks for.
         */
        @SerializedName("lists")
        private List<SyncList> lists = new ArrayList<>();

        @SerializedName("items")
        private List<SyncItem> items = new ArrayList<>();
    }

    /**
     * A guide's to-do list; its id is the guide's.
     */
    private static class SyncList {
        @SerializedName("id")
        private Long id;

        @SerializedName("product_identifier")
        private String productIdentifier;

        @SerializedName("name")
        private String name;

        @SerializedName("edited")
        private Long edited;

        /**
         * Builds the upload from the local rows; without a details row no name is sent.
         */
        private SyncList(TodoList todoList, TodoListDetails details) {
            id = todoList.getId();
            productIdentifier = todoList.getProductIdentifier();
            name = details != null ? details.getName() : null;
            // edited is the later of the two rows' edited times, e.g. 100 and 250 give 250;
            // missing values count as 0.
            edited = Math.max(version(todoList.getEdited()), details != null ? version(details.getEdited()) : 0);
        }
    }

    private static class SyncItem {
        @SerializedName("guid")
        private String guid;

        @SerializedName("list_id")
        private Long listId;

        @SerializedName("hidden")
        private Boolean hidden;

        @SerializedName("title")
        private String title;

        @SerializedName("attachment_name")
        private String attachmentName;

        @SerializedName("attachment_url")
        private String attachmentUrl;

        @SerializedName("completed")
        private Boolean completed;

        @SerializedName("rank")
        private Integer rank;

        @SerializedName("edited")
        private Long edited;

        /**
         * Builds the upload from an item's three rows; fields of a missing content or rank row
         * stay null.
         */
        private SyncItem(TodoItem item, TodoItemContent content, TodoItemRank rank) {
            guid = item.getGuid();
            listId = item.getTodoListId();
            hidden = item.getHidden();
            // edited ends as the latest edited time across all three rows.
            edited = version(item.getEdited());
            if (content != null) {
                title = content.getTitle();
                attachmentName = content.getAttachmentName();
                attachmentUrl = content.getAttachmentUrl();
                completed = content.getCompleted();
                edited = Math.max(edited, version(content.getEdited()));
            }
            if (rank != null) {
                this.rank = rank.getRank();
                edited = Math.max(edited, version(rank.getEdited()));
            }
        }
    }
}
