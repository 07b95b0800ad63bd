/*
 * Base card view for a guide menu item. After inflation it finds its title and icon views and
 * routes taps to onCardClick, and setItem binds a MenuItemCard to those views. On a tap the item
 * is looked up again by id in the guide's stored menu items, then either opened as a folder in the
 * menu drawer or launched through its link. The guide id and product identifier are taken from the
 * hosting activity at construction. Subclasses can override the click and icon steps and still
 * share this lookup.
 */
package com.sydato.android.app.activity.menuitem_card;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.sydato.android.R;
import com.sydato.android.app.activity.guide.GuideActivity;
import com.sydato.android.app.activity.guide.container.menu.MenuView;
import com.sydato.android.controller.Build;
import com.sydato.android.controller.urilauncher.UriLauncher;
import com.sydato.android.guide.GuideMenuItem;
import com.sydato.android.persistence.GuideBundleFactory;
import com.sydato.android.persistence.MenuItemsPersistence;
import com.sydato.android.persistence.Persistence;

/**
 * Card of a menu item on the guide's home screen, with its title and icon. Tapping it opens the
 * item: a folder opens in the guide menu, anything else goes to the screen its link names. Must be
 * inflated with a guide activity context; the layout holds a title TextView and an icon
 * ImageView.
 */
public abstract class MenuItemCardView extends CardView {

    protected final long guideId;
    protected final String productIdentifier;
    protected MenuItemCard card;

    private TextView titleView;
    private ImageView iconView;

    public MenuItemCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout editor has no GuideActivity to cast to, so fixed values are used instead.
        if (isInEditMode()) {
            guideId = 0;
            productIdentifier = null;
        } else {
            // Any other context type throws ClassCastException here.
            GuideActivity activity = (GuideActivity) context;
            guideId = activity.guideId;
            productIdentifier = activity.productIdentifier;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = (TextView) findViewById(R.id.title);
        iconView = (ImageView) findViewById(R.id.icon);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onCardClick();
            }
        });
    }

    /**
     * Must only be called after inflation, because it uses the views found in onFinishInflate. The
     * card is kept for the click lookup.
     */
    public void setItem(MenuItemCard card) {
        this.card = card;
        titleView.setText(card.getTitle());
        setIcon(card);
    }

    protected void setIcon(MenuItemCard card) {
        String image = card.getImage();
        // Without a product identifier the guide bundle cannot be located, so no image is loaded.
        // The icon view is still made visible whenever the item has an image name.
        if (!TextUtils.isEmpty(productIdentifier) && !TextUtils.isEmpty(image)) {
            Uri iconUri = GuideBundleFactory.get(productIdentifier, getContext()).getFileUri(image);
            // Loads through the application context. The transparent placeholder fills the slot
            // until the image arrives, and the image is scaled to fit inside the icon's bounds.
            Picasso.with(getContext().getApplicationContext()).load(iconUri).fit().placeholder(R.drawable.trans).centerInside().into(iconView);
        }
        iconView.setVisibility(TextUtils.isEmpty(image) ? GONE : VISIBLE);
    }

    protected void onCardClick() {
        cardClick();
    }

    protected void cardClick() {
        // The item is fetched fresh by the card's id. If it is no longer stored, the tap does
        // nothing.
        GuideMenuItem item = Persistence.MENU_ITEMS_PERSISTENCE.get(guideId).getItem(card.getId());
        if (item == null) {
            return;
        }

        // isFolder looks the item up a second time by the same id.
        if (isFolder(item.getId())) {
            navigateToFolder(item.getId());
        } else {
            navigateToUrl(item.getUrl(), item.getName());
        }
    }

    protected boolean isFolder(Long menuItemId) {
        GuideMenuItem item = Persistence.MENU_ITEMS_PERSISTENCE.get(guideId).getItem(menuItemId);
        return item != null && MenuItemsPersistence.PURPOSE_FOLDER.equals(item.getPurpose());
    }

    /**
     * Opens the folder in the guide menu and shows the menu.
     */
    protected void navigateToFolder(Long menuItemId) {
        // The current folder is set first, and only then is the menu refreshed and the drawer
        // opened. The activity must contain the scroll_view menu and the folder drawer, or these
        // casts and calls fail.
        Persistence.MENU_ITEMS_PERSISTENCE.get(guideId).setCurrentFolder(menuItemId);

        Activity activity = (Activity) getContext();
        ((MenuView) activity.findViewById(R.id.scroll_view)).refreshFolder();
        ((DrawerLayout) activity.findViewById(R.id.folder)).openDrawer(Gravity.START);
    }

    protected void navigateToUrl(String url, String name) {
        try {
            // Any failure to launch the link ends in a long toast with the not-supported message
            // rather than an exception.
            UriLauncher.launch(url, getContext());
        } catch (Exception e) {
            Toast.makeText(getContext(), Build.getStringModNotSupported(getContext()), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A parameter of the item's link, such as the category a custom list shows.
     */
    protected String getMenuItemParameter(GuideMenuItem menuItem, String name) {
        // Returns null when the link has no such parameter. For example, a link ending in
        // ?category=5 with the name category returns "5".
        return Uri.parse(menuItem.getUrl()).getQueryParameter(name);
    }
}
