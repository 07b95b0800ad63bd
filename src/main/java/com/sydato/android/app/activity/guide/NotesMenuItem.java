/*
 * Adds a Notes entry to a module's menu when the guide allows notes and the module's type is "poi"
 * or "event"; choosing the entry opens the note editor for that item. addIfHasNotes decides
 * whether to add the entry and inserts it at the given ordinal. Each instance carries the guide
 * id, numeric type and item id that action passes to the editor.
 */
package com.sydato.android.app.activity.guide;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.sydato.android.R;
import com.sydato.android.activity.menu.MenuDelegate;
import com.sydato.android.activity.menu.MenuItem;
import com.sydato.android.activity.menu.MenuItemDescriptor;
import com.sydato.android.activity.menu.MenuItems;
import com.sydato.android.app.activity.EditDetailsNoteActivity;
import com.sydato.android.app.activity.guide.details.ModuleDetailsContext;
import com.sydato.android.util.Constants;
import com.sydato.android.util.GuideSet;

public class NotesMenuItem implements MenuItemDescriptor {

    private final Activity activity;
    private final long guideId;
    private final int type;
    private final long id;
    /**
     * Static, so every instance reports the icon from the latest call that added an item.
     */
    private static int iconId;

    public static void addIfHasNotes(Activity activity,
                                     View moduleView,
                                     long guideId,
                                     MenuDelegate.Observable moduleMenu,
                                     int ordinal,
                                     int iconId) {
        boolean hasNotes = GuideSet.get().getDownloadedWithId((int) guideId).getSummary().allowNotes;
        if (hasNotes) {
            Context viewContext = moduleView.getContext();
            // Only views whose context is a ModuleDetailsContext supply the type and id needed
            // here; other views get no item.
            if (viewContext instanceof ModuleDetailsContext) {
                ModuleDetailsContext context = (ModuleDetailsContext) viewContext;
                String type = context.getType();
                // The comparison is case-sensitive: only the exact strings "poi" and "event"
                // qualify.
                if (type.equals("poi") || type.equals("event")) {
                    int intType = Constants.stringToIntType(type);
                    MenuItems.add(moduleMenu, new NotesMenuItem(activity, guideId, intType, context.getId()), ordinal);
                    NotesMenuItem.iconId = iconId;
                }
            }
        }
    }

    public NotesMenuItem(Activity activity, long guideId, int type, long id) {
        this.activity = activity;
        this.guideId = guideId;
        this.type = type;
        this.id = id;
    }

    @Override
    public MenuItem getMenuItem() {
        return new MenuItem(
                R.id.add_new_note, R.string.NOTES, iconId, 2, true
        );
    }

    @Override
    public void action() {
        // The item id is passed as a string and the guide id is narrowed to int, matching the
        // editor's start method.
        EditDetailsNoteActivity.start(activity, type, String.valueOf(id), (int) guideId);
    }

}
