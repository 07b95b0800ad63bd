/*
 * Drives a collapsing profile header: as the bar collapses, the name text slides toward the
 * toolbar, the avatar shrinks, moves and fades, and the title fades with it. Set-up runs in a
 * fixed order. onFinishInflate looks up the child views and registers a one-shot layout listener.
 * onGlobalLayout then measures the heights and only afterwards starts listening for offset
 * changes. Each offset change becomes a ratio from 1 (fully expanded) to 0 (fully collapsed), and
 * every translation, scale and alpha is scaled from that ratio.
 */
package com.sydato.android.feature.user.profile.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.util.ActionBarUtil;
import com.sydato.android.util.DimensionUtil;

public class ProfileAvatarContainerView extends AppBarLayout implements AppBarLayout.OnOffsetChangedListener, ViewTreeObserver.OnGlobalLayoutListener {

    public static final int DEFAULT_PROFILE_NAME_MARGIN_RIGHT_DP = 16;
    // dps
    public static final float TOOLBAR_HEIGHT_DP_COLLAPSED = 56f;
    public static final float TOOLBAR_HEIGHT_DP_EXPANDED = 68f;
    // 1.0 / (1.0 - ZERO_ALPHA_POINT)
    private static final float SLOPE = 1.4285714285714286f;
    // 0.3 here refers to the offset ratio where the alpha value attains zero
    // so a point on the coordinate is (x=0.3, y=0.0).
    private static final float ZERO_ALPHA_POINT = 0.3f;
    private TextView name;
    /**
     * Pixel space kept free to the right of the name when the name's available width is worked out
     * in onOffsetChanged.
     */
    private int nameMarginRight;
    private Toolbar toolbar;
    // draggables
    private View title;
    private View avatarContainer;
    // state vars
    private int lastOffset = 0;
    // dimension-related vars
    private float collapsibleHeight;
    private float toolbarHeightExpanded;
    private float toolbarHeightCollapsed;
    private Display display;

    public ProfileAvatarContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Index 0 of the styleable is read as a pixel size, with the constant used when the
        // attribute is absent; the finally block recycles the TypedArray even if reading throws.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ProfileAvatarContainerView);
        try {
            nameMarginRight = typedArray.getDimensionPixelSize(0, DEFAULT_PROFILE_NAME_MARGIN_RIGHT_DP);
        } finally {
            typedArray.recycle();
        }
    }

    /**
     * Takes effect on the next offset change, since the width is only recalculated there.
     */
    public void setNameMarginRight(int marginRight) {
        nameMarginRight = marginRight;
    }

    @Override
    public void onGlobalLayout() {
        toolbarHeightCollapsed = DimensionUtil.dpToPx(getContext(), TOOLBAR_HEIGHT_DP_COLLAPSED);
        toolbarHeightExpanded = DimensionUtil.dpToPx(getContext(), TOOLBAR_HEIGHT_DP_EXPANDED);
        // The heights are read here because getHeight() is 0 until a layout pass has run.
        collapsibleHeight = getHeight() - toolbarHeightCollapsed;
        // The offset listener is added only once collapsibleHeight is known, so the ratio never
        // divides by an unset zero.
        addOnOffsetChangedListener(this);
        // Removing the listener makes this run once; later size changes do not recompute these
        // values.
        getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, final int verticalOffset) {
        // Offsets run from 0 (expanded) down to -collapsibleHeight, so the ratio falls from 1 to
        // 0; e.g. with a collapsibleHeight of 132px, an offset of -66 gives 0.5.
        float offsetRatio = (collapsibleHeight + verticalOffset) / collapsibleHeight;

        // Comparing against the current height stops the toolbar from being resized on every
        // scroll frame; it is tall only at offset 0 and collapsed otherwise.
        if (verticalOffset == 0 && toolbar.getHeight() != toolbarHeightExpanded) {
            ActionBarUtil.setToolbarHeight(toolbar, (int) toolbarHeightExpanded);
        } else if (verticalOffset != 0 && toolbar.getHeight() != toolbarHeightCollapsed) {
            ActionBarUtil.setToolbarHeight(toolbar, (int) toolbarHeightCollapsed);
        }

        lastOffset = verticalOffset;

        final float toolbarSlideDiff = toolbarHeightCollapsed - name.getHeight();
        // At ratio 0 the name's left edge lands at toolbarHeightCollapsed; e.g. with left 400 and
        // collapsed 168, the translation is -232, and half that at ratio 0.5.
        float nameTranslation = -1 * (name.getLeft() - toolbarHeightCollapsed) * (1f - offsetRatio);
        float scale = getContext().getResources().getDisplayMetrics().density;
        float marginDp = 20f;
        // At ratio 0 the name's top ends at the avatar height plus half of the toolbar's spare
        // space over the name height, minus the 20dp margin.
        float nameTranslationY = -1 * (name.getTop() + marginDp * scale - toolbarSlideDiff * 0.5f - avatarContainer.getHeight()) * (1f - offsetRatio);

        name.setTranslationX(nameTranslation);
        name.setTranslationY(nameTranslationY);

        // Narrow the name when it doesn't fit, so a long name gets ellipsized.
        final float nameScaleX = (display.getWidth() - (toolbarHeightCollapsed + nameMarginRight) * (1f - offsetRatio));
        // breakText returns how many characters fit in that width, measured forward.
        int fittedStrlen = name.getPaint().breakText(name.getText(), 0, name.getText().length(), true, nameScaleX, null);
        if (name.getText().length() > fittedStrlen) {
            // The width change is posted so it runs after this callback rather than inside it.
            name.post(new Runnable() {
                @Override
                public void run() {
                    name.setWidth((int) nameScaleX);
                }
            });
        }

        // avatar
        avatarContainer.setScaleX(offsetRatio);
        avatarContainer.setScaleY(offsetRatio);

        // Alpha falls linearly and reaches zero at ZERO_ALPHA_POINT.
        float avatarAlpha = (SLOPE * (offsetRatio - 1f)) + 1;
        avatarContainer.setAlpha(avatarAlpha >= 0 ? avatarAlpha : 0f);

        // Same shape as the name's vertical move, but the avatar is centred within the collapsed
        // toolbar height.
        float translation = -1 * (avatarContainer.getTop() + marginDp * scale - (toolbarHeightCollapsed - avatarContainer.getHeight()) * 0.5f - avatarContainer.getHeight()) * (1f - offsetRatio);
        avatarContainer.setTranslationY(translation);

        // The title shares the avatar's alpha, so both fade out together.
        title.setAlpha(avatarAlpha >= 0 ? avatarAlpha : 0f);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        avatarContainer = findViewById(R.id.avatarContainer);
        name = (TextView) findViewById(R.id.name);
        title = findViewById(R.id.title);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Display whose width bounds the name in onOffsetChanged.
        display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }
}
