/*
 * Puts two places of guide 101 on the to-do list, each from its own page, and checks the list
 * shown by the drawer's To-Do entry. addToTodo opens a place's page, taps Add to To-Do List and
 * confirms the dialog that follows. The test then reads the list's adapter item by item and
 * compares the titles in order.
 */
package com.sydato.android.app.fragment;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.sydato.android.AppDriver;
import com.sydato.android.R;
import com.sydato.android.persistence.TodoItemWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TodoFragmentTest {

    /** Two places put on the to-do list from their pages, listed by the guide's To-Do item in its drawer. */
    @Test
    public void theDrawersToDoItemListsTheGuidesToDoItems() {
        AppDriver.start();
        Activity guide = AppDriver.download(101);
        // Places 1201 and 1202 are the two booths whose titles are expected below.
        addToTodo("gb://guide/101/poi/1201");
        addToTodo("gb://guide/101/poi/1202");

        ((DrawerLayout) guide.findViewById(R.id.folder)).openDrawer(Gravity.START, false);
        // The drawer is opened without animation; settling lets its entries lay out before "To-Do"
        // is looked for.
        AppDriver.settle();
        AppDriver.tap(guide.findViewById(R.id.scroll_view), "To-Do");
        ListAdapter rows = ((ListView) guide.findViewById(R.id.content).findViewById(android.R.id.list)).getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) {
            titles.add(((TodoItemWrapper) rows.getItem(i)).getTitle());
        }
        // The order is asserted too, so the list must come out as these two titles in this order.
        assertEquals(List.of("Lumen Labs Booth", "Tidal Systems Booth"), titles);
    }

    /** Taps Add to To-Do List on the place's page and confirms the dialog. */
    private static void addToTodo(String place) {
        Activity page = AppDriver.open(place);
        AppDriver.tap(page.getWindow().getDecorView(), "Add to To-Do List");
        // The last root view is the confirm dialog's window; android.R.id.button1 is its positive
        // button.
        View ok = AppDriver.rootViews().get(AppDriver.rootViews().size() - 1).findViewById(android.R.id.button1);
        AppDriver.tap(ok);
    }
}
