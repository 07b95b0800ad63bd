/*
 * Connects AdminEditSessionActivity's two view fields to views in a given layout by id. Each view
 * is required, so a missing view or one of the wrong type fails during construction. unbind clears
 * both fields and drops the target. A second call to unbind throws.
 */
package com.sydato.android.admin.sessions.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sydato.android.R;
import com.sydato.android.admin.sessions.ui.EditSessionView;

public class AdminEditSessionActivity_ViewBinding<T extends AdminEditSessionActivity> implements Unbinder {
    protected T target;

    public AdminEditSessionActivity_ViewBinding(T target, View source) {
        this.target = target;

        target.view = Utils.findRequiredViewAsType(source, R.id.editCreateSessionView, "field 'view'", EditSessionView.class);
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.editSessionToolbar, "field 'toolbar'", Toolbar.class);
    }

    public void unbind() {
        T target = this.target;
        // The target is cleared at the end of unbind, so this detects a repeated unbind.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.view = null;
        target.toolbar = null;

        this.target = null;
    }
}
