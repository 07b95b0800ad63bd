/*
 * A menu card that, except in the low display type, lists up to three child menu items of its menu
 * item, read from the guide database in rank order. Each row shows the child's name, plus an image
 * on high cards only. Tapping a row opens the child as a folder when isFolder says so, and
 * otherwise opens the child's URL. Low cards show the icon and selector background and respond to
 * taps on the card body, and the view-more link calls cardClick().
 */
package com.sydato.android.app.activity.menuitem_card;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.guide.GuideMenuItem;
import com.sydato.android.guide.GuideMenuItemDao;
import com.sydato.android.persistence.GuideBundleFactory;
import com.sydato.android.persistence.Persistence;
import com.squareup.picasso.Picasso;

import java.util.List;

public class FolderCardView extends MenuItemCardView {
    /**
     * Created once and reused to inflate every row.
     */
    private LayoutInflater inflater;

    private TextView viewMore;
    private View selectorBackground;
    private ViewGroup listContainer;

    public FolderCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public void setItem(MenuItemCard card) {
        // A null card is ignored before super.setItem, so the card keeps its earlier content.
        if (card == null) {
            return;
        }

        super.setItem(card);

        setListItems(card);
        setViewMoreText(card);
        setSelectorBackground(card);
    }

    /**
     * Only low cards show the card icon.
     */
    @Override
    protected void setIcon(MenuItemCard card) {
        if (card.isDisplayTypeLow()) {
            super.setIcon(card);
        }
    }

    /**
     * A tap on the card body counts only for low cards; other types act through rows and the
     * view-more link.
     */
    @Override
    protected void onCardClick() {
        if (card.isDisplayTypeLow()) {
            super.onCardClick();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        viewMore = (TextView)findViewById(R.id.viewMore);
        listContainer = (ViewGroup)findViewById(R.id.listContainerView);
        selectorBackground = findViewById(R.id.selectorBackground);

        viewMore.setOnClickListener(viewMoreClickListener);
    }

    private void setSelectorBackground(MenuItemCard card) {
        this.selectorBackground.setVisibility(card.isDisplayTypeLow() ? VISIBLE : GONE);
    }

    private void setViewMoreText(MenuItemCard card) {
        String cardTitle = card.getTitle();

        String text = card.isDisplayTypeHigh() ?
                getResources().getString(R.string.VIEW_ALL_CARD_CONTENT, cardTitle) :
                getResources().getString(R.string.VIEW_MORE);

        viewMore.setVisibility(card.isDisplayTypeLow() ? GONE : VISIBLE);
        viewMore.setText(text);
    }

    private void setListItems(MenuItemCard card) {
        // The container's visibility is not changed here; low cards simply return before any rows
        // are touched.
        if (card.isDisplayTypeLow()) {
            return;
        }

        // With no matching menu item, the rows from an earlier call stay as they were.
        GuideMenuItem menuItem = Persistence.MENU_ITEMS_PERSISTENCE.get(guideId).getItem(card.getId());

        if (menuItem != null) {
            List<GuideMenuItem> menuItemList = createCardContent(menuItem, card);

            // Clearing first keeps repeated setItem calls from duplicating rows.
            listContainer.removeAllViews();

            for (int i = 0; i < menuItemList.size(); i++) {
                GuideMenuItem item = menuItemList.get(i);
                addItem(item, card);
            }
        }
    }

    private void addItem(final GuideMenuItem item, final MenuItemCard card) {
        View itemView = createItemView();

        itemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Whether the child is a folder is checked when the row is tapped, not when it is
                // built.
                if (isFolder(item.getId())) {
                    navigateToFolder(item.getId());
                } else {
                    navigateToUrl(item.getUrl(), item.getName());
                }
            }
        });

        TextView nameTextView = (TextView)itemView.findViewById(R.id.name);
        ImageView imageIconView = (ImageView)itemView.findViewById(R.id.imageIcon);

        boolean displayTypeHigh = card.isDisplayTypeHigh();

        setName(nameTextView, item.getName());
        // Only high cards pass an image; other types pass null, so setImageIcon hides the icon.
        setImageIcon(imageIconView, displayTypeHigh ? item.getImage() : null);

        listContainer.addView(itemView);
    }

    private View createItemView() {
        // Every card type uses the same basic row layout.
        return inflater.inflate(R.layout.item_menuitem_card_basic_list_item, null);
    }

    private List<GuideMenuItem> createCardContent(GuideMenuItem menuItem, MenuItemCard card) {
        long menuItemId = menuItem.getId();
        GuideMenuItemDao menuItemDao = Persistence.GUIDE_SESSION.get(guideId).getGuideMenuItemDao();

        // Children must match both this guide and the parent menu item id; the cap of 3 applies to
        // every display type.
        return menuItemDao
                .queryBuilder()
                .where(GuideMenuItemDao.Properties.GuideId.eq(guideId),
                   GuideMenuItemDao.Properties.ParentId.eq(menuItemId))
                .orderAsc(GuideMenuItemDao.Properties.Rank)
                .limit(3)
                .list();
    }

    private void setName(TextView textView, String value) {
        if (textView != null) {
            textView.setText(value);
            textView.setVisibility(TextUtils.isEmpty(value) ? GONE : VISIBLE);
        }
    }

    private void setImageIcon(ImageView imageIcon, String value) {
        // Loading needs a product identifier, while visibility below depends only on the value, so
        // without one the icon is shown with no new image.
        if (!TextUtils.isEmpty(productIdentifier) && !TextUtils.isEmpty(value) && imageIcon != null) {
            final Uri iconUri = GuideBundleFactory.get(productIdentifier, getContext()).getFileUri(value);
            Picasso.with(getContext().getApplicationContext()).load(iconUri).fit().placeholder(R.drawable.trans).centerCrop().into(imageIcon);
        }

        if (imageIcon != null) {
            imageIcon.setVisibility(TextUtils.isEmpty(value) ? GONE : VISIBLE);
        }
    }

    /**
     * Calls cardClick() directly, so the view-more link works for medium and high cards even
     * though onCardClick only acts for low ones.
     */
    private OnClickListener viewMoreClickListener = new OnClickListener() {
        public void onClick(View view) {
            cardClick();
        }
    };

}
