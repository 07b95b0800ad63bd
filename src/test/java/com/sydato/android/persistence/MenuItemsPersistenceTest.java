/*
 * Walks the menu of guide 101 through one MenuItemsPersistence. It resets the state, browses the
 * root and folder 1513, sets a current item and steps back, deletes the home option to see home
 * move into its folder, then signs in as a guide admin to see the admin item added. The current
 * item, current folder and history are state that each call reads and changes, so the steps depend
 * on their order.
 */
package com.sydato.android.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sydato.android.AppDriver;
import com.sydato.android.admin.util.AdminMenuItem;
import com.sydato.android.guide.GuideMenuItem;
import com.sydato.android.guide.GuideOptionDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The menu of a downloaded guide (the stand-in's guide 101: root items, its home the feed item, and
 * a folder "More" that holds its General Info item) with the navigation state kept in the app
 * database.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuItemsPersistenceTest {

    @Test
    public void menuIsWalkedAndItsStateKept() {
        AppDriver.start();
        AppDriver.download(101);
        MenuItemsPersistence menu = Persistence.MENU_ITEMS_PERSISTENCE.get(101);
        // Starts from empty navigation state, so no state saved by an earlier run can choose the
        // current item.
        menu.resetMenuItemState();

        // with no state the item the guide's home_screen_menuitem option names is home, and it
        // becomes the selected item
        assertEquals(1501L, (long) menu.getCurrentItem().getId());
        assertEquals(1501L, menu.getHomeId());
        List<String> root = names(menu.getRootMenuItems());
        // Only the first three root items have a fixed order; More comes somewhere after them.
        assertEquals(List.of("Home", "Schedule", "My Schedule"), root.subList(0, 3));
        assertTrue(root.contains("More"));
        assertFalse(root.contains("About the Summit"));

        menu.setCurrentFolder(1513L);
        assertEquals("More", menu.getCurrentFolder().getName());
        assertEquals(List.of("About the Summit", "Summit Website", "Transit App"), names(menu.getCurrentItems()).subList(0, 3));
        assertFalse(names(menu.getCurrentItems()).contains("Home"));
        // A null folder means the root, so the current items equal the root list again.
        menu.setCurrentFolder(null);
        assertEquals(root, names(menu.getCurrentItems()));

        // Choosing 1502 and then entering folder 1513 builds the history that previousItem
        // unwinds. One step back gives the home item 1501 at the root; at home nothing is left, so
        // the next call returns false.
        menu.setCurrentItem(1502L);
        menu.setCurrentFolder(1513L);
        assertEquals("Schedule", menu.getCurrentItem().getName());
        assertTrue(menu.previousItem());
        assertEquals(1501L, (long) menu.getCurrentItem().getId());
        assertNull(menu.getCurrentFolder());
        assertFalse(menu.previousItem());

        // without that option the General Info item is home, in the folder that holds it
        GuideOptionDao options = Persistence.GUIDE_SESSION.get(101).getGuideOptionDao();
        // The option is deleted in the guide's own database, and getHomeId reflects this at once
        // without any reload.
        options.delete(options.queryBuilder().where(GuideOptionDao.Properties.Key.eq("home_screen_menuitem")).unique());
        assertEquals(1514L, menu.getHomeId());
        // With 1501 no longer home, stepping back moves to 1514 and sets the current folder to
        // 1513, the folder that holds it.
        assertTrue(menu.previousItem());
        assertEquals(1514L, (long) menu.getCurrentItem().getId());
        assertEquals(1513L, (long) menu.getCurrentFolder().getId());

        assertEquals(1503L, (long) menu.getMyScheduleMenuItem().getId());
        assertEquals(1512L, (long) menu.getNotificationsMenuItem().getId());
        assertTrue(menu.hasInbox());
        // This guide's data gives 1 as the first inbox id.
        assertEquals(1L, menu.getFirstInboxId());

        // mira is on the guide's mobile admin list: the admin tools lead the root menu
        AppDriver.signIn("mira@example.com", "harbor-pass1");
        // After sign-in the admin item comes first, and the rest of the root list follows it,
        // making the list one longer.
        assertTrue(menu.getRootMenuItems().get(0) instanceof AdminMenuItem);
        assertEquals(root.size() + 1, menu.getRootMenuItems().size());
    }

    private static List<String> names(List<GuideMenuItem> items) {
        List<String> names = new ArrayList<>();
        for (GuideMenuItem item : items) {
            names.add(item.getName());
        }
        return names;
    }
}
