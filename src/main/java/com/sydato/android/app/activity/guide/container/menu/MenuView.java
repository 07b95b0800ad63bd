/*
 * Builds the drawer menu from the guide's MenuItemsPersistence, which holds the current folder,
 * its items and the current item. Clicks change the current folder and reload, or are forwarded.
 * refreshFolder rebuilds the rows and then reapplies the selection with refreshItems. The guide id
 * and product identifier come from the GuideActivity context once, at construction.
 */
package com.sydato.android.app.activity.guide.container.menu;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.sydato.android.R;
import com.sydato.android.app.activity.guide.GuideActivity;
import com.sydato.android.guide.GuideMenuItem;
import com.sydato.android.messaging.event.MenuEvent;
import com.sydato.android.model.DefaultFolderItem;
import com.sydato.android.persistence.BundlePersistence;
import com.sydato.android.persistence.InboxPersistence;
import com.sydato.android.persistence.MenuItemsPersistence;
import com.sydato.android.persistence.Persistence;
import com.sydato.android.ui.picasso.PicassoImageSourceFactory;
import com.sydato.android.ui.view.ImageSource;

import java.util.ArrayList;
import java.util.List;

/**
 * The guide menu in the drawer: the items of the current folder, with the folder itself on top to
 * go back up. Choosing a folder opens it; any other item goes to the item listener and closes the
 * drawer. Must be inflated with a guide activity context.
 */
public class MenuView extends ScrollView implements MenuItemsView.ItemListener {

    /**
     * The bundle image lookup needs to know how to set a drawable on the target view type.
     */
    private static final BundlePersistence.SetResource<ImageView> SET_RESOURCE = new BundlePersistence.SetResource<ImageView>() {
        @Override
        public void setResource(ImageView view, int resource) {
            view.setImageResource(resource);
        }
    };

    /**
     * Loads Picasso requests into the icon views.
     */
    private static final PicassoImageSourceFactory.Into<ImageView> INTO = new PicassoImageSourceFactory.Into<ImageView>() {
        @Override
        public void into(RequestCreator creator, ImageView imageView) {
            creator.into(imageView);
        }
    };

    /**
     * fit() scales each downloaded icon to its ImageView's size.
     */
    private static final PicassoImageSourceFactory.Modifier FIT = new PicassoImageSourceFactory.Modifier() {
        @Override
        public RequestCreator modify(RequestCreator creator) {
            return creator.fit();
        }
    };

    /**
     * Chevron shown on folder rows as their right indicator.
     */
    private static final ImageSource<ImageView> FOLDER_INDICATOR = new ImageSource<ImageView>() {
        @Override
        public void set(ImageView view) {
            view.setImageResource(R.drawable.ic_menu_folder_chevron);
        }
    };

    private final long guideId;
    private final String productIdentifier;
    private MenuItemsView itemsView;
    private MenuItemsView.ItemListener itemListener;

    public MenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout editor has no GuideActivity, so placeholder values are used and refreshFolder
        // is skipped.
        if (isInEditMode()) {
            guideId = 0;
            productIdentifier = null;
        } else {
            // Throws ClassCastException if the view is inflated with any other context.
            GuideActivity activity = (GuideActivity) context;
            guideId = activity.guideId;
            productIdentifier = activity.productIdentifier;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        itemsView = (MenuItemsView) findViewById(R.id.menuItems);
        itemsView.setListener(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!isInEditMode()) {
            // The rows are built when attached, so the menu reflects the persisted folder each
            // time it reappears.
            refreshFolder();
        }
    }

    public void setItemListener(MenuItemsView.ItemListener itemListener) {
        this.itemListener = itemListener;
    }

