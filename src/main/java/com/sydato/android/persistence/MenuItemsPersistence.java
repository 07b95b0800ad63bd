/*
 * Reads a guide's menu items through greenDAO and keeps one persisted menu state per guide,
 * holding the open folder and the selected item. Folder listings, the current item and back
 * navigation all go through getCurrentMenuState. That method reads this guide's state row and,
 * when none exists, inserts one that selects the home item, so even the getters can write to the
 * app database. The home item is resolved in three steps: a "Menu item Cards" item, then the item
 * named by the home_screen_menuitem guide option, then the first "General Info" item. Admin users
 * get an extra AdminMenuItem, and a stored item id of 0 maps to that entry for admins and to the
 * home item otherwise.
 */
package com.sydato.android.persistence;

import android.content.Context;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.sydato.android.DaoSession;
import com.sydato.android.GuideMenuState;
import com.sydato.android.GuideMenuStateDao;
import com.sydato.android.admin.util.AdminMenuItem;
import com.sydato.android.app.GuidebookApplication;
import com.sydato.android.controller.urilauncher.FragmentResolver;
import com.sydato.android.guide.GuideMenuItem;
import com.sydato.android.guide.GuideMenuItemDao;
import com.sydato.android.guide.GuideOption;
import com.sydato.android.guide.GuideOptionDao;
import com.sydato.android.util.GlobalsUtil;
import com.sydato.android.util.IntentUtils;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MenuItemsPersistence {

    /**
     * Purpose values compared against each item's purpose column. Some stored strings differ from
     * the constant names: PURPOSE_MESSAGES is "Chat", and PURPOSE_NOTIFICATIONS is "Messages", the
     * value that hasInbox and getFirstInboxId search for.
     */
    public static String PURPOSE_SCHEDULE = "Schedule";
    public static String PURPOSE_MY_SCHEDULE = "My Schedule";
    public static String PURPOSE_MESSAGES = "Chat";
    public static String PURPOSE_GENERAL_INFO = "General Info";
    public static String PURPOSE_NOTIFICATIONS = "Messages";
    public static String PURPOSE_CUSTOM_LIST = "Custom List";
    public static String PURPOSE_CUSTOM_LIST_ITEM = "POI";
    public static String PURPOSE_FOLDER = "Folder";
    public static String PURPOSE_GB_URL = "GB URL";
    public static String PURPOSE_FORM = "Form";
    public static String PURPOSE_MAP = "Maps";
    public static String PURPOSE_TODO_LIST = "Todo";
    public static String PURPOSE_ATTENDEES = "Attendees";
    public static String PURPOSE_NOTES = "Notes";

    public static String PURPOSE_MENU_ITEM_CARDS = "Menu item Cards";
    public static String PURPOSE_HOME = "Guide feed";
    public static String PURPOSE_PHOTO_ALBUM = "Photos";

    public static String PURPOSE_SCHEDULE_TRACK = "Schedule Track";

    public static String PURPOSE_TOUR = "Tour";
    public static String PURPOSE_TWITTER = "Twitter";
    public static String PURPOSE_GOOGLE_MAPS = "Google Maps";
    public static String PURPOSE_FACEBOOK = "Facebook";
    public static String PURPOSE_RSS = "RSS";
    public static String PURPOSE_TICKETING = "Ticketing";
    public static String PURPOSE_YOUTUBE = "Youtube";


    private final long guideId;
    private final GuideMenuItemDao menuItemDao;
    private final GuideMenuStateDao menuStateDao;
    private final GuideOptionDao guideOptionDao;

    /**
     * Built once in the constructor and reused in every guide-scoped query. The purpose lookups
     * such as getMenuItemForPurpose and getMenuItemCardMenuItem match on purpose alone and do not
     * use it.
     */
    private final WhereCondition menuItemForCurrentGuide;
    private final WhereCondition menuStateForCurrentGuide;

    private final WhereCondition menuItemGeneralInfo = GuideMenuItemDao.Properties.Purpose.eq(PURPOSE_GENERAL_INFO);

    /**
     * Menu state is read and written through appSession, while items and options come from
     * guideSession.
     */
    public MenuItemsPersistence(DaoSession appSession, com.sydato.android.guide.DaoSession guideSession, long guideId) {
        this.menuStateDao = appSession.getGuideMenuStateDao();
        this.menuItemDao = guideSession.getGuideMenuItemDao();
        this.guideOptionDao = guideSession.getGuideOptionDao();
        this.guideId = guideId;

        this.menuItemForCurrentGuide = GuideMenuItemDao.Properties.GuideId.eq(guideId);
        this.menuStateForCurrentGuide = GuideMenuStateDao.Properties.GuideId.eq(guideId);
    }

    /**
     * Lists the open folder's children for this guide, by ascending rank. The admin entry is
     * prepended only when getCurrentFolder returns null, so it does not show inside a subfolder.
     */
    public List<GuideMenuItem> getCurrentItems(){
        QueryBuilder<GuideMenuItem> qb = menuItemDao.queryBuilder();
        WhereCondition menuItemIsInCurrentFolder = inCurrentFolder(qb);

        List<GuideMenuItem> menuItems = new ArrayList<GuideMenuItem>();
        if (getCurrentFolder() == null && userIsAdmin())
            menuItems.add(new AdminMenuItem((int) guideId));

        menuItems.addAll(
                qb
                    .where(menuItemForCurrentGuide, new WhereCondition[]{menuItemIsInCurrentFolder})
                    .orderAsc(GuideMenuItemDao.Properties.Rank)
                    .list()
        );

        return menuItems;
    }

    /**
     * Like getCurrentItems, but it always lists the root whatever folder is open, and it prepends
     * the admin entry for any admin.
     */
    public List<GuideMenuItem> getRootMenuItems(){
        QueryBuilder<GuideMenuItem> qb = menuItemDao.queryBuilder();
        WhereCondition menuItemIsInRootFolder = inRootFolder(qb);
        List<GuideMenuItem> menuItems = new ArrayList<GuideMenuItem>();
        if (userIsAdmin())
            menuItems.add(new AdminMenuItem((int) guideId));

        menuItems.addAll(
                qb.where(menuItemForCurrentGuide, new WhereCondition[]{menuItemIsInRootFolder})
                .orderAsc(GuideMenuItemDao.Properties.Rank)
                .list());
        return menuItems;
    }

    /**
     * Null means the root. That covers a stored folder id of null or 0, and also the case where no
     * state row could be created.
     */
    public GuideMenuItem getCurrentFolder(){
        Long currentFolderId = getCurrentFolderId();
        return isRootFolder(currentFolderId) ? null : menuItemDao.load(currentFolderId);
    }

    /**
     * A null id moves to the root. When there is no state because the guide has no home item, a
     * new row is made with no selected item.
     */
    public void setCurrentFolder(Long menuItemId){
        GuideMenuState menuState = getCurrentMenuState();
        if (menuState == null)
            menuState = newCurrentMenuState();
        menuState.setCurrentFolderId(menuItemId);
        menuStateDao.insertOrReplace(menuState);
    }

    /**
     * With nothing selected, or a selection of 0 for a non-admin, it falls back to the home item,
     * then the first root item that is not a folder, then the first root item. It returns null and
     * stores nothing if the guide has no root items. Otherwise the stored id goes through
     * getMenuItemInternal, which yields null if that id no longer loads.
     */
    public GuideMenuItem getCurrentItem() {

        Long currentItemId = getCurrentItemId();

        GuideMenuItem item = null;
        if (currentItemId == null || (currentItemId == 0 && !userIsAdmin())) {
            item = getHomeMenuItem();
            if (item == null) {
                item = getFirstNonFolderMenuItem();
                if (item == null) {
                    item = getFirstMenuItem();
                }
                if (item == null) {
                    return null;
                }
            }
            // Persisting the fallback means later calls take the else branch and return the same
            // item.
            setCurrentItem(item.getId());
        } else {
            item = getMenuItemInternal(currentItemId);
        }
        return item;
    }

    /**
     * 0 signals that no home item exists, and previousItem relies on that.
     */
    public long getHomeId(){
        GuideMenuItem homeItem = getHomeMenuItem();
        return homeItem != null ? homeItem.getId() : 0;
    }

    /**
     * menuItemId must not be null, since equals is called on it. The row is written only when the
     * selection changes, so reselecting the current item costs no write.
     */
    public void setCurrentItem(Long menuItemId) {
        GuideMenuState menuState = getCurrentMenuState();
        if (menuState == null)
            menuState = newCurrentMenuState();
        if (!menuItemId.equals(menuState.getSelectedMenuItemId())) {
            menuState.setSelectedMenuItemId(menuItemId);
            menuStateDao.insertOrReplace(menuState);
        }
    }

    /**
     * Jumps back to the home item by opening its parent folder and selecting it. Example: home id
     * 7 with parent 3 and current item 12 leaves folder 3 open, selects 7 and returns true. If the
     * current item is already 7, it returns false and changes nothing.
     */
    public boolean previousItem(){

        long homeId = getHomeId();

        // If there is no home item, no current item, or we're already at home, no go.
        if (homeId == 0 || getCurrentItemId() == null || homeId == getCurrentItemId())
            return false;

        GuideMenuItem nextItem = getItem(homeId);

        // If we don't have a home item, we should try again. Otherwise, we're done.
        if (nextItem == null)
            return previousItem();

        // The parent id is an Integer while the folder id is a Long, so it is widened, and a null
        // parent opens the root.
        Integer parentId = nextItem.getParentId();
        setCurrentFolder(parentId == null ? null : Long.valueOf(parentId));
        setCurrentItem(homeId);

        return true;
    }

    public GuideMenuItem getItem(Long menuItemId) {
        return getMenuItemInternal(menuItemId);
    }

    /**
     * Null items are not selectable, and neither are items handed to the YouTube or Google+ apps.
     * Any other item is selectable only if FragmentResolver can resolve its URL.
     */
    public boolean isSelectable(Context context, GuideMenuItem model){
        if (
                model == null ||
                IntentUtils.shouldLaunchWithYoutubeApp(context, model) ||
                IntentUtils.shouldLaunchWithGooglePlusApp(model)
        )
            return false;
        else{
            return FragmentResolver.canResolve(model.getUrl(), context);
        }
    }

    /**
     * Deleting the row makes the next getCurrentMenuState call build a fresh one pointing at the
     * home item.
     */
    public void resetMenuItemState(){
        GuideMenuState menuState = menuStateDao.queryBuilder().where(menuStateForCurrentGuide).limit(1).unique();
        if (menuState != null)
            menuStateDao.delete(menuState);
    }

    public GuideMenuItem getScheduleMenuItem() {
        return getMenuItemForPurpose(PURPOSE_SCHEDULE);
    }

    public GuideMenuItem getMyScheduleMenuItem() {
        return getMenuItemForPurpose(PURPOSE_MY_SCHEDULE);
    }

    public GuideMenuItem getMessagesMenuItem() {
        return getMenuItemForPurpose(PURPOSE_MESSAGES);
    }

    public GuideMenuItem getNotificationsMenuItem() {
        return getMenuItemForPurpose(PURPOSE_NOTIFICATIONS);
    }

    /**
     * Matches purpose across all rows, with no guide filter and no ordering, and returns the first
     * row the query yields or null.
     */
    public GuideMenuItem getMenuItemForPurpose(String purpose) {
        List<GuideMenuItem> menuItems = menuItemDao.queryBuilder()
                .where(GuideMenuItemDao.Properties.Purpose.eq(purpose))
                .list();
        return menuItems.isEmpty() ? null : menuItems.get(0);
    }

    /**
     * Uses the same "Messages" purpose as PURPOSE_NOTIFICATIONS.
     */
    public boolean hasInbox(){
        List<GuideMenuItem> inboxItems = menuItemDao.queryBuilder()
                .where(GuideMenuItemDao.Properties.Purpose.eq("Messages"))
                .list();
        return !inboxItems.isEmpty() && inboxItems.get(0) != null;
    }

    /**
     * Example: an inbox URL ending in "?i=42" gives 42. A non-numeric value makes Long.parseLong
     * throw NumberFormatException.
     */
    public long getFirstInboxId(){
        long messageId = -1L;
        List<GuideMenuItem> inboxItems = menuItemDao.queryBuilder()
                .where(GuideMenuItemDao.Properties.Purpose.eq("Messages"))
                .list();
        GuideMenuItem inboxItem = inboxItems.isEmpty() ? null : inboxItems.get(0);
        if (inboxItem != null && inboxItem.getUrl()!= null) {
            Uri uri = Uri.parse(inboxItem.getUrl());
            // A URL without an "i" query parameter keeps the default. -1 is returned when there
            // is no inbox, URL or "i" query parameter.
            String inboxId = uri.getQueryParameter("i");
            if (inboxId != null) {
                messageId = Long.parseLong(inboxId);
            }
        }
        return messageId;
    }

    /**
     * Id 0 is a placeholder rather than a row: for admins it is the admin entry, and otherwise it
     * is the home item. itemId must not be null, because comparing it with 0 unboxes it.
     */
    private GuideMenuItem getMenuItemInternal(Long itemId) {
        return itemId == 0 && userIsAdmin() ? new AdminMenuItem((int) guideId) :
                itemId == 0 ? getHomeMenuItem() :
                menuItemDao.load(itemId);
    }

    /**
     * The forceMobileAdminEnabled preference makes every user an admin. Otherwise the current
     * user's id, as a string, must exactly equal one entry of the comma-separated mobileAdminList
     * option. With "5,12" user 12 is an admin, but with "5, 12" the entry is " 12" and does not
     * match.
     */
    private boolean userIsAdmin(){

        boolean adminForced = PreferenceManager.getDefaultSharedPreferences(GuidebookApplication.INSTANCE).getBoolean("forceMobileAdminEnabled", false );
        if(adminForced){
            return true;
        }

        if (GlobalsUtil.CURRENT_USER != null) {

            String userId = String.valueOf(GlobalsUtil.CURRENT_USER.getId());

            if (!TextUtils.isEmpty(userId)) {
                // greenDAO's unique() returns null when no row matches and throws if more than one
                // row does.
                GuideOption mobileAdminList = guideOptionDao.queryBuilder().where(GuideOptionDao.Properties.Key.eq("mobileAdminList")).unique();
                return mobileAdminList != null && !TextUtils.isEmpty(mobileAdminList.getValue()) && Arrays.asList(mobileAdminList.getValue().split(",")).contains(userId);
            }
        }

        return false;
    }

    private GuideMenuItem getMenuItemCardMenuItem() {
        List<GuideMenuItem> menuItems = menuItemDao.queryBuilder()
                .where(GuideMenuItemDao.Properties.Purpose.eq("Menu item Cards"))
                .list();
        return menuItems.isEmpty() ? null : menuItems.get(0);
    }

    /**
     * Tries a "Menu item Cards" item first, then the home_screen_menuitem option, whose value is
     * compared with the item id, then this guide's first "General Info" item. If the option is set
     * but names no row, the result is null and General Info is not tried.
     */
    private GuideMenuItem getHomeMenuItem() {

        GuideMenuItem homeMenuItem = getMenuItemCardMenuItem();

        if(homeMenuItem == null){
            Object o = guideOptionDao.queryBuilder().where(GuideOptionDao.Properties.Key.eq("home_screen_menuitem")).unique();

            if (o != null && o instanceof GuideOption) {
                homeMenuItem = menuItemDao.queryBuilder()
                        .where(
                                menuItemForCurrentGuide,
                                new WhereCondition[]{GuideMenuItemDao.Properties.Id.eq(((GuideOption) o).getValue())}
                        )
                        .limit(1)
                        .unique();

            } else {
                homeMenuItem = menuItemDao.queryBuilder()
                        .where(menuItemForCurrentGuide, new WhereCondition[]{menuItemGeneralInfo})
                        .limit(1)
                        .unique();
            }
        }

        return  homeMenuItem;
    }

    /**
     * A stored folder id of null or 0 selects the root condition; any other id matches children on
     * ParentId.
     */
    private WhereCondition inCurrentFolder(QueryBuilder<GuideMenuItem> menuItemQueryBuilder) {
        Long currentFolderId = getCurrentFolderId();
        return isRootFolder(currentFolderId)
                ? inRootFolder(menuItemQueryBuilder)
                : GuideMenuItemDao.Properties.ParentId.eq(currentFolderId);
    }

    // Root items have no parent id, either null or empty
    private WhereCondition inRootFolder(QueryBuilder<GuideMenuItem> menuItemQueryBuilder) {
        return menuItemQueryBuilder.or(GuideMenuItemDao.Properties.ParentId.isNull(), GuideMenuItemDao.Properties.ParentId.eq(""));
    }

    private WhereCondition isNonFolderType() {
        return GuideMenuItemDao.Properties.Purpose.notEq("Folder");
    }

    private Long getCurrentFolderId(){
        GuideMenuState menuState = getCurrentMenuState();
        return menuState == null ? null : menuState.getCurrentFolderId();
    }

    private Long getCurrentItemId(){
        GuideMenuState menuState = getCurrentMenuState();
        return menuState == null ? null : menuState.getSelectedMenuItemId();
    }

    /**
     * Every getter calls this, so reads can insert a row: with no row for this guide it inserts
     * one that selects the home item. When the guide has no home item, nothing is inserted and
     * null is returned, which callers treat as no folder and no selection.
     */
    private GuideMenuState getCurrentMenuState() {
        GuideMenuState menuState = menuStateDao.queryBuilder().where(menuStateForCurrentGuide).limit(1).unique();

        if (menuState == null) {
            menuState = newHomeMenuState();
            if (menuState != null) {
                menuStateDao.insert(menuState);
            }
        }

        return menuState;
    }

    private GuideMenuState newHomeMenuState() {
        GuideMenuItem menuItem = getHomeMenuItem();
        if (menuItem == null) {
            return null;
        }

        GuideMenuState menuState = newCurrentMenuState();
        menuState.setSelectedMenuItemId(menuItem.getId());
        return menuState;
    }

    /**
     * Only the guide id is set, narrowed to int; the folder and the selection start unset.
     */
    private GuideMenuState newCurrentMenuState() {
        GuideMenuState menuState = new GuideMenuState();
        menuState.setGuideId((int) guideId);
        return menuState;
    }

    /**
     * Second fallback for getCurrentItem: this guide's lowest-ranked root item whose purpose is
     * not "Folder".
     */
    private GuideMenuItem getFirstNonFolderMenuItem() {

        QueryBuilder<GuideMenuItem> menuItemQueryBuilder = menuItemDao.queryBuilder();

        List<GuideMenuItem> menuItems = menuItemQueryBuilder
                .where(menuItemForCurrentGuide, new WhereCondition[]{inRootFolder(menuItemQueryBuilder), isNonFolderType()})
                .orderAsc(GuideMenuItemDao.Properties.Rank)
                .limit(1)
                .list();

        return menuItems.isEmpty() ? null : menuItems.get(0);
    }

    /**
     * Last fallback: the lowest-ranked root item of any purpose, so a folder can be selected here.
     */
    private GuideMenuItem getFirstMenuItem() {

        QueryBuilder<GuideMenuItem> menuItemQueryBuilder = menuItemDao.queryBuilder();
        List<GuideMenuItem> menuItems = menuItemQueryBuilder
                .where(menuItemForCurrentGuide, new WhereCondition[]{inRootFolder(menuItemQueryBuilder)})
                .orderAsc(GuideMenuItemDao.Properties.Rank)
                .limit(1)
                .list();

        return menuItems.isEmpty() ? null : menuItems.get(0);
    }

    /**
     * Both null and 0 mean root, which matches the null-or-empty ParentId test in inRootFolder.
     */
    private boolean isRootFolder(Long folderId) {
        return folderId == null || folderId == 0;
    }


}
