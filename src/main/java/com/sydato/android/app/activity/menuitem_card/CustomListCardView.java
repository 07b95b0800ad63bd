/*
 * A menu card that, except in the low display type, lists points of interest from its menu item's
 * category, read from the guide database in rank order. High cards show up to two rows, each with
 * an image, a description with tags stripped, and the name as subtext. Medium cards show up to
 * three name-only rows. Low cards show no list, only the icon and selector background, and respond
 * to taps on the card body. Each row opens a poi URL for this guide, and the view-more link calls
 * cardClick().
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.guide.GuideMenuItem;
import com.sydato.android.guide.GuidePoi;
import com.sydato.android.guide.GuidePoiDao;
import com.sydato.android.persistence.GuideBundleFactory;
import com.sydato.android.persistence.Persistence;
import com.sydato.android.util.DisplayUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CustomListCardView extends MenuItemCardView {
    /**
     * Created once from the constructor context and reused for every inflated row.
     */
    private LayoutInflater inflater;

    private TextView viewMore;
    private View selectorBackground;
    private ViewGroup listContainer;

    public CustomListCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public void setItem(MenuItemCard card) {
        // A null card is ignored before super.setItem, so the card keeps whatever it showed
        // before.
        if (card == null) {
            return;
        }

        super.setItem(card);

        setListItems(card);
        setViewMoreText(card);
        setSelectorBackground(card);
    }

    /**
     * Only low cards show the card icon; medium and high cards rely on their list rows instead.
     */
    @Override
    protected void setIcon(MenuItemCard card) {
        if (card.isDisplayTypeLow()) {
            super.setIcon(card);
        }
    }

    /**
     * A tap on the card body is acted on only for low cards; other types are handled through the
     * rows and the view-more link.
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
        // For low cards the container is only hidden; the early return leaves any earlier rows
        // inside it.
        listContainer.setVisibility(card.isDisplayTypeLow() ? GONE : VISIBLE);

        if (card.isDisplayTypeLow()) {
            return;
        }

        // The menu item is looked up by card id within this guide; when it is null, the rows from
        // an earlier call are left in place.
        GuideMenuItem menuItem = Persistence.MENU_ITEMS_PERSISTENCE.get(guideId).getItem(card.getId());

        if (menuItem != null) {
            List<GuidePoi> menuItemList = createCardContent(menuItem, card);

            // Clearing first keeps repeated setItem calls from stacking duplicate rows.
            listContainer.removeAllViews();

            for (int i = 0; i < menuItemList.size(); i++) {
                GuidePoi item = menuItemList.get(i);

                // Only high cards with at least two items get a divider, placed just before the
                // last row; for a list [A, B] the container ends up as A, divider, B.
                if (menuItemList.size() > 1 && i == menuItemList.size() - 1 && card.isDisplayTypeHigh()) {
                    View divider = createDivider();
                    listContainer.addView(divider);
                }
                addItem(item, card);
            }
        }
    }

    private void addItem(final GuidePoi item, final MenuItemCard card) {
        View itemView = createItemView(card);
        // The URL is built once here, so the click listener only captures the finished string.
        final String url = getUrl(item.getId());

        itemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                navigateToUrl(url, item.getName());
            }
        });

        TextView nameTextView = (TextView)itemView.findViewById(R.id.name);
        TextView descriptionTextView = (TextView)itemView.findViewById(R.id.description);
        ImageView imageIconView = (ImageView)itemView.findViewById(R.id.imageIcon);
        TextView subTextView = (TextView)itemView.findViewById(R.id.subtext);
        View rowDividerView = itemView.findViewById(R.id.rowDivider);

        // High rows hide the name field and show the name as subtext instead; the row's own
        // divider is hidden because the list inserts its own.
        if (card.isDisplayTypeHigh()) {
            setName(nameTextView, null);
            setImageIcon(imageIconView, item.getImageString());
            setDescriptionText(descriptionTextView, item.getDescription());
            setSubText(subTextView, item.getName());

            if (rowDividerView != null) {
                rowDividerView.setVisibility(GONE);
            }
        } else {
            setName(nameTextView, item.getName());
            setImageIcon(imageIconView, null);
            setDescriptionText(descriptionTextView, null);
            // An empty subtext makes setSubText hide that view.
            setSubText(subTextView, "");
        }

        listContainer.addView(itemView);
    }

    private View createDivider() {
        ImageView divider = new ImageView(getContext());
        // setMargins takes left, top, right, bottom, so the 75 dp value becomes the left inset and
        // the 10 dp value is used for both top and bottom.
        int dividerHorizontalMarginPx = DisplayUtil.dpToPx(getContext(), 10);
        int dividerVerticalMarginPx = DisplayUtil.dpToPx(getContext(), 75);

        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                this.getResources().
                        getDimensionPixelSize(R.dimen.row_divider_height));

        p.setMargins(dividerVerticalMarginPx, dividerHorizontalMarginPx, 0, dividerHorizontalMarginPx);

        divider.setLayoutParams(p);
        divider.setBackgroundResource(R.color.row_keyline);
        return divider;
    }

    private View createItemView(MenuItemCard card) {
        // Medium cards use the basic row layout and high cards use the custom one; low cards never
        // reach here.
        return card.isDisplayTypeMedium() ?
                inflater.inflate(R.layout.item_menuitem_card_basic_list_item, null) :
                inflater.inflate(R.layout.item_menuitem_card_custom_list_item, null);
    }

    private List<GuidePoi> createCardContent(GuideMenuItem menuItem, MenuItemCard card) {
        // The menu item's category parameter must equal the poi Categories value exactly; results
        // are ranked ascending and capped at 2 rows for high cards and 3 otherwise.
        String categoryName = getMenuItemParameter(menuItem, "category");
        GuidePoiDao poiDao = Persistence.GUIDE_SESSION.get(guideId).getGuidePoiDao();

        return poiDao
                .queryBuilder()
                .where(GuidePoiDao.Properties.Categories.eq(categoryName))
                .orderAsc(GuidePoiDao.Properties.Rank)
                .limit(card.isDisplayTypeHigh() ? 2 : 3)
                .list();
    }

    private String getUrl(long poiId) {
        return "gb://guide/" + guideId + "/poi/?id=" + poiId;
    }

    private void setName(TextView textView, String value) {
        if (textView != null) {
            textView.setText(value);
            textView.setVisibility(TextUtils.isEmpty(value) ? GONE : VISIBLE);
        }
    }

    private void setDescriptionText(TextView textView, String value) {
        if (!TextUtils.isEmpty(value) && textView != null) {
            try {
                // The regex removes every tag-like run between angle brackets, then trims the
                // result, so "<b>Open</b> daily " becomes "Open daily".
                textView.setText(value.replaceAll("<[^>]+>", "").trim());
            } catch (NullPointerException exception) {
                exception.printStackTrace();
            }
        }

        if (textView != null) {
            // Visibility follows the raw value, so a description made only of tags stays visible
            // with its previous or empty text.
            textView.setVisibility(TextUtils.isEmpty(value) ? GONE : VISIBLE);
        }
    }

    private void setSubText(TextView textView, String value) {
        if (textView != null && !TextUtils.isEmpty(value)) {
            textView.setText(value);
        }

        if (textView != null) {
            textView.setVisibility(TextUtils.isEmpty(value) ? GONE : VISIBLE);
        }
    }

    private void setImageIcon(ImageView imageIcon, String value) {
        // Loading needs a product identifier, but visibility below depends only on the value, so
        // without one the image view is shown with no new image.
        if (!TextUtils.isEmpty(productIdentifier) && !TextUtils.isEmpty(value) && imageIcon != null) {
            final Uri iconUri = GuideBundleFactory.get(productIdentifier, getContext()).getFileUri(value);
            // Picasso runs on the application context and scales with fit and centerCrop, showing
            // a transparent placeholder until the file loads.
            Picasso.with(getContext().getApplicationContext()).load(iconUri).fit().placeholder(R.drawable.trans).centerCrop().into(imageIcon);
        }

        if (imageIcon != null) {
            imageIcon.setVisibility(TextUtils.isEmpty(value) ? GONE : VISIBLE);
        }
    }

    /**
     * The view-more link calls cardClick() directly, so it is not gated by the low-type check in
     * onCardClick.
     */
    private OnClickListener viewMoreClickListener = new OnClickListener() {
        public void onClick(View view) {
            cardClick();
        }
    };

}
