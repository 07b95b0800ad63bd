/*
 * Header view for one downloaded guide shown inside a ContainerActivity. On construction it reads
 * the guide id from the host activity, looks up the guide and builds a GuideHeaderPresenter over
 * persistence objects tied to that guide's database session. When attached to a window it finds
 * its child views, binds the overflow popup, sets up the toolbar menu once, and then fills the
 * icon, title, two subtitles and cover banner from the presenter. Toolbar items share the guide,
 * open search, or start an explicit guide update; outside standalone builds an exit button leaves
 * for discovery. The context must be a ContainerActivity and the guide must already be downloaded,
 * since init casts and dereferences both without checks.
 */
package com.sydato.android.app.activity.guide.container;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.app.activity.SearchableActivity;
import com.sydato.android.app.activity.container.GuideHeaderMenuPopup;
import com.sydato.android.app.activity.discovery.DiscoveryActivity;
import com.sydato.android.controller.Build;
import com.sydato.android.controller.Sharer;
import com.sydato.android.guide.DaoSession;
import com.sydato.android.guide.GuideDao;
import com.sydato.android.messaging.GuideActivityUpdater;
import com.sydato.android.messaging.event.MenuEvent;
import com.sydato.android.model.GuideShareable;
import com.sydato.android.persistence.BundleLocationPersistence;
import com.sydato.android.persistence.BundlePersistence;
import com.sydato.android.persistence.GuidePersistence;
import com.sydato.android.persistence.Persistence;
import com.sydato.android.persistence.VenuePersistence;
import com.sydato.android.ui.view.ImageSource;
import com.sydato.android.util.ColorTransformation;
import com.sydato.android.util.ColorUtil;
import com.sydato.android.util.DrawableUtil;
import com.sydato.android.util.Guide;
import com.sydato.android.util.GuideSet;
import com.squareup.picasso.Picasso;

public class GuideHeaderView extends RelativeLayout {

    /**
     * Host activity, obtained by casting the constructor's context; it supplies the guide id and
     * serves as the context for sharing, search, updates and exit.
     */
    private ContainerActivity activity;
    /**
     * Supplies the icon, title and subtitles that refresh binds; built in init for the activity's
     * guide id.
     */
    private GuideHeaderPresenter presenter;
    private Picasso picasso;

    private ImageView iconView;
    private TextView titleView;
    private TextView subtitle1View;
    private TextView subtitle2View;
    private ImageView locationIcon;
    private ImageView dateIcon;

    /**
     * Cover image target; setCover loads the guide's summary image into it.
     */
    private ImageView bannerView;

    /**
     * Downloaded guide resolved in init from the activity's guide id; used for the popup binding,
     * the cover and every toolbar action.
     */
    private Guide guide;

