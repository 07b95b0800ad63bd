/*
 * Shows one admin tool as a row with a title and an optional subtitle, and runs the bound
 * AdminToolsAction with the row's context when tapped. ButterKnife binds the views in
 * onFinishInflate, so bindAction may only be called after inflation.
 */
package com.sydato.android.admin.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sydato.android.R;
import com.sydato.android.admin.util.AdminToolsAction;

/**
 * One row of the admin tools screen; tapping it runs its action. A row bound to no action shows
 * nothing and does nothing.
 */
public class AdminToolsListItemView extends LinearLayout {

    @BindView(R.id.title)
    TextView title;

    @BindView(R.id.subtitle)
    TextView subtitle;

    private AdminToolsAction action;

    public AdminToolsListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
    }

    public void bindAction(AdminToolsAction action) {
        this.action = action;

        title.setText(action != null ? action.getTitle() : null);
        // A null or empty subtitle sets the subtitle view to GONE, so a row without one takes no
        // extra height; SupportAction, for example, always passes null.
        boolean hasSubtitle = action != null && !TextUtils.isEmpty(action.getSubtitle());
        subtitle.setVisibility(hasSubtitle ? VISIBLE : GONE);
        subtitle.setText(hasSubtitle ? action.getSubtitle() : null);
    }

    @OnClick
    void onClick(View view) {
        if (action != null) {
            action.run(getContext());
        }
    }
}
