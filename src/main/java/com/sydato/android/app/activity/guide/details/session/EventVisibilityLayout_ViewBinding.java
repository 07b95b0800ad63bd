/*
 * Butter Knife binding that sets the target layout's bullet field from the source view when it is
 * built, and clears the field on unbind.
 */
package com.sydato.android.app.activity.guide.details.session;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sydato.android.R;

/**
 * Binds the layout's bullet view by the id bullet.
 */
public class EventVisibilityLayout_ViewBinding<T extends EventVisibilityLayout> implements Unbinder {
    protected T target;

    public EventVisibilityLayout_ViewBinding(T target, View source) {
        this.target = target;

        // findRequiredView throws if the id is missing from the source, and names the field in the
        // message.
        target.bullet = Utils.findRequiredView(source, R.id.bullet, "field 'bullet'");
    }

    @Override
    public void unbind() {
        T target = this.target;
        // unbind may run only once. The target is set to null at the end, so a second call reaches
        // this throw.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.bullet = null;

        this.target = null;
    }
}
