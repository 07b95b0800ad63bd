package com.sydato.android;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.a.d;
import de.greenrobot.dao.b.a_2;
import de.greenrobot.dao.c_2;

import java.util.Map;

/**
 * Holds one DAO per entity, all sharing one database and built from per-session copies of the
 * master configs.
 */
public class DaoSession extends c_2 {

    private final a_2 messageDaoConfig;
    private final a_2 taskDaoConfig;
    private final a_2 mysTaskDaoConfig;
    private final a_2 alertDaoConfig;
    private final a_2 mysAlertDaoConfig;
    private final a_2 guideMenuStateDaoConfig;
    private final a_2 todoListDaoConfig;
    private final a_2 todoListDetailsDaoConfig;
    private final a_2 todoItemDaoConfig;
    private final a_2 todoItemContentDaoConfig;
    private final a_2 todoItemRankDaoConfig;
    private final a_2 myScheduleItemDaoConfig;
    private final a_2 noteDaoConfig;
    private final a_2 eventConnectionDaoConfig;
    private final a_2 adHocScheduleItemDaoConfig;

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
     * The map must have an entry for every DAO class below, or get(...) returns null and the call
     * on it throws.
     */
    public DaoSession(SQLiteDatabase db, d type, Map<Class<? extends de.greenrobot.dao.a_2<?, ?>>, a_2> daoConfigMap) {
        super(db);

        // Each config is copied with a() before a(type) is applied to it, so the type chosen for
        // this session does not change the master's shared configs or other sessions built from
        // them.
        messageDaoConfig = daoConfigMap.get(MessageDao.class).a();
        messageDaoConfig.a(type);

        taskDaoConfig = daoConfigMap.get(TaskDao.class).a();
        taskDaoConfig.a(type);

        mysTaskDaoConfig = daoConfigMap.get(MysTaskDao.class).a();
        mysTaskDaoConfig.a(type);

        alertDaoConfig = daoConfigMap.get(AlertDao.class).a();
        alertDaoConfig.a(type);

        mysAlertDaoConfig = daoConfigMap.get(MysAlertDao.class).a();
        mysAlertDaoConfig.a(type);

        guideMenuStateDaoConfig = daoConfigMap.get(GuideMenuStateDao.class).a();
        guideMenuStateDaoConfig.a(type);

        todoListDaoConfig = daoConfigMap.get(TodoListDao.class).a();
        todoListDaoConfig.a(type);

        todoListDetailsDaoConfig = daoConfigMap.get(TodoListDetailsDao.class).a();
        todoListDetailsDaoConfig.a(type);

        todoItemDaoConfig = daoConfigMap.get(TodoItemDao.class).a();
        todoItemDaoConfig.a(type);

        todoItemContentDaoConfig = daoConfigMap.get(TodoItemContentDao.class).a();
        todoItemContentDaoConfig.a(type);

        todoItemRankDaoConfig = daoConfigMap.get(TodoItemRankDao.class).a();
        todoItemRankDaoConfig.a(type);

        myScheduleItemDaoConfig = daoConfigMap.get(MyScheduleItemDao.class).a();
        myScheduleItemDaoConfig.a(type);

        noteDaoConfig = daoConfigMap.get(NoteDao.class).a();
        noteDaoConfig.a(type);

        eventConnectionDaoConfig = daoConfigMap.get(EventConnectionDao.class).a();
        eventConnectionDaoConfig.a(type);

        adHocScheduleItemDaoConfig = daoConfigMap.get(AdHocScheduleItemDao.class).a();
        adHocScheduleItemDaoConfig.a(type);

        // The DAOs are built only after every config is set up, and get this session so their
        // attached entities can use it.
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

        // Maps entity classes to their DAOs so the base session can route work for an entity to
        // the right DAO.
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
     * Runs b().a() on each DAO config; every DAO needs its own line, and a DAO left out keeps its
     * state after clear.
     */
    public void clear() {
        messageDaoConfig.b().a();
        taskDaoConfig.b().a();
        mysTaskDaoConfig.b().a();
        alertDaoConfig.b().a();
        mysAlertDaoConfig.b().a();
        guideMenuStateDaoConfig.b().a();
        todoListDaoConfig.b().a();
        todoListDetailsDaoConfig.b().a();
        todoItemDaoConfig.b().a();
        todoItemContentDaoConfig.b().a();
        todoItemRankDaoConfig.b().a();
        myScheduleItemDaoConfig.b().a();
        noteDaoConfig.b().a();
        eventConnectionDaoConfig.b().a();
        adHocScheduleItemDaoConfig.b().a();
    }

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

    public AdHocScheduleItemDao getAdHocScheduleItemDao() {
        return adHocScheduleItemDao;
    }

}