    /**
     * Hides the view for null text and otherwise shows and fills it; an empty string leaves the
     * view visible.
     */
    private static void setText(TextView view, String text) {
        if (text == null) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            view.setText(text);
        }
    }

    /**
     * Overflow popup anchored to the header menu button; it is recreated and rebound to the guide
     * on each attach.
     */
    private GuideHeaderMenuPopup popup;
    private Toolbar menuToolbar;
    private ImageView guideHeaderMenuPopupButton;

    public GuideHeaderView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only the XML inflation constructors exist; both run init, which requires the context to
        // be a ContainerActivity.
        init(context);
    }

    public GuideHeaderView(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Looks up the platform's status_bar_height dimension by name; if the identifier is not found
     * (id 0), it returns 0, so the toolbar gets no extra top margin.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // In the layout editor preview no child views are looked up and nothing is bound.
        if (isInEditMode()) return;

        iconView = (ImageView) findViewById(R.id.icon);
        titleView = (TextView) findViewById(R.id.title);
        subtitle1View = (TextView) findViewById(R.id.guideLocation);
        subtitle2View = (TextView) findViewById(R.id.guideDate);
        locationIcon = (ImageView) findViewById(R.id.locationIcon);
        dateIcon = (ImageView) findViewById(R.id.dateIcon);
        popup = new GuideHeaderMenuPopup(findViewById(R.id.headerMenuButton));
        popup.bind(guide, activity);

        menuToolbar = (Toolbar) findViewById(R.id.menuToolbar);
        guideHeaderMenuPopupButton = (ImageView) findViewById(R.id.headerMenuButton);

        // Toolbar setup needs menuToolbar and the menu button found first, and refresh reads
        // bannerView and the menu button, so this order matters.
        setMenuToolBar();
        bannerView = (ImageView) findViewById(R.id.banner);
        refresh();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
    }

    /**
     * Loads the persisted guide entity by id through the given DAO and wraps it with the
     * activity's resources as the object handed to the sharer.
     */
    protected Sharer.Shareable getShareable(Guide guide, GuideDao dao) {
        com.sydato.android.guide.Guide entityGuide = dao.load((long) guide.getGuideId());
        return new GuideShareable(activity.getResources(), entityGuide);
    }

    /**
     * The guide and venue persistence objects read the guide's own database session, while bundle
     * persistence reads bundle locations through the activity. The guide id is a long on the
     * activity but is narrowed to int for the GuideSet lookup.
     */
    private void init(Context context) {
        this.activity = (ContainerActivity) context;
        final long guideId = this.activity.guideId;
        this.guide = GuideSet.get().getDownloadedWithId((int) guideId);
        DaoSession daoSession = this.guide.getDatabase(activity).getSession();

        Resources resources = this.activity.getResources();

        GuidePersistence guidePersistence = new GuidePersistence(daoSession);
        VenuePersistence venuePersistence = new VenuePersistence(daoSession);
        BundleLocationPersistence bundleLocationPersistence = new BundleLocationPersistence(this.activity);
        BundlePersistence bundlePersistence = new BundlePersistence(bundleLocationPersistence, resources);

        this.presenter = new GuideHeaderPresenter(guidePersistence, venuePersistence, bundlePersistence, guideId);
        this.picasso = Picasso.with(context);
    }

    /**
     * Reads every display value from the presenter first and then binds them; setText hides any
     * view whose value is null.
     */
    private void refresh() {
        final Context context = getContext();
        final ImageSource<ImageView> iconSource = this.presenter.getIcon(this.picasso);
        final String title = this.presenter.getTitle();
        final String subtitle1 = this.presenter.getSubtitle1(context);
        final String subtitle2 = this.presenter.getSubtitle2(context);

        if (iconSource == null) {
            // Resource id 0 clears an icon left from an earlier refresh.
            iconView.setImageResource(0);
        } else {
            iconSource.set(iconView);
        }

        setText(titleView, title);
        setText(subtitle1View, subtitle1);
        setText(subtitle2View, subtitle2);

        setCover();

        // The date icon hides for a null or empty subtitle2, while setText hides the text itself
        // only for null.
        dateIcon.setVisibility(TextUtils.isEmpty(subtitle2) ? GONE : VISIBLE);

        // The icon variant follows the brightness of the overlay colour resource, not of the
        // loaded image: a bright overlay gets dark icons, a dark one gets light icons.
        boolean isCoverImageBright = ColorUtil.isBright(ContextCompat.getColor(context, R.color.cover_overlay_bgd));
        if (isCoverImageBright) {
            locationIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_location_dark));
            dateIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_date_dark));
            guideHeaderMenuPopupButton.setImageDrawable(DrawableUtil.createVectorDrawable(context, R.drawable.ic_dots_dark, null));
        } else {
            locationIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_location_light));
            dateIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_date_light));
            guideHeaderMenuPopupButton.setImageDrawable(DrawableUtil.createVectorDrawable(context, R.drawable.ic_dots_light, null));
        }
    }

    /**
     * With a non-empty summary image path, this loads that file from the guide's bundle into the
     * banner, blending the overlay colour in SCREEN mode. Otherwise it paints the whole header
     * with the navbar colour.
     */
    private void setCover() {
        if(guide != null && !TextUtils.isEmpty(guide.getSummary().imagePath)) {
            Picasso
                    .with(getContext())
                    .load(guide.getBundle().getFile(guide.getSummary().imagePath))
                    .transform(new ColorTransformation(ContextCompat.getColor(getContext(), R.color.cover_overlay_bgd), PorterDuff.Mode.SCREEN))
                    .into(bannerView);
        } else {
            setBackgroundColor(ContextCompat.getColor(getContext(), R.color.navbar_bgd));
        }
    }

    private void setMenuToolBar() {
        // Returns early when there is no toolbar or its menu already has items, so reattaching
        // neither inflates the menu twice nor sets the listeners again.
        if (this.menuToolbar == null || (this.menuToolbar.getMenu() != null && this.menuToolbar.getMenu().size() > 0)) {
            return;
        }

        this.menuToolbar.inflateMenu(R.menu.toolbar_menu);
        // The background is the navbar colour passed through adjustAlpha with a factor of 0.9.
        this.menuToolbar.setBackgroundColor(ColorUtil.adjustAlpha(ContextCompat.getColor(getContext(), R.color.navbar_bgd), 0.9f));

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) this.menuToolbar.getLayoutParams();
        // Only the top margin changes, to the status bar height, so the toolbar sits below the
        // status bar; the other margins keep their layout values.
        params.setMargins(params.leftMargin, getStatusBarHeight(), params.rightMargin, params.bottomMargin);
        this.menuToolbar.setLayoutParams(params);


        // The share, search and update icons are each tinted with the primary navbar icon colour;
        // each item id must exist in toolbar_menu.
        final MenuItem shareItem = this.menuToolbar.getMenu().findItem(R.id.shareGuide);
        Drawable shareItemIcon = shareItem.getIcon();
        DrawableUtil.tint(shareItemIcon, ContextCompat.getColor(getContext(), R.color.navbar_icon_primary));
        shareItem.setIcon(shareItemIcon);

        final MenuItem searchItem = this.menuToolbar.getMenu().findItem(R.id.searchGuide);
        Drawable searchItemIcon = searchItem.getIcon();
        DrawableUtil.tint(searchItemIcon, ContextCompat.getColor(getContext(), R.color.navbar_icon_primary));
        searchItem.setIcon(searchItemIcon);

        final MenuItem reloadItem = this.menuToolbar.getMenu().findItem(R.id.updateGuide);
        final Drawable reloadItemIcon = reloadItem.getIcon();
        DrawableUtil.tint(reloadItemIcon, ContextCompat.getColor(getContext(), R.color.navbar_icon_primary));
        reloadItem.setIcon(reloadItemIcon);

        // The exit button is configured only in non-standalone builds; standalone builds show the
        // app logo in the toolbar instead.
        final AppCompatButton exitButton = (AppCompatButton) GuideHeaderView.this.findViewById(R.id.exitGuide);

        if (Build.isStandalone(getContext())) {
            if (this.menuToolbar != null) {
                // The start inset comes from guide_menu_logo_left_padding, and the end inset is
                // passed back as the toolbar's current right inset.
                this.menuToolbar.setContentInsetsRelative((int) this.getResources().getDimension(R.dimen.guide_menu_logo_left_padding), menuToolbar.getContentInsetRight());
                this.menuToolbar.setLogo(ContextCompat.getDrawable(getContext(), R.drawable.logo));
                this.menuToolbar.setLogoDescription(getContext().getString(R.string.app_name));
            }
        } else {
            exitButton.setVisibility(VISIBLE);
            exitButton.setTextColor(ContextCompat.getColor(getContext(), R.color.navbar_icon_primary));

            // Takes the left compound drawable (index 0), tints it and sets it back using its
            // intrinsic bounds.
            Drawable compoundDrawable = exitButton.getCompoundDrawables()[0];
            DrawableUtil.tint(compoundDrawable, ContextCompat.getColor(getContext(), R.color.navbar_icon_primary));
            exitButton.setCompoundDrawablesWithIntrinsicBounds(compoundDrawable, null, null, null);
            exitButton.setOnClickListener(new AppCompatButton.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Finishes this guide container, then starts discovery using the same activity
                    // as the context.
                    GuideHeaderView.this.activity.finish();
                    DiscoveryActivity.start(GuideHeaderView.this.activity);
                }
            });
        }

        this.menuToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.shareGuide:
                        // The share action gets its DAO from the guide session keyed by guide id,
                        // not from the session used in init.
                        final GuideDao guideDao = Persistence.GUIDE_SESSION.get((long) guide.getGuideId()).getGuideDao();
                        Sharer sharer = new Sharer(activity);
                        sharer.share(getShareable(guide, guideDao));
                        break;
                    case R.id.searchGuide:
                        SearchableActivity.start(activity, guide.getGuideId());
                        break;
                    case R.id.updateGuide:
                        // Posts a MenuEvent on the bus before starting an explicit update of this
                        // guide.
                        new MenuEvent().post();
                        GuideActivityUpdater updater = new GuideActivityUpdater(activity, guide.getGuideId());
                        updater.updateExplicit();
                        break;
                }
                // Every item returns false, whether it was handled or not.
                return false;
            }
        });
    }
}
