/*
 * Renders the registration action footer for a session: show() takes a RegistrationViewModel and
 * optional capacity data and restyles text, icons, spinners, background colour and enabled state
 * in one pass. Child views are looked up in onFinishInflate, and the SessionDetailsContext is
 * captured in onAttachedToWindow. show() therefore needs both to have run first, because icon
 * tinting goes through that context. In the layout editor all lookups are skipped, so the fields
 * stay null there.
 */
package com.sydato.android.app.activity.guide.details.session.action;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.app.activity.guide.details.session.EventLimitedData;
import com.sydato.android.app.activity.guide.details.session.EventStatusViewModel;
import com.sydato.android.app.activity.guide.details.session.SessionDetailsContext;
import com.sydato.android.util.DrawableUtil;
import com.sydato.android.util.RippleUtil;

public class SessionActionViewBase extends RelativeLayout {
    /**
     * Taken from the base context of the ContextWrapper this view was built with, so that base
     * must be an ObservableActivity or the constructor throws ClassCastException; null in edit
     * mode.
     */
    protected final ObservableActivity activity;

    private ProgressBar statusProgress;
    private TextView statusView;

    private ProgressBar mainProgress;
    private TextView mainView;

    /**
     * Null until the view is attached and always null in edit mode; show() passes it to
     * DrawableUtil.tint.
     */
    protected SessionDetailsContext context;


    /**
     * The background is applied to sessionActionView, not to this view, while text, icons and
     * spinners are applied to this view's own children.
     */
    public void show(RegistrationViewModel model, EventLimitedData limitedData, SessionActionView sessionActionView) {
        String mainText = model.getMainText();
        // Only a future event that cannot be registered for switches all-caps off; every other
        // case leaves the current caps setting as it is.
        if (limitedData != null && !limitedData.getCanRegister() && limitedData.isEventInFuture()) {
            mainView.setAllCaps(false);
        }
        mainView.setText(mainText);

        EventStatusViewModel eventStatusViewModel = null;
        if (limitedData != null) {
            // Stays null when limitedData is null, which forces the default styling branch below.
            eventStatusViewModel = new EventStatusViewModel(
                    limitedData.getOpenSpaces(), limitedData.getMaxCapacity(), limitedData.getWaitList());
        }


        int tint;
        // Danger styling needs all four conditions: capacity data present, event full, no open
        // wait list, and the model asking for a warning.
        if (eventStatusViewModel != null && eventStatusViewModel.isEventFull() && !eventStatusViewModel.isOpenWaitlist() && model.shouldShowWarning()) {
            // Format for red "danger" warning
            RippleUtil.setBackgroundCompat(sessionActionView, getContext().getResources().getColor(R.color.button_footer_bgd_danger), Color.WHITE, -1, 0f, 0);
            // tint holds a colour resource id, not a colour value; it is resolved with getColor
            // for the spinners and passed as an id to DrawableUtil.tint.
            tint = R.color.button_footer_text_danger;
        } else {
            // Default styling
            boolean showBackgroundSelected = model.added;
            // The colours follow model.added only; shouldShowBackgroundSelected affects the
            // selected state at the end but not these colours.
            RippleUtil.setBackgroundCompat(sessionActionView, getContext().getResources().getColor(showBackgroundSelected ? R.color.button_footer_bgd_selected : R.color.button_footer_bgd), Color.WHITE, -1, 0f, 0);
            tint = showBackgroundSelected ? R.color.button_footer_text_selected : R.color.button_footer_text;
        }

        // SRC_IN recolours both indeterminate spinners to the same colour chosen for the text and
        // icons.
        statusProgress.getIndeterminateDrawable().setColorFilter(getResources().getColor(tint), PorterDuff.Mode.SRC_IN);
        mainProgress.getIndeterminateDrawable().setColorFilter(getResources().getColor(tint), PorterDuff.Mode.SRC_IN);
        // An icon id of 0 means no icon; clearing the compound drawables removes an icon left from
        // an earlier show() call.
        if (model.getMainIcon() != 0) {
            final Drawable drawable = DrawableUtil.tint(context, model.getMainIcon(), tint);
            mainView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        } else {
            mainView.setCompoundDrawables(null, null, null, null);
        }

        String statusString = model.getStatusString();
        if (TextUtils.isEmpty(statusString)) {
            statusView.setVisibility(GONE);
        } else {
            statusView.setVisibility(VISIBLE);
            // Future events get a smaller, non-caps status line; the size is read as pixels from a
            // dimension resource.
            if (limitedData != null && limitedData.isEventInFuture()) {
                statusView.setAllCaps(false);
                statusView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.base_text_medium));
            }
            statusView.setText(statusString);
        }

        if (model.getStatusIcon() != 0) {
            final Drawable statusDrawable = DrawableUtil.tint(context, model.getStatusIcon(), tint);
            statusView.setCompoundDrawablesWithIntrinsicBounds(statusDrawable, null, null, null);
        } else {
            statusView.setCompoundDrawables(null, null, null, null);
        }

        mainProgress.setVisibility(model.shouldShowProgressIndicator() ? VISIBLE : GONE);
        statusProgress.setVisibility(model.shouldShowStatusProgressIndicator() ? VISIBLE : GONE);

        setEnabledState(model.isEnabled());
        // The view counts as selected when the session is added or when the model asks for a
        // selected background.
        setSelected(model.added || model.shouldShowBackgroundSelected());
    }

    public SessionActionViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (isInEditMode()) {
            activity = null;
        } else {
            activity = (ObservableActivity) ((ContextWrapper) context).getBaseContext();
        }

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        if (isInEditMode()) {
            return;
        }

        statusView = (TextView) findViewById(R.id.text_status);
        statusProgress = (ProgressBar) findViewById(R.id.stat_progress);
        mainView = (TextView) findViewById(R.id.text);
        mainProgress = (ProgressBar) findViewById(R.id.text_progress);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (isInEditMode()) {
            context = null;
        } else {
            context = (SessionDetailsContext) getContext();
        }

    }

    private void setEnabledState(boolean enabled) {
        setEnabled(enabled);
        TypedValue disabledAlpha = new TypedValue();
        // The alpha for the disabled state comes from the theme's disabledAlpha attribute; enabled
        // views are fully opaque.
        getContext().getTheme().resolveAttribute(android.R.attr.disabledAlpha, disabledAlpha, true);
        setAlpha(enabled ? 1 : disabledAlpha.getFloat());
    }

}