    /**
     * Shows the items of the current folder again.
     */
    public void refreshFolder() {
        MenuItemsPersistence persistence = getPersistence();
        List<DefaultFolderItem<ImageView, Long>> rows = new ArrayList<>();

        GuideMenuItem folder = persistence.getCurrentFolder();
        if (folder != null) {
            // The back row uses the folder's own id. onItemClicked treats a click on that id as
            // going up.
            rows.add(new DefaultFolderItem<ImageView, Long>(folder.getId(), folder.getName(), null,
                    R.drawable.ic_actionbar_back, null, R.drawable.row_selector, 0));
        }
        for (GuideMenuItem item : persistence.getCurrentItems()) {
            rows.add(toRow(item));
        }

        // setItems makes fresh unselected rows, so the selection must be reapplied right after.
        itemsView.setItems(rows);
        refreshItems();
        // A newly opened folder starts at the top instead of the previous scroll position.
        scrollTo(0, 0);
    }

    /**
     * Marks the current item again.
     */
    public void refreshItems() {
        GuideMenuItem current = getPersistence().getCurrentItem();
        itemsView.setSelectedId(current == null ? null : current.getId());
    }

    /**
     * Goes up one folder level; false at the top level.
     */
    public boolean up() {
        MenuItemsPersistence persistence = getPersistence();
        GuideMenuItem folder = persistence.getCurrentFolder();
        if (folder == null) {
            return false;
        }

        Integer parentId = folder.getParentId();
        // The parent id is an Integer and is widened to Long. A null parent returns to the top
        // level.
        persistence.setCurrentFolder(parentId == null ? null : Long.valueOf(parentId));
        refreshFolder();
        return true;
    }

    @Override
    public void onItemClicked(long itemId) {
        MenuItemsPersistence persistence = getPersistence();
        GuideMenuItem folder = persistence.getCurrentFolder();

        // Checked before the folder test, so the back row always goes up even though it has a
        // folder's id.
        if (folder != null && folder.getId() == itemId) {
            up();
        } else if (isFolder(persistence.getItem(itemId))) {
            persistence.setCurrentFolder(itemId);
            refreshFolder();
        } else if (itemListener != null) {
            // MenuEvent is posted only when a listener received the click; without a listener,
            // leaf clicks do nothing.
            itemListener.onItemClicked(itemId);
            new MenuEvent().post();
        }
    }

    private MenuItemsPersistence getPersistence() {
        // The persistence is looked up on every call instead of being cached in a field.
        return Persistence.MENU_ITEMS_PERSISTENCE.get(guideId);
    }

    private DefaultFolderItem<ImageView, Long> toRow(GuideMenuItem item) {
        // Icons come from the guide bundle for this product, loaded through Picasso and fitted to
        // the view.
        ImageSource<ImageView> icon = Persistence.BUNDLE_PERSISTENCE.get(guideId).getImage(
                Picasso.with(getContext()), SET_RESOURCE, INTO, FIT, productIdentifier, item.getImage());

        // Left indicator 0 and the row selector background; folders get the chevron, and the
        // unread count becomes the badge.
        return new DefaultFolderItem<ImageView, Long>(item.getId(), item.getName(), icon, 0,
                isFolder(item) ? FOLDER_INDICATOR : null, R.drawable.row_selector, getUnreadCount(item));
    }

    /**
     * The inbox item, whose link names its inbox in the "i" parameter, counts its unread
     * messages.
     */
    private long getUnreadCount(GuideMenuItem item) {
        if (MenuItemsPersistence.PURPOSE_NOTIFICATIONS.equals(item.getPurpose()) && item.getUrl() != null) {
            // Example: a notifications item whose url ends in ?i=42 reads inbox 42. A non-numeric
            // value makes Long.parseLong throw.
            String inboxId = Uri.parse(item.getUrl()).getQueryParameter("i");
            if (inboxId != null) {
                return new InboxPersistence(Persistence.APP_SESSION.get()).getUnreadMessageCount(Long.parseLong(inboxId));
            }
        }
        // Other purposes, a missing url or a missing "i" parameter all give 0.
        return 0;
    }

    private static boolean isFolder(GuideMenuItem item) {
        // Null items count as not a folder, so callers may pass getItem results directly.
        return item != null && MenuItemsPersistence.PURPOSE_FOLDER.equals(item.getPurpose());
    }
}
