/*
 * Holds one instance of each of the fifteen DAOs for a unit of work, all using one database
 * handle. The constructor clones each config from the master's map and applies the requested
 * identity scope type. It then builds each DAO from its clone and this session, and registers each
 * DAO under its entity class. As AlertDao and EventConnectionDao show, a DAO hands this session to
 * the entities it attaches, so those entities point back here. clear empties the identity scopes,
 * and each getter returns the same DAO object on every call.
 */
package com.sydato.android;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.AbstractDaoSession;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session configs; the identity scope each one holds belongs to this session alone, and
     * clear works on these objects.
     */
    private final DaoConfig messageDaoConfig;
    private final DaoConfig taskDaoConfig;
    private final DaoConfig mysTaskDaoConfig;
    private final DaoConfig alertDaoConfig;
    private final DaoConfig mysAlertDaoConfig;
    private final DaoConfig guideMenuStateDaoConfig;
    private final DaoConfig todoListDaoConfig;
    private final DaoConfig todoListDetailsDaoConfig;
    private final DaoConfig todoItemDaoConfig;
    private final DaoConfig todoItemContentDaoConfig;
    private final DaoConfig todoItemRankDaoConfig;
    private final DaoConfig myScheduleItemDaoConfig;
    private final DaoConfig noteDaoConfig;
    private final DaoConfig eventConnectionDaoConfig;
    private final DaoConfig adHocScheduleItemDaoConfig;

    /**
     * Built once in the constructor and never replaced, so a DAO obtained from a getter stays
     * valid for the session's lifetime.
     */
    private final MessageDao messageDao;
    private final TaskDao taskDao;
    private final MysTaskDao mysTaskDao;
    private final AlertDao alertDao;
    private final MysAlertDao mysAlertDao;
    private final GuideMenuStateDao guideMenuStateDao;
    private final TodoListDao todoListDao;
    private final TodoListDetailsDao todoListDetailsDao;
    private final TodoItemDao todoItemDao;
    private final TodoItemContentDao todoItemContentDao;
    private final TodoItemRankDao todoItemRankDao;
    private final MyScheduleItemDao myScheduleItemDao;
    private final NoteDao noteDao;
    private final EventConnectionDao eventConnectionDao;
    private final AdHocScheduleItemDao adHocScheduleItemDao;

    /**
     * daoConfigMap needs an entry for each of the fifteen DAO classes, as DaoMaster's constructor
     * registers them. A missing entry makes get return null and the clone call throw.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends de.greenrobot.dao.AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // Each config is copied with clone() before initIdentityScope(type) is applied to it, so the type chosen for
        // this session does not change the master's shared configs or other sessions built from
        // them.
        messageDaoConfig = daoConfigMap.get(MessageDao.class).clone();
        messageDaoConfig.initIdentityScope(type);

        taskDaoConfig = daoConfigMap.get(TaskDao.class).clone();
        taskDaoConfig.initIdentityScope(type);

        mysTaskDaoConfig = daoConfigMap.get(MysTaskDao.class).clone();
        mysTaskDaoConfig.initIdentityScope(type);

        alertDaoConfig = daoConfigMap.get(AlertDao.class).clone();
        alertDaoConfig.initIdentityScope(type);

        mysAlertDaoConfig = daoConfigMap.get(MysAlertDao.class).clone();
        mysAlertDaoConfig.initIdentityScope(type);

        guideMenuStateDaoConfig = daoConfigMap.get(GuideMenuStateDao.class).clone();
        guideMenuStateDaoConfig.initIdentityScope(type);

        todoListDaoConfig = daoConfigMap.get(TodoListDao.class).clone();
        todoListDaoConfig.initIdentityScope(type);

        todoListDetailsDaoConfig = daoConfigMap.get(TodoListDetailsDao.class).clone();
        todoListDetailsDaoConfig.initIdentityScope(type);

        todoItemDaoConfig = daoConfigMap.get(TodoItemDao.class).clone();
        todoItemDaoConfig.initIdentityScope(type);

        todoItemContentDaoConfig = daoConfigMap.get(TodoItemContentDao.class).clone();
        todoItemContentDaoConfig.initIdentityScope(type);

        todoItemRankDaoConfig = daoConfigMap.get(TodoItemRankDao.class).clone();
        todoItemRankDaoConfig.initIdentityScope(type);

        myScheduleItemDaoConfig = daoConfigMap.get(MyScheduleItemDao.class).clone();
        myScheduleItemDaoConfig.initIdentityScope(type);

        noteDaoConfig = daoConfigMap.get(NoteDao.class).clone();
        noteDaoConfig.initIdentityScope(type);

        eventConnectionDaoConfig = daoConfigMap.get(EventConnectionDao.class).clone();
        eventConnectionDaoConfig.initIdentityScope(type);

        adHocScheduleItemDaoConfig = daoConfigMap.get(AdHocScheduleItemDao.class).clone();
        adHocScheduleItemDaoConfig.initIdentityScope(type);

        // Runs only after every config has its identity scope set, since each DAO takes its config
        // here. Passing this gives each DAO the session that its attachEntity hands to entities.
        messageDao = new MessageDao(messageDaoConfig, this);
        taskDao = new TaskDao(taskDaoConfig, this);
        mysTaskDao = new MysTaskDao(mysTaskDaoConfig, this);
        alertDao = new AlertDao(alertDaoConfig, this);
        mysAlertDao = new MysAlertDao(mysAlertDaoConfig, this);
        guideMenuStateDao = new GuideMenuStateDao(guideMenuStateDaoConfig, this);
        todoListDao = new TodoListDao(todoListDaoConfig, this);
        todoListDetailsDao = new TodoListDetailsDao(todoListDetailsDaoConfig, this);
        todoItemDao = new TodoItemDao(todoItemDaoConfig, this);
        todoItemContentDao = new TodoItemContentDao(todoItemContentDaoConfig, this);
        todoItemRankDao = new TodoItemRankDao(todoItemRankDaoConfig, this);
        myScheduleItemDao = new MyScheduleItemDao(myScheduleItemDaoConfig, this);
        noteDao = new NoteDao(noteDaoConfig, this);
        eventConnectionDao = new EventConnectionDao(eventConnectionDaoConfig, this);
        adHocScheduleItemDao = new AdHocScheduleItemDao(adHocScheduleItemDaoConfig, this);

        // Maps each entity class to its DAO, so AbstractDaoSession's generic entity methods can
        // find the right DAO from an object's class alone.
        registerDao(Message.class, messageDao);
        registerDao(Task.class, taskDao);
        registerDao(MysTask.class, mysTaskDao);
        registerDao(Alert.class, alertDao);
        registerDao(MysAlert.class, mysAlertDao);
        registerDao(GuideMenuState.class, guideMenuStateDao);
        registerDao(TodoList.class, todoListDao);
        registerDao(TodoListDetails.class, todoListDetailsDao);
        registerDao(TodoItem.class, todoItemDao);
        registerDao(TodoItemContent.class, todoItemContentDao);
        registerDao(TodoItemRank.class, todoItemRankDao);
        registerDao(MyScheduleItem.class, myScheduleItemDao);
        registerDao(Note.class, noteDao);
        registerDao(EventConnection.class, eventConnectionDao);
        registerDao(AdHocScheduleItem.class, adHocScheduleItemDao);
    }
    
    /**
     * Runs getIdentityScope().clear() on each DAO config; every DAO needs its own line, and a DAO left out keeps its
     * state after clear.
     */
    public void clear() {
        // Only in-memory entity caches are emptied; rows in the database are untouched.
        messageDaoConfig.getIdentityScope().clear();
        taskDaoConfig.getIdentityScope().clear();
        mysTaskDaoConfig.getIdentityScope().clear();
        alertDaoConfig.getIdentityScope().clear();
        mysAlertDaoConfig.getIdentityScope().clear();
        guideMenuStateDaoConfig.getIdentityScope().clear();
        todoListDaoConfig.getIdentityScope().clear();
        todoListDetailsDaoConfig.getIdentityScope().clear();
        todoItemDaoConfig.getIdentityScope().clear();
        todoItemContentDaoConfig.getIdentityScope().clear();
        todoItemRankDaoConfig.getIdentityScope().clear();
        myScheduleItemDaoConfig.getIdentityScope().clear();
        noteDaoConfig.getIdentityScope().clear();
        eventConnectionDaoConfig.getIdentityScope().clear();
        adHocScheduleItemDaoConfig.getIdentityScope().clear();
    }

    /**
     * Returns the instance made in the constructor, never a new one.
     */
    public MessageDao getMessageDao() {
        return messageDao;
    }

    public TaskDao getTaskDao() {
        return taskDao;
    }

    public MysTaskDao getMysTaskDao() {
        return mysTaskDao;
    }

    public AlertDao getAlertDao() {
        return alertDao;
    }

    public MysAlertDao getMysAlertDao() {
        return mysAlertDao;
    }

    public GuideMenuStateDao getGuideMenuStateDao() {
        return guideMenuStateDao;
    }

    public TodoListDao getTodoListDao() {
        return todoListDao;
    }

    public TodoListDetailsDao getTodoListDetailsDao() {
        return todoListDetailsDao;
    }

    public TodoItemDao getTodoItemDao() {
        return todoItemDao;
    }

    public TodoItemContentDao getTodoItemContentDao() {
        return todoItemContentDao;
    }

    public TodoItemRankDao getTodoItemRankDao() {
        return todoItemRankDao;
    }

    public MyScheduleItemDao getMyScheduleItemDao() {
        return myScheduleItemDao;
    }

    public NoteDao getNoteDao() {
        return noteDao;
    }

    public EventConnectionDao getEventConnectionDao() {
        return eventConnectionDao;
    }

    /**
     * As with every getter here, fetching the DAO does no database work.
     */
    public AdHocScheduleItemDao getAdHocScheduleItemDao() {
        return adHocScheduleItemDao;
    }

}
